// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.projectile.Arrow (not the real class): only the members the mod and its parts call.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Carries no potion contents, unlike the game's Arrow.
 */
public class Arrow extends AbstractArrow {
    public Arrow(EntityType<? extends Arrow> type, Level level) {
        super(type, level);
    }
}
