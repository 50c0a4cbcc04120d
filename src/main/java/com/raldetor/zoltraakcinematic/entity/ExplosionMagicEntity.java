/*
 * Places a delayed blast at the target point and resolves it once on the server. Each server tick
 * compares the tick count with a time-scaled detonation tick, and then plays the sound, damages
 * and pushes nearby living entities, and, when both config and the mobGriefing rule allow it,
 * carves a crater. The crater pass clears blocks and records each cleared column's lowest layer in
 * two arrays. A second pass, run only when volcanic craters are enabled, reads those arrays to lay
 * magma, scorched stone and fire. Cast parameters live in synced entity data so clients can read
 * them, and they are mirrored to NBT together with the once-only blastResolved flag.
 */
package com.raldetor.zoltraakcinematic.entity;

import com.raldetor.zoltraakcinematic.ZoltraakDamage;
import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicConfig;
import com.raldetor.zoltraakcinematic.registry.ModCinematicEntities;
import com.raldetor.zoltraakcinematic.registry.ModCinematicSounds;
import com.raldetor.zoltraakcinematic.registry.ModCinematicSpells;
import com.raldetor.zoltraakcinematic.spell.ExplosionSpell;

import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.damage.DamageSources;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Explosion cast: after a scaled delay, detonates a sphere of damage with knockback
 * at the target position and, when enabled, carves a (optionally volcanic) crater.
 */
public class ExplosionMagicEntity extends Entity implements TraceableEntity, OwnableEntity {

    /**
     * Base delay before the blast, stretched by getTimeScale in getDetonateTick; with a scale of
     * 1.5 it becomes round(42) = 42 ticks.
     */
    public static final int DETONATE_TICK = 28;
    /**
     * Base lifetime before discard, also scaled; with a scale of 0.4 it is 88 ticks, against a
     * detonation at round(11.2) = 11.
     */
    public static final int LIFETIME_TICKS = 220;

