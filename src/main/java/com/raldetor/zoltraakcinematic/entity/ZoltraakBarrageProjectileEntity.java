/*
 * A homing bolt. Its server tick ages it out, turns its velocity toward a living target, tests the
 * coming move for a hit, and then moves itself, because noPhysics is set. A hit goes to onHit,
 * which pins the bolt at the hit point, sets the synced impact flag and age, and damages the
 * struck body and everything in the splash radius. Both sides record the positions the bolt
 * passes, and guidedPath and guidedFade turn them into the trail and its alpha. The three-argument
 * constructor stores owner and target, and launch gives the first velocity.
 */
package com.raldetor.zoltraakcinematic.entity;

import com.raldetor.zoltraakcinematic.ZoltraakDamage;
import com.raldetor.zoltraakcinematic.client.renderer.IZoltraakVisualEntity;
import com.raldetor.zoltraakcinematic.client.renderer.ZoltraakMode;
import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicConfig;
import com.raldetor.zoltraakcinematic.registry.ModCinematicEntities;
import com.raldetor.zoltraakcinematic.registry.ModCinematicSchools;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * One bolt of a barrage volley (RAPID visual): it flies at projectileSpeed, steers toward its
 * target by homingStrength each tick, and on impact deals BOLT_DAMAGE x damageScale to what it
 * hit and to every other living thing within splashRadius. It lives lifeTicks, and keeps the
 * points it flew through so ZoltraakRenderPass can draw the guided trail.
 */
public class ZoltraakBarrageProjectileEntity extends Projectile implements IZoltraakVisualEntity {

    /** Damage of one bolt before damageScale. */
    public static final float BOLT_DAMAGE = 4.0F;
    /** The trail's reference size in ZoltraakRenderPass. */
    public static final float BOLT_SCALE = 0.6F;
    /** Ticks the bolt stays after impact while its trail shrinks (ZoltraakRenderPass uses 6). */
    public static final int IMPACT_LINGER_TICKS = 6;
    /** Ticks the trail fades over at the end of lifeTicks. */
    public static final int FADE_TICKS = 5;
    /** Points of the guided path kept for the trail. */
    public static final int MAX_PATH_POINTS = 16;

    /**
     * Synced so casterId works on the client; it stays -1 when the bolt has no owner.
     */
    private static final EntityDataAccessor<Integer> DATA_CASTER_ID =
            SynchedEntityData.defineId(ZoltraakBarrageProjectileEntity.class, EntityDataSerializers.INT);
    /**
     * Set only by onHit and never cleared, so after a hit tick only counts down the linger.
     */
    private static final EntityDataAccessor<Boolean> DATA_IMPACT =
            SynchedEntityData.defineId(ZoltraakBarrageProjectileEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * The tickCount at impact, stored as a float, so both sides measure the linger and fade from
     * it.
     */
    private static final EntityDataAccessor<Float> DATA_IMPACT_AGE =
            SynchedEntityData.defineId(ZoltraakBarrageProjectileEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Held only in memory on the instance built with a target; the client copy never steers,
     * because tick returns before the steering step.
     */
    private LivingEntity target;
    // The points flown through, oldest first (on the client, the positions it was seen at).
    private final List<Vec3> path = new ArrayList<>();

    public ZoltraakBarrageProjectileEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
        // tick moves the bolt with setPos after its own hit test, so no physics movement is
        // wanted.
        this.noPhysics = true;
        // The trail reaches back along the path, so the bolt is drawn even when its own box is
        // off-screen.
        this.noCulling = true;
    }

    public ZoltraakBarrageProjectileEntity(Level level, LivingEntity owner, LivingEntity target) {
        this(ModCinematicEntities.ZOLTRAAK_BARRAGE.get(), level);
        setOwner(owner);
        this.target = target;
        if (owner != null) {
            // The owner's network id, so client renderers can find the caster without the
            // server-side owner lookup.
            this.entityData.set(DATA_CASTER_ID, owner.getId());
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_CASTER_ID, -1);
        builder.define(DATA_IMPACT, false);
        builder.define(DATA_IMPACT_AGE, 0.0F);
    }

    /** Sets off along the direction at projectileSpeed. */
    public void launch(Vec3 direction) {
        // An inaccuracy of 0 adds no random spread, so the bolt leaves exactly along the direction
        // at the configured speed.
        shoot(direction.x, direction.y, direction.z, (float) ZoltraakCinematicConfig.getBarrageSpeed(), 0.0F);
    }

    public LivingEntity getHomingTarget() {
        return target;
    }

    @Override
    public void tick() {
        super.tick();
        // Runs before the client return, so each side builds its trail from the positions it sees.
        recordPath();
        if (level().isClientSide) {
            return;
        }
        if (impact()) {
            // The bolt stays until the linger ends; for example, an impact at tick 20 is removed
            // at tick 26.
            if (tickCount >= impactAge() + IMPACT_LINGER_TICKS) discard();
            return;
        }
        // Counted from spawn; when the life ends, guidedFade has already faded the trail over the
        // last FADE_TICKS.
        if (tickCount >= ZoltraakCinematicConfig.getBarrageLifeTicks()) {
            discard();
            return;
        }

        Vec3 velocity = getDeltaMovement();
        double speed = ZoltraakCinematicConfig.getBarrageSpeed();
        if (target != null && target.isAlive()) {
            // Steers the heading a share homingStrength of the way toward the target's centre.
            Vec3 toTarget = target.getBoundingBox().getCenter().subtract(position()).normalize();
            Vec3 heading = velocity.normalize();
            // A homing value of 0 keeps the heading and 1 points straight at the target; 0.25
            // turns a quarter of the way before renormalising.
            Vec3 steered = heading.lerp(toTarget, ZoltraakCinematicConfig.getBarrageHoming());
            // When heading and target direction cancel out, for example an exact reversal with
            // homing 0.5, the bolt takes the target direction, and speed is always reset to the
            // configured value.
            velocity = (steered.lengthSqr() < 1.0E-6 ? toTarget : steered.normalize()).scale(speed);
            setDeltaMovement(velocity);
        }
        // Yaw and pitch follow the velocity every server tick, with or without a target.
        faceMotion(velocity);

        // Tests the segment from the current position along this tick's movement against blocks
        // and against entities that canHitEntity allows.
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS) {
            // Either onHit runs, or a deflection replaces the delta movement with a new vector.
            hitTargetOrDeflectSelf(hit);
            // A barrier that turned the bolt away (not a hit) ends its homing.
            if (!impact() && !isRemoved() && getDeltaMovement() != velocity) {
                target = null;
            }
            // onHit has already moved the bolt to the hit point, so it must not also move by its
            // velocity.
            if (impact() || isRemoved()) return;
        }
        // The only movement step, since noPhysics leaves moving to this method.
        setPos(position().add(getDeltaMovement()));
    }

