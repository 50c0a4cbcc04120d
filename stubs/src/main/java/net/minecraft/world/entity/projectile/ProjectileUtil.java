// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.projectile.ProjectileUtil (not the real class): only the members the mod and its parts call.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    // what the projectile meets along this tick's motion: the nearest entity before any block, or the block
    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
        Vec3 from = projectile.position();
        Vec3 to = from.add(projectile.getDeltaMovement());
        HitResult hit = projectile.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, projectile));
        if (hit.getType() != HitResult.Type.MISS) to = hit.getLocation();
        // This sweep box surrounds only the segment from the position to the hit point, widened by
        // the projectile's width plus one; vanilla instead expands the projectile's own bounding
        // box along its motion and widens it by one.
        AABB sweep = new AABB(from, to).inflate(projectile.getBbWidth() + 1.0);
        EntityHitResult entityHit = getEntityHitResult(projectile.level(), projectile, from, to, sweep, filter);
        return entityHit != null ? entityHit : hit;
    }

    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
        EntityHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (Entity e : level.getEntities(projectile, box, filter)) {
            var point = e.getBoundingBox().inflate(0.3).clip(from, to);
            if (point.isEmpty()) continue;
            double d = from.distanceToSqr(point.get());
            if (d < bestDist) {
                bestDist = d;
                best = new EntityHitResult(e, point.get());
            }
        }
        return best;
    }
}
