// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.projectile.AbstractArrow (not the real class): only the members the mod and its parts call.
package net.minecraft.world.entity.projectile;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    protected boolean inGround;
    protected int inGroundTime;
    private double baseDamage = 2.0;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    public void tick() {
        super.tick();
        if (inGround) {
            if (++inGroundTime >= 1200) discard();
            return;
        }
        if (!level().isClientSide) {
            HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
            if (hit.getType() != HitResult.Type.MISS) hitTargetOrDeflectSelf(hit);
            if (isRemoved() || inGround) return;
        }
        Vec3 v = getDeltaMovement();
        setPos(position().add(v));
        // This stub uses the 0.99 air drag even in water, where Minecraft's arrows slow by 0.6 per
        // tick.
        setDeltaMovement(v.scale(0.99).subtract(0.0, isNoGravity() ? 0.0 : 0.05, 0.0));
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity target = hit.getEntity();
        // Damage is speed times base damage rounded up, so speed 3 gives 6, with no critical
        // bonus, piercing, fire or knockback as Minecraft's arrow applies. Non-living targets here
        // are never hurt and only deflect.
        int damage = (int) Math.ceil(Math.max(0.0, getDeltaMovement().length() * baseDamage));
        Entity owner = getOwner();
        DamageSource source = damageSources().arrow(this, owner != null ? owner : this);
        if (target instanceof LivingEntity living && living.hurt(source, damage)) {
            discard();
        } else {
            setDeltaMovement(getDeltaMovement().scale(-0.1));
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        setPos(hit.getLocation());
        setDeltaMovement(Vec3.ZERO);
        inGround = true;
    }
}