    private void faceMotion(Vec3 v) {
        // Yaw 0 faces +Z and pitch is negative when climbing; straight up, v=(0,1,0) gives flat 0
        // and pitch -90.
        double flat = Math.sqrt(v.x * v.x + v.z * v.z);
        setYRot((float) Math.toDegrees(Math.atan2(-v.x, v.z)));
        setXRot((float) -Math.toDegrees(Math.atan2(v.y, flat)));
    }

    private void recordPath() {
        Vec3 pos = position();
        // A point is added only once the bolt has moved more than 0.001 blocks, so a stopped bolt
        // adds no duplicates.
        if (path.isEmpty() || path.get(path.size() - 1).distanceToSqr(pos) > 1.0E-6) {
            path.add(pos);
            // Drops the oldest point, so the trail holds at most MAX_PATH_POINTS.
            if (path.size() > MAX_PATH_POINTS) path.remove(0);
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        Vec3 at = hit.getLocation();
        // The bolt snaps to the exact hit location, so the trail ends where the hit was.
        setPos(at.x, at.y, at.z);
        setDeltaMovement(Vec3.ZERO);
        this.entityData.set(DATA_IMPACT, true);
        this.entityData.set(DATA_IMPACT_AGE, (float) tickCount);
        // The impact flags are set on either side, but damage is dealt only on the server.
        if (!(level() instanceof ServerLevel sl)) return;

        Entity owner = getOwner();
        // For example, a damage scale of 1.5 gives 6 damage per bolt.
        float damage = (float) (BOLT_DAMAGE * ZoltraakCinematicConfig.getBarrageDamageScale());
        DamageSource source = sl.damageSources().indirectMagic(this, owner);
        // Null for a block hit, so only the splash then deals damage.
        LivingEntity direct = hit instanceof EntityHitResult entityHit
                ? ZoltraakDamage.resolveLivingTarget(entityHit.getEntity()) : null;
        if (direct != null) {
            ZoltraakDamage.apply(direct, damage, source, ModCinematicSchools.ORDINARY_MAGIC.get(), false);
        }
        double radius = ZoltraakCinematicConfig.getBarrageSplashRadius();
        // With a radius of zero or less, only the directly struck body is hurt.
        if (radius <= 0.0) return;
        // A cube around the impact point is the broad search, and the struck body and the owner
        // are left out, so neither takes the splash.
        for (LivingEntity other : sl.getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(radius),
                e -> e.isAlive() && e != direct && e != owner)) {
            // Within the radius of the impact point counts to the nearest point of the body.
            if (other.getBoundingBox().distanceToSqr(at) > radius * radius) continue;
            ZoltraakDamage.apply(other, damage, source, ModCinematicSchools.ORDINARY_MAGIC.get(), false);
        }
    }

    // --- IZoltraakVisualEntity ---

    @Override
    public ZoltraakMode mode() {
        return ZoltraakMode.RAPID;
    }

    /** Qual's bolts are corrupted. */
    @Override
    public boolean black() {
        return true;
    }

    @Override
    public int casterId() {
        return this.entityData.get(DATA_CASTER_ID);
    }

    @Override
    public float scale() {
        return BOLT_SCALE;
    }

    @Override
    public boolean impact() {
        return this.entityData.get(DATA_IMPACT);
    }

    @Override
    public float impactAge() {
        return this.entityData.get(DATA_IMPACT_AGE);
    }

    @Override
    public Vec3 end() {
        return position();
    }

    /** The points flown through, ending at the bolt's drawn position. */
    @Override
    public List<Vec3> guidedPath(float partialTick) {
        // Recording first makes the last stored point the current position, and the list is never
        // empty here; the last point is then swapped for the interpolated one, so [a,b,c] becomes
        // [a,b,drawn position].
        recordPath();
        List<Vec3> points = new ArrayList<>(path.subList(0, path.size() - 1));
        points.add(getPosition(partialTick));
        return points;
    }

    /** Full until the last FADE_TICKS of its life, or fading over the ticks after impact. */
    @Override
    public float guidedFade(float partialTick) {
        float age = rawAge(partialTick);
        if (impact()) {
            // For example, an impact at age 20 and a drawn age of 23 give 1 - 3/6 = 0.5.
            return Mth.clamp(1.0F - (age - impactAge()) / IMPACT_LINGER_TICKS, 0.0F, 1.0F);
        }
        // With a life of 40 ticks, age 37.5 gives 0.5; before age 35 the value clamps to 1.
        return Mth.clamp((ZoltraakCinematicConfig.getBarrageLifeTicks() - age) / FADE_TICKS, 0.0F, 1.0F);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return true;
    }
}
