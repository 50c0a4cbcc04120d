/*
 * A two-phase beam entity that aims once, from its own yaw and pitch at spawn. For FIRE_AGE ticks
 * it only charges; then on the server, fire finds the end point, either by a block clip or, when
 * tunnelling, at full range. fire then syncs the end, surface normal and impact flags, damages
 * every living thing near the segment and may carve blocks. Everything the client draws comes from
 * synced data, and end, length, impactAge and beamFront derive the render timeline from it, so
 * both sides agree on when the beam lands. The entity lives a fixed span in LARGE mode, or until
 * the drawn impact and tail have played. The static helpers give spells and renderers the staff
 * tip and a look vector from interpolated angles.
 */
package com.raldetor.zoltraakcinematic.entity;

import com.raldetor.zoltraakcinematic.ZoltraakDamage;
import com.raldetor.zoltraakcinematic.client.cinematic.ZoltraakCutscenes;
import com.raldetor.zoltraakcinematic.client.renderer.IZoltraakVisualEntity;
import com.raldetor.zoltraakcinematic.client.renderer.ZoltraakMode;
import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicConfig;
import com.raldetor.zoltraakcinematic.registry.ModCinematicEntities;
import com.raldetor.zoltraakcinematic.registry.ModCinematicSchools;

import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.damage.DamageSources;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Zoltraak beam: a circle forms at the staff, and 14 ticks in the beam fires along the entity's
 * yaw and pitch to the first block or its range, damaging every living thing it passes and, when
 * allowed, carving a tunnel. Variant 1 is Corrupted Zoltraak (black, adds Wither).
 */
public class ZoltraakCinematicBeamEntity extends Entity implements TraceableEntity, IZoltraakVisualEntity {

    /** Age at which the beam fires (ZoltraakRenderPass draws its timeline around it). */
    public static final int FIRE_AGE = 14;
    /** Blocks per age unit the drawn beam grows, as ZoltraakRenderPass grows a SINGLE beam. */
    public static final double BEAM_SPEED = 24.0;
    /** Age units the SINGLE impact lasts, and the age the LARGE timeline has faded out by. */
    public static final int IMPACT_UNITS = 26;
    /**
     * Lifetime in ticks of a LARGE beam, used instead of the SINGLE formula.
     */
    public static final int LARGE_LIFETIME = 126;
    /** Age units after firing until the SINGLE beam's tail has faded. */
    public static final int TAIL_UNITS = 20;
    /** The great beam is twice the normal size (and carves twice the tunnel radius). */
    public static final float LARGE_SCALE = 2.0F;
    /**
     * Amplifier 1 is Wither level II.
     */
    public static final int WITHER_AMPLIFIER = 1;
    /** Upward part of the knockback, per unit of beamKnockback. */
    public static final double KNOCKBACK_LIFT = 0.2;
    /** Staff tip relative to the eye: ahead, toward the main hand, and down. */
    public static final double STAFF_FORWARD = 0.9;
    public static final double STAFF_SIDE = 0.35;
    public static final double STAFF_DROP = 0.25;