    /**
     * Network id of the caster, -1 when none is set; getOwner falls back to it, and it is the only
     * owner link a client has because casterUuid is not synced.
     */
    private static final EntityDataAccessor<Integer> DATA_CASTER_ID =
            SynchedEntityData.defineId(ExplosionMagicEntity.class, EntityDataSerializers.INT);
    /**
     * Start coordinates are read only by getStartPos and the culling box; the blast itself uses
     * the target coordinates.
     */
    private static final EntityDataAccessor<Float> DATA_START_X =
            SynchedEntityData.defineId(ExplosionMagicEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_START_Y =
            SynchedEntityData.defineId(ExplosionMagicEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_START_Z =
            SynchedEntityData.defineId(ExplosionMagicEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_TARGET_X =
            SynchedEntityData.defineId(ExplosionMagicEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_TARGET_Y =
            SynchedEntityData.defineId(ExplosionMagicEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_TARGET_Z =
            SynchedEntityData.defineId(ExplosionMagicEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Raw power, radius and depth values; the getters below clamp radius and depth, so the stored
     * values may be smaller than the ones used.
     */
    private static final EntityDataAccessor<Float> DATA_POWER =
            SynchedEntityData.defineId(ExplosionMagicEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.defineId(ExplosionMagicEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_CRATER_DEPTH =
            SynchedEntityData.defineId(ExplosionMagicEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Per-cast seed that drives the volcanic noise and hashes, so a given cast always produces the
     * same crater pattern.
     */
    private static final EntityDataAccessor<Integer> DATA_SEED =
            SynchedEntityData.defineId(ExplosionMagicEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_TIME_SCALE =
            SynchedEntityData.defineId(ExplosionMagicEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Server-side owner key, saved in NBT; after a reload getOwner resolves the caster through it,
     * since the stored network id is not reloaded.
     */
    private UUID casterUuid;
    /**
     * Set before resolveDetonation runs and saved in NBT, so a chunk reload after the blast does
     * not detonate again.
     */
    private boolean blastResolved = false;
    public transient boolean clientDetonated = false;

    /**
     * Registry constructor; noPhysics keeps the entity from moving or colliding, and noCulling
     * keeps its effect drawn.
     */
    public ExplosionMagicEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.noCulling = true;
    }

    /**
     * Casting constructor: the entity sits at the target, and radius, crater depth and time scale
     * are copied from config at this moment, so a later config change does not affect a cast
     * already in flight.
     */
    public ExplosionMagicEntity(Level level, LivingEntity caster, Vec3 start, Vec3 target, float power) {
        this(ModCinematicEntities.EXPLOSION.get(), level);
        setOwner(caster);
        this.setPos(target.x, target.y, target.z);
        this.entityData.set(DATA_START_X, (float) start.x);
        this.entityData.set(DATA_START_Y, (float) start.y);
        this.entityData.set(DATA_START_Z, (float) start.z);
        this.entityData.set(DATA_TARGET_X, (float) target.x);
        this.entityData.set(DATA_TARGET_Y, (float) target.y);
        this.entityData.set(DATA_TARGET_Z, (float) target.z);
        this.entityData.set(DATA_POWER, power);
        this.entityData.set(DATA_RADIUS, (float) ZoltraakCinematicConfig.getExplosionRadius());
        this.entityData.set(DATA_CRATER_DEPTH, (float) ZoltraakCinematicConfig.getExplosionCraterDepth());
        this.entityData.set(DATA_SEED, level.random.nextInt());
        this.entityData.set(DATA_TIME_SCALE, ZoltraakCinematicConfig.getExplosionAnimationScale());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // These defaults match the fallbacks in readAdditionalSaveData for missing keys.
        builder.define(DATA_CASTER_ID, -1);
        builder.define(DATA_START_X, 0f);
        builder.define(DATA_START_Y, 0f);
        builder.define(DATA_START_Z, 0f);
        builder.define(DATA_TARGET_X, 0f);
        builder.define(DATA_TARGET_Y, 0f);
        builder.define(DATA_TARGET_Z, 0f);
        builder.define(DATA_POWER, 100f);
        builder.define(DATA_RADIUS, 22f);
        builder.define(DATA_CRATER_DEPTH, 6f);
        builder.define(DATA_SEED, 1337);
        builder.define(DATA_TIME_SCALE, 1f);
    }

    /**
     * A null caster leaves both owner fields untouched, so the caster id stays -1 unless set
     * earlier.
     */
    public void setOwner(LivingEntity caster) {
        if (caster != null) {
            this.casterUuid = caster.getUUID();
            this.entityData.set(DATA_CASTER_ID, caster.getId());
        }
    }

    @Override
    public UUID getOwnerUUID() {
        return casterUuid;
    }

    /**
     * On the server the UUID lookup runs first, which survives reloads; otherwise the synced id is
     * tried, and that is the only path on a client. Returns null when neither resolves to a living
     * entity.
     */
    @Override
    public LivingEntity getOwner() {
        if (casterUuid != null && level() instanceof ServerLevel sl) {
            var e = sl.getEntity(casterUuid);
            if (e instanceof LivingEntity le) {
                return le;
            }
        }
        int id = this.entityData.get(DATA_CASTER_ID);
        if (id >= 0 && level().getEntity(id) instanceof LivingEntity le) {
            return le;
        }
        return null;
    }

    public Vec3 getStartPos() {
        return new Vec3(
                this.entityData.get(DATA_START_X),
                this.entityData.get(DATA_START_Y),
                this.entityData.get(DATA_START_Z));
    }

    public Vec3 getTargetPos() {
        return new Vec3(
                this.entityData.get(DATA_TARGET_X),
                this.entityData.get(DATA_TARGET_Y),
                this.entityData.get(DATA_TARGET_Z));
    }

    public float getPower() {
        return this.entityData.get(DATA_POWER);
    }

    /**
     * Radius is floored at 4, so a stored 2 acts as 4.
     */
    public float getRadius() {
        return Math.max(4f, this.entityData.get(DATA_RADIUS));
    }

    /**
     * Crater depth is floored at 1 block.
     */
    public float getCraterDepth() {
        return Math.max(1f, this.entityData.get(DATA_CRATER_DEPTH));
    }

    public int getSeed() {
        return this.entityData.get(DATA_SEED);
    }

    /**
     * Time scale is clamped to 0.4..2.5, which bounds both tick counts derived from it.
     */
    public float getTimeScale() {
        return Math.max(0.4f, Math.min(2.5f, this.entityData.get(DATA_TIME_SCALE)));
    }

    /**
     * Never below 4 ticks, even at the smallest time scale.
     */
    public int getDetonateTick() {
        return Math.max(4, Math.round(DETONATE_TICK * getTimeScale()));
    }

    /**
     * The lifetime always exceeds detonation by at least 20 ticks; at scale 2.5 detonation is tick
     * 70 and the lifetime is 550.
     */
    public int getLifetimeTicks() {
        return Math.max(getDetonateTick() + 20, Math.round(LIFETIME_TICKS * getTimeScale()));
    }

    @Override
    public void tick() {
        super.tick();
        // Clients only run the base tick; detonation and discard are decided on the server.
        if (level().isClientSide || !(level() instanceof ServerLevel sl)) {
            return;
        }
        int detonateTick = getDetonateTick();
        // The flag keeps this branch to one run, even though tickCount stays past the threshold on
        // every later tick.
        if (tickCount >= detonateTick && !blastResolved) {
            blastResolved = true;
            resolveDetonation(sl);
        }
        if (tickCount >= getLifetimeTicks()) {
            discard();
        }
    }

    /**
     * Sound, then damage, then crater, so entities are hit before the ground under them is
     * removed.
     */
    private void resolveDetonation(ServerLevel sl) {
        Vec3 target = getTargetPos();
        double radius = getRadius();
        LivingEntity caster = getOwner();

        sl.playSound(null, target.x, target.y, target.z,
                ModCinematicSounds.SINGULARITY_EXPLODE.get(), SoundSource.PLAYERS, 4.2f, 0.68f);

        applyBlastDamage(sl, target, radius, caster);
        // Blocks change only when the mod config allows it and the world's mobGriefing rule is on.
        if (ZoltraakCinematicConfig.isExplosionBreakBlocks()
                && sl.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)) {
            carveCrater(sl, target, radius);
        }
    }

    /**
     * Affected volume: r is 1.15 times the radius, and the box reaches 0.75r below and 1.25r above
     * the centre; a radius of 22 gives r = 25.3, spanning from y-18.98 to y+31.63.
     */
    private void applyBlastDamage(ServerLevel sl, Vec3 center, double radius, Entity casterIn) {
        double r = radius * 1.15;
        AABB box = new AABB(center.x - r, center.y - r * 0.75, center.z - r,
                center.x + r, center.y + r * 1.25, center.z + r);
        float dmg = ExplosionSpell.computeBlastDamage(getPower());
        SchoolType school = ModCinematicSpells.EXPLOSION.get().getSchoolType();
        // Default source with this entity as attacker; casterSrc swaps in the caster when one
        // exists and is used only for player targets.
        DamageSource src = ExplosionDamage.source(sl, this, this);
        DamageSource casterSrc = casterIn != null ? ExplosionDamage.source(sl, this, casterIn) : src;
        boolean protectAllies = ZoltraakCinematicConfig.isProtectAllies();

        List<Entity> candidates = sl.getEntities(this, box, Entity::isAlive);
        Set<UUID> hit = new HashSet<>();
        for (Entity e : candidates) {
            // Candidates are mapped to a living target and skipped when that mapping yields null;
            // the hit set below keys on the resolved target, so two candidates that map to the
            // same entity damage it once.
            LivingEntity target = ZoltraakDamage.resolveLivingTarget(e);
            if (target == null || !target.isAlive()) continue;
            if (target instanceof ArmorStand) continue;
            if (casterIn != null && target == casterIn) continue;
            // Allies of the caster are spared only while protectAllies is on.
            if (casterIn != null && protectAllies && DamageSources.isFriendlyFireBetween(casterIn, target)) continue;
            if (target instanceof Player pl) {
                if (pl.isCreative() || pl.isSpectator()) continue;
                // Creative and spectator players are skipped, as are players a player caster may
                // not harm.
                if (casterIn instanceof Player shooter && !shooter.canHarmPlayer(pl)) continue;
            }
            // Distance is taken to the nearest point of the candidate's bounding box, so a large
            // entity whose edge is inside r is hit even when its centre is not.
            double dist = Math.sqrt(e.getBoundingBox().distanceToSqr(center));
            if (dist > r) continue;
            if (!hit.add(target.getUUID())) continue;

            DamageSource s = (target instanceof Player && casterIn != null) ? casterSrc : src;
            if (casterIn instanceof Player shooter) target.setLastHurtByPlayer(shooter);
            // Falloff factor 1 - 0.68*t^1.3, where t is dist/r: full damage at the centre, 32% at
            // the edge, and about 72% at t = 0.5 (0.5^1.3 ≈ 0.406).
            double t = Mth.clamp(dist / r, 0.0, 1.0);
            float falloffDamage = (float) (dmg * (1.0 - 0.68 * Math.pow(t, 1.3)));
            // Knockback only follows when the damage call reports success.
            if (ZoltraakDamage.apply(target, falloffDamage, s, school, true)) {
                Vec3 away = target.getBoundingBox().getCenter().subtract(center);
                double mag = away.length();
                // A target almost at the centre gets an upward unit vector; only its x and z go
                // into the push, so such a target is only lifted.
                if (mag > 0.05) {
                    away = away.scale(1.0 / mag);
                } else {
                    away = new Vec3(0, 1, 0);
                }
                // Horizontal push runs from 1.6 at the edge to 3.8 at the centre, and lift runs
                // from 0.45 to 1.3.
                double push = 1.6 + (1.0 - t) * 2.2;
                target.push(away.x * push, 0.45 + (1.0 - t) * 0.85, away.z * push);
                // Flags the changed velocity so it is sent to clients.
                target.hurtMarked = true;
            }
        }
    }

    /**
     * The crater uses an inner radius of at least 4 (72% of the blast radius) and a depth capped
     * at 55% of it; radius 22 gives innerR 15.84 and depth min(6, 8.71) = 6. The X/Z bounds index
     * the two per-column arrays through ix and iz offsets.
     */
    private void carveCrater(ServerLevel sl, Vec3 center, double radius) {
        double innerR = Math.max(4.0, radius * 0.72);
        double depth = Math.min(getCraterDepth(), innerR * 0.55);
        int minY = Math.max(sl.getMinBuildHeight() + 1, Mth.floor(center.y - depth - 2));
        int maxY = Math.min(sl.getMaxBuildHeight() - 1, Mth.ceil(center.y + innerR * 0.78));
        int minX = Mth.floor(center.x - innerR);
        int maxX = Mth.ceil(center.x + innerR);
        int minZ = Mth.floor(center.z - innerR);
        int maxZ = Mth.ceil(center.z + innerR);

        int spanX = maxX - minX + 1;
        int spanZ = maxZ - minZ + 1;
        int[][] floorY = new int[spanX][spanZ];
        boolean[][] hasFloor = new boolean[spanX][spanZ];

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Squared distances are multiplied by this, so 1.0 lands exactly on the inner radius.
        double invR2 = 1.0 / (innerR * innerR);

        for (int wx = minX; wx <= maxX; wx++) {
            double dx = (wx + 0.5) - center.x;
            int ix = wx - minX;
            for (int wz = minZ; wz <= maxZ; wz++) {
                double dz = (wz + 0.5) - center.z;
                double horiz = (dx * dx + dz * dz) * invR2;
                // Columns beyond 1.02 are dropped outright; the noise term then moves the rim
                // threshold between about 0.868 and 1.012, since the noise lies within ±0.9.
                if (horiz > 1.02) {
                    continue;
                }
                double noise = (Math.sin(wx * 0.71 + wz * 0.53) + Math.cos(wx * 0.47 - wz * 0.83)) * 0.45;
                if (horiz > 0.94 + noise * 0.08) {
                    continue;
                }

                // Floor depth shrinks linearly with horiz: with depth 6 the centre floor sits near
                // y-6, and at horiz 0.5 near y-3, shifted by noise and never below minY. hasFloor
                // and floorY hand this lowest cleared layer to the volcanic pass.
                int bottom = Math.max(minY, Mth.floor(center.y - depth * (1.0 - Math.min(1.0, horiz)) + noise * 0.65));
                int iz = wz - minZ;
                hasFloor[ix][iz] = true;
                floorY[ix][iz] = bottom;

                // Top-down clear; dy is 0 below the centre, so under it only horizontal distance
                // counts and the bowl shape comes from bottom, while above it the sphere test
                // trims a dome.
                for (int wy = maxY; wy >= bottom; wy--) {
                    double dy = Math.max(0, wy + 0.5 - center.y);
                    double full = (dx * dx + dy * dy + dz * dz) * invR2;
                    if (full > 1.04) {
                        continue;
                    }
                    pos.set(wx, wy, wz);
                    BlockState state = sl.getBlockState(pos);
                    // Air, block entities, unbreakable blocks and those with very high blast
                    // resistance are left in place.
                    if (state.isAir() || state.hasBlockEntity()) {
                        continue;
                    }
                    if (state.getDestroySpeed(sl, pos) < 0.0F) {
                        continue;
                    }
                    if (state.getBlock().getExplosionResistance() >= 900.0F) {
                        continue;
                    }
                    // Flag 2 pushes the change to clients without triggering neighbour block
                    // updates.
                    sl.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
                }
            }
        }

        if (ZoltraakCinematicConfig.isExplosionVolcanicCrater()) {
            boolean withFire = ZoltraakCinematicConfig.isExplosionCraterFire();
            int seed = getSeed();
            // Phase offsets from the two low bytes of the seed, each between 0 and about 6.26,
            // that rotate the spoke and runnel patterns.
            double seedA = ((seed & 255) * 0.02454369);
            double seedB = (((seed >> 8) & 255) * 0.02454369);
            BlockState magma = Blocks.MAGMA_BLOCK.defaultBlockState();
            BlockState blackstone = Blocks.BLACKSTONE.defaultBlockState();
            BlockState basalt = Blocks.BASALT.defaultBlockState();
            BlockState deepslate = Blocks.COBBLED_DEEPSLATE.defaultBlockState();
            BlockState fire = Blocks.FIRE.defaultBlockState();
            BlockPos.MutableBlockPos posAbove = new BlockPos.MutableBlockPos();

            for (int wx = minX; wx <= maxX; wx++) {
                double dx = (wx + 0.5) - center.x;
                int ix = wx - minX;
                for (int wz = minZ; wz <= maxZ; wz++) {
                    int iz = wz - minZ;
                    if (!hasFloor[ix][iz]) {
                        continue;
                    }
                    double dz = (wz + 0.5) - center.z;
                    double horiz = Math.sqrt(Math.max(0.0, (dx * dx + dz * dz) * invR2));
                    int voidY = floorY[ix][iz];
                    // Searches at most 3 blocks below the lowest cleared layer; the first non-air
                    // block decides the column: fluid abandons it, scorchable terrain becomes
                    // groundY, and anything else leaves it unset.
                    int groundY = Integer.MIN_VALUE;
                    int searchMin = Math.max(sl.getMinBuildHeight() + 1, voidY - 3);
                    for (int wy = voidY - 1; wy >= searchMin; wy--) {
                        pos.set(wx, wy, wz);
                        BlockState below = sl.getBlockState(pos);
                        if (!below.getFluidState().isEmpty()) {
                            groundY = Integer.MIN_VALUE;
                            break;
                        }
                        if (below.isAir()) {
                            continue;
                        }
                        if (isScorchableTerrain(sl, pos, below)) {
                            groundY = wy;
                        }
                        break;
                    }
                    if (groundY == Integer.MIN_VALUE) {
                        continue;
                    }
                    posAbove.set(wx, groundY + 1, wz);
                    BlockState above = sl.getBlockState(posAbove);
                    // The block above the new floor must be open, which is also where fire may be
                    // placed later.
                    if (!above.isAir() || !above.getFluidState().isEmpty()) {
                        continue;
                    }

                    // detail and ridge are smooth noises in 0..1 at two scales with different
                    // seeds; chaos is per-column hash noise.
                    double detail = volcanicNoise(wx * 0.16, wz * 0.16, seed);
                    double ridge = volcanicNoise(wx * 0.42 + 17.3, wz * 0.42 - 11.7, seed ^ 0x5a3c);
                    double chaos = columnHash(wx, wz, seed);
                    double angle = Math.atan2(dz, dx);
                    double streaks = (detail - 0.5) * 2.4 + (ridge - 0.5) * 0.9;
                    // |sin(3*angle + ...)| reaches zero six times per turn, so spokes peaks on 6
                    // radial bands; runnels gives 11 narrower bands, and both bend with distance
                    // and streak noise. The powers sharpen the peaks.
                    double spokes = Math.pow(1.0 - Math.abs(Math.sin((angle * 6.0 + horiz * 3.6 + streaks + seedA) * 0.5)), 3.2);
                    double runnels = Math.pow(1.0 - Math.abs(Math.sin((angle * 11.0 - horiz * 5.0 - streaks * 0.8 + seedB) * 0.5)), 4.0);
                    double coolMask = Math.max(spokes, runnels * 0.84);

                    // Columns past about 0.86, moved by up to ±0.11 by detail and pushed out by up
                    // to 0.14 along cool bands, keep their natural floor.
                    if (horiz > 0.86 + (detail - 0.5) * 0.22 + coolMask * 0.14) {
                        continue;
                    }

                    // Magma forms a ragged core inside about 0.34, thinned by chaos, and along
                    // bands where coolMask is high.
                    boolean coreMagma = horiz < 0.34 + (detail - 0.5) * 0.16 && chaos < 0.86 - horiz * 0.35;
                    boolean streakMagma = horiz < 0.86 && coolMask > 0.48 + horiz * 0.22;
                    BlockState floor = (coreMagma || streakMagma)
                            ? magma
                            : pickScorchedStone(horiz, detail, ridge, chaos, blackstone, basalt, deepslate);

                    pos.set(wx, groundY, wz);
                    sl.setBlock(pos, floor, 2);

                    // The lowest cleared layer among the four neighbours decides how deep the scar
                    // reaches. scarDepth always lands on groundY-2 or groundY-1: for example, with
                    // groundY 60 a neighbour floor of 58 scars layers 59 and 58, while 62 scars
                    // only 59.
                    int neighborVoid = voidY;
                    if (ix > 0 && hasFloor[ix - 1][iz]) {
                        neighborVoid = Math.min(neighborVoid, floorY[ix - 1][iz]);
                    }
                    if (ix + 1 < spanX && hasFloor[ix + 1][iz]) {
                        neighborVoid = Math.min(neighborVoid, floorY[ix + 1][iz]);
                    }
                    if (iz > 0 && hasFloor[ix][iz - 1]) {
                        neighborVoid = Math.min(neighborVoid, floorY[ix][iz - 1]);
                    }
                    if (iz + 1 < spanZ && hasFloor[ix][iz + 1]) {
                        neighborVoid = Math.min(neighborVoid, floorY[ix][iz + 1]);
                    }
                    int scarLimit = Math.min(groundY - 1, neighborVoid - 1);
                    int scarDepth = Math.max(sl.getMinBuildHeight() + 1, scarLimit);
                    scarDepth = Math.max(scarDepth, groundY - 2);

                    // Stops at the first layer that is not scorchable terrain.
                    for (int wy = groundY - 1; wy >= scarDepth; wy--) {
                        pos.set(wx, wy, wz);
                        BlockState scar = sl.getBlockState(pos);
                        if (!isScorchableTerrain(sl, pos, scar)) {
                            break;
                        }
                        BlockState scarred;
                        // Under a magma streak, the top scar layer may also turn to magma when
                        // chaos < 0.45.
                        if (streakMagma && wy == groundY - 1 && chaos < 0.45) {
                            scarred = magma;
                        } else {
                            // The hash is re-seeded per layer through wz + wy*13, so stacked
                            // layers can differ.
                            scarred = pickScorchedStone(horiz, detail, ridge, columnHash(wx, wz + wy * 13, seed),
                                    blackstone, basalt, deepslate);
                        }
                        sl.setBlock(pos, scarred, 2);
                    }

                    if (withFire && horiz < 0.84) {
                        // Fire chance falls from 0.14 at the centre to about 0.09 at horiz 0.84 on
                        // magma, and from 0.065 to about 0.03 elsewhere; it is only placed where
                        // the fire block can survive.
                        double fireChance = floor == magma ? (0.14 - horiz * 0.06) : (0.065 * (1.0 - horiz * 0.65));
                        if (columnHash(wx * 3 + 11, wz * 5 - 7, seed ^ 0x2f91) < fireChance && fire.canSurvive(sl, posAbove)) {
                            sl.setBlock(posAbove, fire, 2);
                        }
                    }
                }
            }
        }
    }

    /**
     * Scorchable terrain is dry, breakable, without a block entity, below 900 blast resistance,
     * and has a sturdy top face.
     */
    private static boolean isScorchableTerrain(ServerLevel sl, BlockPos pos, BlockState state) {
        if (state.isAir() || state.hasBlockEntity() || !state.getFluidState().isEmpty()) {
            return false;
        }
        if (state.getDestroySpeed(sl, pos) < 0.0F) {
            return false;
        }
        if (state.getBlock().getExplosionResistance() >= 900.0F) {
            return false;
        }
        return state.isFaceSturdy(sl, pos, Direction.UP);
    }

    /**
     * heat is 0 inside horiz 0.32 and 1 from about 0.87, and it lowers both thresholds; a mix of
     * 0.4 gives blackstone at the centre but basalt at the rim, where the blackstone limit drops
     * to 0.30.
     */
    private static BlockState pickScorchedStone(double horiz, double detail, double ridge, double chaos,
            BlockState blackstone, BlockState basalt, BlockState deepslate) {
        double heat = Mth.clamp((horiz - 0.32) / 0.55, 0.0, 1.0);
        double mix = detail * 0.62 + ridge * 0.28 + chaos * 0.1;
        if (mix < 0.44 - heat * 0.14) {
            return blackstone;
        }
        if (mix < 0.78 - heat * 0.16) {
            return basalt;
        }
        return deepslate;
    }

    /**
     * Three weighted sinusoids (0.45, 0.35 and 0.2) keep n within ±1, mapped to 0..1; the clamp
     * only guards that range. The seed bytes shift their phases.
     */
    private static double volcanicNoise(double x, double z, int seed) {
        double a = ((seed & 255) * 0.13);
        double b = (((seed >> 8) & 255) * 0.17);
        double n = Math.sin(x * 1.13 + a) * Math.cos(z * 1.07 - b) * 0.45
                + Math.sin((x * 0.71 - z * 0.89) * 1.65 + b) * 0.35
                + Math.cos((x * 0.93 + z * 0.61) * 2.35 - a) * 0.2;
        return Mth.clamp(0.5 + n * 0.5, 0.0, 1.0);
    }

    /**
     * Integer multiply and xor-shift hash with wrapping overflow; masking the sign bit maps it to
     * 0..1, and the same x, z and seed always give the same value.
     */
    private static double columnHash(int x, int z, int seed) {
        int h = x * 374761393 + z * 668265263 + seed * 1442695041;
        h = (h ^ (h >>> 13)) * 1274126177;
        h ^= h >>> 16;
        return (h & 0x7fffffff) / (double) Integer.MAX_VALUE;
    }

    /**
     * Missing Power, Radius, Depth and TimeScale keys fall back to the synced defaults; a missing
     * Seed reads as 0. The caster network id is not restored, so ownership after a reload relies
     * on the UUID.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("CasterUuid")) {
            this.casterUuid = tag.getUUID("CasterUuid");
        }
        this.blastResolved = tag.getBoolean("BlastResolved");
        this.entityData.set(DATA_START_X, tag.getFloat("SX"));
        this.entityData.set(DATA_START_Y, tag.getFloat("SY"));
        this.entityData.set(DATA_START_Z, tag.getFloat("SZ"));
        this.entityData.set(DATA_TARGET_X, tag.getFloat("TX"));
        this.entityData.set(DATA_TARGET_Y, tag.getFloat("TY"));
        this.entityData.set(DATA_TARGET_Z, tag.getFloat("TZ"));
        this.entityData.set(DATA_POWER, tag.contains("Power") ? tag.getFloat("Power") : 100f);
        this.entityData.set(DATA_RADIUS, tag.contains("Radius") ? tag.getFloat("Radius") : 22f);
        this.entityData.set(DATA_CRATER_DEPTH, tag.contains("Depth") ? tag.getFloat("Depth") : 6f);
        this.entityData.set(DATA_SEED, tag.getInt("Seed"));
        this.entityData.set(DATA_TIME_SCALE, tag.contains("TimeScale") ? tag.getFloat("TimeScale") : 1f);
    }

    /**
     * Keys match those read back in readAdditionalSaveData.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.casterUuid != null) {
            tag.putUUID("CasterUuid", this.casterUuid);
        }
        tag.putBoolean("BlastResolved", this.blastResolved);
        tag.putFloat("SX", this.entityData.get(DATA_START_X));
        tag.putFloat("SY", this.entityData.get(DATA_START_Y));
        tag.putFloat("SZ", this.entityData.get(DATA_START_Z));
        tag.putFloat("TX", this.entityData.get(DATA_TARGET_X));
        tag.putFloat("TY", this.entityData.get(DATA_TARGET_Y));
        tag.putFloat("TZ", this.entityData.get(DATA_TARGET_Z));
        tag.putFloat("Power", this.entityData.get(DATA_POWER));
        tag.putFloat("Radius", this.entityData.get(DATA_RADIUS));
        tag.putFloat("Depth", this.entityData.get(DATA_CRATER_DEPTH));
        tag.putInt("Seed", this.entityData.get(DATA_SEED));
        tag.putFloat("TimeScale", this.entityData.get(DATA_TIME_SCALE));
    }

    /**
     * Rendering ignores the camera position and distance.
     */
    @Override
    public boolean shouldRender(double x, double y, double z) {
        return true;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return true;
    }

    /**
     * The culling box covers both start and target, padded by max(32, 1.8*radius), and reaches
     * higher above the target by 3.5 radii plus 48; radius 22 pads by 39.6, so the top is at least
     * 164.6 above the target.
     */
    @Override
    public AABB getBoundingBoxForCulling() {
        Vec3 start = getStartPos();
        Vec3 target = getTargetPos();
        double pad = Math.max(32.0, getRadius() * 1.8);
        double minX = Math.min(start.x, target.x) - pad;
        double minY = Math.min(start.y, target.y) - pad;
        double minZ = Math.min(start.z, target.z) - pad;
        double maxX = Math.max(start.x, target.x) + pad;
        double maxY = Math.max(start.y, target.y + getRadius() * 3.5) + pad + 48.0;
        double maxZ = Math.max(start.z, target.z) + pad;
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }
}
