// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.projectile.ThrownTrident (not the real class): only the members the mod and its parts call.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public class ThrownTrident extends AbstractArrow {
    private boolean dealtDamage;

    public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) {
        super(type, level);
    }

    @Override
    protected boolean canHitEntity(Entity target) { return !dealtDamage && super.canHitEntity(target); }

    // a trident deals 8 and bounces back off what it hit
    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity owner = getOwner();
        dealtDamage = true;
        // Always deals a flat 8 here; the game's trident adds enchantment damage and plays its hit
        // sound.
        if (hit.getEntity() instanceof LivingEntity living) living.hurt(damageSources().trident(this, owner != null ? owner : this), 8.0f);
        setDeltaMovement(getDeltaMovement().multiply(-0.01, -0.1, -0.01));
    }
}