    private static final EntityDataAccessor<Integer> DATA_CASTER_ID =
            SynchedEntityData.defineId(ZoltraakCinematicBeamEntity.class, EntityDataSerializers.INT);
    /**
     * Variant 1 makes the beam black and lets it add Wither; any other value is the plain beam.
     */
    private static final EntityDataAccessor<Integer> DATA_VARIANT =
            SynchedEntityData.defineId(ZoltraakCinematicBeamEntity.class, EntityDataSerializers.INT);
    /**
     * Stored as the enum ordinal; mode() clamps it back into range.
     */
    private static final EntityDataAccessor<Integer> DATA_MODE =
            SynchedEntityData.defineId(ZoltraakCinematicBeamEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_RANGE =
            SynchedEntityData.defineId(ZoltraakCinematicBeamEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Set once by fire and never cleared; end, length and visualDirection switch to the synced end
     * point after it.
     */
    private static final EntityDataAccessor<Boolean> DATA_FIRED =
            SynchedEntityData.defineId(ZoltraakCinematicBeamEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * True only when a block stopped the beam, so a tunnelling beam never has an impact.
     */
    private static final EntityDataAccessor<Boolean> DATA_IMPACT =
            SynchedEntityData.defineId(ZoltraakCinematicBeamEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * End point in float precision, written once in fire.
     */
    private static final EntityDataAccessor<Float> DATA_END_X =
            SynchedEntityData.defineId(ZoltraakCinematicBeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_END_Y =
            SynchedEntityData.defineId(ZoltraakCinematicBeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_END_Z =
            SynchedEntityData.defineId(ZoltraakCinematicBeamEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Surface normal of the face struck, or the reversed beam direction when nothing was hit.
     */
    private static final EntityDataAccessor<Float> DATA_NORMAL_X =
            SynchedEntityData.defineId(ZoltraakCinematicBeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_NORMAL_Y =
            SynchedEntityData.defineId(ZoltraakCinematicBeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_NORMAL_Z =
            SynchedEntityData.defineId(ZoltraakCinematicBeamEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Saved with the entity and used on the server to find the caster across reloads, where
     * network ids are not stable.
     */
    private UUID casterUuid;
    /**
     * Base damage before beamDamageScale; kept only on the server and in save data.
     */
    private float spellPower;
    // Client only: the great-beam cutscene is asked for once.
    private boolean cutsceneChecked = false;

    public ZoltraakCinematicBeamEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.noCulling = true;
    }

    public ZoltraakCinematicBeamEntity(Level level, LivingEntity caster, float spellPower, float range, int variant) {
        this(ModCinematicEntities.ZOLTRAAK_BEAM.get(), level);
        if (caster != null) {
            this.casterUuid = caster.getUUID();
            // The network id lets the client-side getOwner and the cutscene check find the caster.
            this.entityData.set(DATA_CASTER_ID, caster.getId());
        }
        this.spellPower = spellPower;
        this.entityData.set(DATA_RANGE, range);
        this.entityData.set(DATA_VARIANT, variant);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_CASTER_ID, -1);
        builder.define(DATA_VARIANT, 0);
        // New beams start as SINGLE until setMode changes them.
        builder.define(DATA_MODE, ZoltraakMode.SINGLE.ordinal());
        // Default range, which the load code also falls back to when no Range is saved.
        builder.define(DATA_RANGE, 128f);
        builder.define(DATA_FIRED, false);
        builder.define(DATA_IMPACT, false);
        builder.define(DATA_END_X, 0f);
        builder.define(DATA_END_Y, 0f);
        builder.define(DATA_END_Z, 0f);
        builder.define(DATA_NORMAL_X, 0f);
        // Points up until fire writes a real normal.
        builder.define(DATA_NORMAL_Y, 1f);
        builder.define(DATA_NORMAL_Z, 0f);
    }

    public void setMode(ZoltraakMode mode) {
        this.entityData.set(DATA_MODE, mode.ordinal());
    }

    public float getRange() {
        return this.entityData.get(DATA_RANGE);
    }

    @Override
    public LivingEntity getOwner() {
        // Same lookup as ExplosionMagicEntity: the UUID on the server, else the synced network id.
        if (casterUuid != null && level() instanceof ServerLevel sl) {
            Entity e = sl.getEntity(casterUuid);
            if (e instanceof LivingEntity le) {
                return le;
            }
        }
        int id = this.entityData.get(DATA_CASTER_ID);
        // An id of -1 means no caster, and the result is null.
        if (id >= 0 && level().getEntity(id) instanceof LivingEntity le) {
            return le;
        }
        return null;
    }

    // --- Statics shared with the spells and renderers ---

    public static Vec3 getStaffAnchorPos(LivingEntity entity) {
        // A partial tick of 1 uses this tick's position and angles with no interpolation.
        return getStaffAnchorPos(entity, 1.0F);
    }

    /**
     * World position of the staff tip in the main hand: ahead of the eye, out to the main-hand
     * side and a little down, all from interpolated positions and angles.
     */
    public static Vec3 getStaffAnchorPos(LivingEntity entity, float partialTick) {
        Vec3 eye = entity.getEyePosition(partialTick);
        Vec3 look = getAccurateLookVector(entity, partialTick);
        // rotLerp takes the shorter way round across the ±180 seam, so the side offset does not
        // swing while interpolating.
        double yaw = Math.toRadians(Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot()));
        // Right of the view for yaw 0 (facing +Z) is -X.
        double side = entity.getMainArm() == HumanoidArm.LEFT ? -STAFF_SIDE : STAFF_SIDE;
        // For yaw 0 this is (-1,0,0), and for yaw 90 (facing -X) it is (0,0,-1): always at right
        // angles to the horizontal look.
        Vec3 right = new Vec3(-Math.cos(yaw), 0.0, -Math.sin(yaw));
        // For example, with yaw 0, pitch 0 and the right hand, the tip is the eye plus (-0.35,
        // -0.25, 0.9).
        return eye.add(look.scale(STAFF_FORWARD)).add(right.scale(side)).add(0.0, -STAFF_DROP, 0.0);
    }

    /** Unit look vector from the interpolated yaw and pitch, in double precision. */
    public static Vec3 getAccurateLookVector(LivingEntity entity, float partialTick) {
        // Pitch uses a plain lerp, since it never crosses a seam; yaw uses rotLerp.
        float pitch = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        float yaw = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
        return directionFromAngles(pitch, yaw);
    }

    private static Vec3 directionFromAngles(float pitchDegrees, float yawDegrees) {
        double pitch = Math.toRadians(pitchDegrees);
        double yaw = Math.toRadians(yawDegrees);
        double horizontal = Math.cos(pitch);
        // Yaw 0 with pitch 0 gives (0,0,1), and pitch -90 gives (0,1,0), matching how entities
        // face in Minecraft.
        return new Vec3(-Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    // --- Timeline ---

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            // The great beam's cutscene plays for its caster only; client classes are reached
            // through ClientHooks so a dedicated server never loads them.
            if (!cutsceneChecked && mode() == ZoltraakMode.LARGE) {
                cutsceneChecked = true;
                ClientHooks.playGreatZoltraakIfLocal(this);
            }
            return;
        }
        if (!(level() instanceof ServerLevel sl)) {
            return;
        }
        // Fires once, on the first server tick at or after FIRE_AGE.
        if (!fired() && tickCount >= FIRE_AGE) {
            fire(sl);
        }
        // Lifetime is only checked after firing, so impactAge is then based on the real length,
        // not the range.
        if (fired() && tickCount >= getLifetimeTicks()) {
            discard();
        }
    }

    /** Ticks the entity lives: until the LARGE timeline fades, or the SINGLE impact and tail end. */
    public int getLifetimeTicks() {
        if (mode() == ZoltraakMode.LARGE) {
            return LARGE_LIFETIME;
        }
        // For SINGLE, a 48-block beam gives impactAge 14 + 2 = 16, so 16 + 26 = 42 against 34, and
        // the entity lives 42 ticks.
        return Math.max(FIRE_AGE + TAIL_UNITS, Mth.ceil(impactAge() + IMPACT_UNITS));
    }

    private void fire(ServerLevel sl) {
        Vec3 origin = position();
        // The aim is the entity's own rotation, set where it is spawned; the caster's later
        // movement does not change it.
        Vec3 dir = directionFromAngles(getXRot(), getYRot());
        Vec3 rangeEnd = origin.add(dir.scale(getRange()));
        double radius = getBeamRadius();
        // Tunnels need both the config switch and the mobGriefing game rule. A tunnelling beam
        // bores on to its full range; otherwise it stops at the first block.
        boolean tunnel = ZoltraakCinematicConfig.isBeamBreakBlocks()
                && sl.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
        // Clips against block collision shapes, ignores fluids, and passes this entity as the clip
        // context's entity.
        BlockHitResult hit = tunnel ? null : sl.clip(new ClipContext(origin, rangeEnd,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        boolean blocked = hit != null && hit.getType() != HitResult.Type.MISS;
        Vec3 end = blocked ? hit.getLocation() : rangeEnd;
        // With no block struck, the normal faces back toward the origin.
        Vec3 normal = dir.scale(-1.0);
        if (blocked) {
            Direction face = hit.getDirection();
            // For example, striking the top face of a block gives (0,1,0).
            normal = new Vec3(face.getStepX(), face.getStepY(), face.getStepZ());
        }

        this.entityData.set(DATA_END_X, (float) end.x);
        this.entityData.set(DATA_END_Y, (float) end.y);
        this.entityData.set(DATA_END_Z, (float) end.z);
        this.entityData.set(DATA_NORMAL_X, (float) normal.x);
        this.entityData.set(DATA_NORMAL_Y, (float) normal.y);
        this.entityData.set(DATA_NORMAL_Z, (float) normal.z);
        // Every synced value is written before DATA_FIRED, all in the same tick, so the client
        // never sees fired without an end point.
        this.entityData.set(DATA_IMPACT, blocked);
        this.entityData.set(DATA_FIRED, true);

        damageAlongBeam(sl, origin, end, dir, radius);
        if (tunnel) {
            // When tunnelling, end is rangeEnd, so the carve runs the full range.
            carveTunnel(sl, origin, dir, origin.distanceTo(end), radius);
        }
    }

    /** Half-width of the beam: the tunnel radius, doubled for LARGE. */
    private double getBeamRadius() {
        // For example, a break radius of 1.5 gives a 3-block half-width for LARGE.
        double radius = ZoltraakCinematicConfig.getBeamBreakRadius();
        return mode() == ZoltraakMode.LARGE ? radius * 2.0 : radius;
    }

    private void damageAlongBeam(ServerLevel sl, Vec3 origin, Vec3 end, Vec3 dir, double radius) {
        LivingEntity caster = getOwner();
        // For example, a spell power of 20 with a damage scale of 0.5 deals 10.
        float damage = (float) (spellPower * ZoltraakCinematicConfig.getBeamDamageScale());
        SchoolType school = ModCinematicSchools.ORDINARY_MAGIC.get();
        DamageSource source = sl.damageSources().indirectMagic(this, caster);
        boolean protectAllies = ZoltraakCinematicConfig.isProtectAllies();
        double knockback = ZoltraakCinematicConfig.getBeamKnockback();
        int witherTicks = ZoltraakCinematicConfig.getBlackWitherTicks();

        // A box around the whole segment, padded by radius plus 2, is the broad search; the exact
        // test against each body comes later.
        AABB area = new AABB(origin.x, origin.y, origin.z, end.x, end.y, end.z).inflate(radius + 2.0);
        Set<UUID> hit = new HashSet<>();
        for (Entity e : sl.getEntities(this, area, Entity::isAlive)) {
            // The helper maps the entity found to the living entity that takes the damage, or
            // null.
            LivingEntity target = ZoltraakDamage.resolveLivingTarget(e);
            if (target == null || !target.isAlive()) continue;
            // Armor stands are never hurt by the beam.
            if (target instanceof ArmorStand) continue;
            if (caster != null && target == caster) continue;
            // Skipped only when there is a caster, ally protection is on, and the spellbook
            // library reports the two as allies.
            if (caster != null && protectAllies && DamageSources.isFriendlyFireBetween(caster, target)) continue;
            if (target instanceof Player pl) {
                if (pl.isCreative() || pl.isSpectator()) continue;
                // Player-versus-player rules apply through canHarmPlayer when the caster is a
                // player.
                if (caster instanceof Player shooter && !shooter.canHarmPlayer(pl)) continue;
            }
            // The candidate is on the beam when its box, widened by the beam radius, holds the
            // origin or is crossed by the segment.
            AABB box = e.getBoundingBox().inflate(radius);
            // The beam radius is added to each body, so the test is a segment against a widened
            // box.
            if (!box.contains(origin) && box.clip(origin, end).isEmpty()) continue;
            // A target reached through several parts is hit once.
            if (!hit.add(target.getUUID())) continue;

            // With the config switch on, a blocking player's shield is put on cooldown before the
            // damage is applied.
            if (ZoltraakCinematicConfig.isBreakShieldOnHit() && target instanceof Player blocker && blocker.isBlocking()) {
                blocker.disableShield();
            }
            // The caster player is recorded as the last attacker before damage, so the kill counts
            // as a player kill.
            if (caster instanceof Player shooter) target.setLastHurtByPlayer(shooter);
            // Knockback and Wither follow only when apply returns true.
            if (ZoltraakDamage.apply(target, damage, source, school, true)) {
                if (knockback > 0.0) {
                    // For example, knockback 1 along (0,0,1) pushes by (0, 0.2, 1).
                    target.push(dir.x * knockback, dir.y * knockback + KNOCKBACK_LIFT * knockback, dir.z * knockback);
                    // Sends the new velocity to the client.
                    target.hurtMarked = true;
                }
                if (black() && witherTicks > 0) {
                    // Lasts witherTicks ticks; a value of 0 or less in the config adds no Wither.
                    target.addEffect(new MobEffectInstance(MobEffects.WITHER, witherTicks, WITHER_AMPLIFIER));
                }
            }
        }
    }

    /**
     * Sweeps a sphere of the beam radius along the beam in half-block steps and removes every
     * breakable block whose centre it covers (the same blocks the Explosion leaves alone stay).
     */
    private void carveTunnel(ServerLevel sl, Vec3 origin, Vec3 dir, double length, double radius) {
        // One mutable position is reused for every lookup instead of a new BlockPos per block.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockState air = Blocks.AIR.defaultBlockState();
        double r2 = radius * radius;
        // Half-block steps along the length: a 10-block beam samples 21 points, from 0 to 10.
        for (double s = 0.0; s <= length; s += 0.5) {
            Vec3 p = origin.add(dir.scale(s));
            // The cube of block coordinates around each sample is scanned, and each block centre
            // is then tested against the sphere.
            for (int x = Mth.floor(p.x - radius); x <= Mth.floor(p.x + radius); x++) {
                for (int y = Mth.floor(p.y - radius); y <= Mth.floor(p.y + radius); y++) {
                    for (int z = Mth.floor(p.z - radius); z <= Mth.floor(p.z + radius); z++) {
                        double dx = x + 0.5 - p.x;
                        double dy = y + 0.5 - p.y;
                        double dz = z + 0.5 - p.z;
                        // Only blocks whose centre lies within the radius are removed; with radius
                        // 1.5, a centre 1.2 away is removed and one 1.6 away stays.
                        if (dx * dx + dy * dy + dz * dz > r2) continue;
                        pos.set(x, y, z);
                        BlockState state = sl.getBlockState(pos);
                        // Air needs nothing, and blocks with a block entity are always left.
                        if (state.isAir() || state.hasBlockEntity()) continue;
                        // A negative destroy speed marks an unbreakable block, which stays.
                        if (state.getDestroySpeed(sl, pos) < 0.0F) continue;
                        // Blocks with an explosion resistance of 900 or more also stay.
                        if (state.getBlock().getExplosionResistance() >= 900.0F) continue;
                        // Flag 2 sends the change to clients without the neighbour-update flag,
                        // and setBlock to air drops no items.
                        sl.setBlock(pos, air, 2);
                    }
                }
            }
        }
    }

    // --- IZoltraakVisualEntity ---

    @Override
    public ZoltraakMode mode() {
        // A saved or synced ordinal out of range maps to the first or the last mode.
        return ZoltraakMode.values()[Mth.clamp(this.entityData.get(DATA_MODE), 0, ZoltraakMode.values().length - 1)];
    }

    @Override
    public boolean black() {
        return this.entityData.get(DATA_VARIANT) == 1;
    }

    @Override
    public int casterId() {
        return this.entityData.get(DATA_CASTER_ID);
    }

    @Override
    public float scale() {
        return mode() == ZoltraakMode.LARGE ? LARGE_SCALE : 1.0F;
    }

    @Override
    public boolean fired() {
        return this.entityData.get(DATA_FIRED);
    }

    @Override
    public boolean impact() {
        return this.entityData.get(DATA_IMPACT);
    }

    @Override
    public Vec3 visualOrigin(float partialTick) {
        // The interpolated position, so the drawn origin moves smoothly between ticks.
        return getPosition(partialTick);
    }

    /** The aim from yaw and pitch; once fired, exactly toward the synced end. */
    @Override
    public Vec3 visualDirection(float partialTick) {
        if (fired()) {
            // After firing, the beam aims at the synced end, so the drawn beam meets the point the
            // server resolved.
            Vec3 span = end().subtract(position());
            if (span.lengthSqr() > 1.0E-6) {
                return span.normalize();
            }
        }
        return directionFromAngles(getXRot(), getYRot());
    }

    /** Before firing, where the beam will reach at full range. */
    @Override
    public Vec3 end() {
        if (!fired()) {
            // Before firing, the predicted end is recomputed from the current rotation each time
            // it is read.
            return position().add(directionFromAngles(getXRot(), getYRot()).scale(getRange()));
        }
        return new Vec3(this.entityData.get(DATA_END_X), this.entityData.get(DATA_END_Y), this.entityData.get(DATA_END_Z));
    }

    @Override
    public double length() {
        // Before firing, this is the full range, so impactAge and beamFront are estimates until
        // DATA_FIRED arrives.
        return fired() ? end().distanceTo(position()) : getRange();
    }

    @Override
    public Vec3 normal() {
        return new Vec3(this.entityData.get(DATA_NORMAL_X), this.entityData.get(DATA_NORMAL_Y), this.entityData.get(DATA_NORMAL_Z));
    }

    /** The drawn beam reaches its end length / BEAM_SPEED units after firing. */
    @Override
    public float impactAge() {
        // For example, a 48-block beam lands at 14 + 48 / 24 = 16 age units.
        return FIRE_AGE + (float) (length() / BEAM_SPEED);
    }

    @Override
    public float largeImpactTime() {
        return impactAge();
    }

    @Override
    public double beamFront(float partialTick) {
        if (!fired()) return 0.0;
        // For example, a raw age of 15 gives a 24-block front, clamped to the beam's length.
        return Mth.clamp((rawAge(partialTick) - FIRE_AGE) * BEAM_SPEED, 0.0, length());
    }

    // --- Save data and rendering bounds ---

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("CasterUuid")) {
            this.casterUuid = tag.getUUID("CasterUuid");
        }
        this.spellPower = tag.getFloat("Power");
        // Falls back to the 128 default when no Range was saved.
        this.entityData.set(DATA_RANGE, tag.contains("Range") ? tag.getFloat("Range") : 128f);
        this.entityData.set(DATA_VARIANT, tag.getInt("Variant"));
        // Stored as an ordinal; mode() clamps a bad value when it is read.
        this.entityData.set(DATA_MODE, tag.getInt("Mode"));
        this.entityData.set(DATA_FIRED, tag.getBoolean("Fired"));
        this.entityData.set(DATA_IMPACT, tag.getBoolean("Impact"));
        this.entityData.set(DATA_END_X, tag.getFloat("EX"));
        this.entityData.set(DATA_END_Y, tag.getFloat("EY"));
        this.entityData.set(DATA_END_Z, tag.getFloat("EZ"));
        this.entityData.set(DATA_NORMAL_X, tag.getFloat("NX"));
        this.entityData.set(DATA_NORMAL_Y, tag.getFloat("NY"));
        this.entityData.set(DATA_NORMAL_Z, tag.getFloat("NZ"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.casterUuid != null) {
            tag.putUUID("CasterUuid", this.casterUuid);
        }
        tag.putFloat("Power", this.spellPower);
        tag.putFloat("Range", getRange());
        tag.putInt("Variant", this.entityData.get(DATA_VARIANT));
        tag.putInt("Mode", this.entityData.get(DATA_MODE));
        tag.putBoolean("Fired", fired());
        tag.putBoolean("Impact", impact());
        // Before firing, end() returns the predicted end, which is saved; once loaded with Fired
        // false, end() recomputes it anyway.
        Vec3 end = end();
        tag.putFloat("EX", (float) end.x);
        tag.putFloat("EY", (float) end.y);
        tag.putFloat("EZ", (float) end.z);
        Vec3 normal = normal();
        tag.putFloat("NX", (float) normal.x);
        tag.putFloat("NY", (float) normal.y);
        tag.putFloat("NZ", (float) normal.z);
    }

    /** The beam is drawn at any distance (noCulling already skips the frustum test). */
    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Returning true skips the distance test, so the beam is drawn at any range.
        return true;
    }

    /** Client-only calls, in their own class so a dedicated server never loads client classes. */
    private static final class ClientHooks {
        static void playGreatZoltraakIfLocal(ZoltraakCinematicBeamEntity beam) {
            Minecraft mc = Minecraft.getInstance();
            // Plays only for the local player whose network id matches the synced caster id; other
            // viewers see the beam alone.
            if (mc != null && mc.player != null && mc.player.getId() == beam.casterId()) {
                ZoltraakCutscenes.playGreatZoltraak(mc.player, beam);
            }
        }
    }
}
