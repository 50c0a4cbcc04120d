// Stand-in for the spell library's io.redspace.ironsspellbooks.entity.spells.AbstractMagicProjectile (not the real class): the base of spell projectiles, so barriers can tell them apart.
package io.redspace.ironsspellbooks.entity.spells;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public abstract class AbstractMagicProjectile extends Projectile {
    protected AbstractMagicProjectile(EntityType<? extends AbstractMagicProjectile> type, Level level) {
        super(type, level);
    }
}
