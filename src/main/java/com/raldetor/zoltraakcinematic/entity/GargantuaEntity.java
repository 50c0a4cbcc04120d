/*
 * Runs a black-hole spell entity on a fixed tick timeline. On the server, each tick until
 * BLAST_TICK it pulls and damages nearby living things and, when allowed, tears surface blocks
 * into debris steered into the hole. At BLAST_TICK it resolves one final blast, and at
 * LIFETIME_TICKS it discards itself. Synched data carries the caster id, disc axis and power to
 * clients, where the caster's own client starts the singularity camera once and renderers read the
 * opening and glow curves. Torn block states and flying debris are held only in memory; removal
 * discards the debris and, if configured, refills torn positions that are still air.
 */
package com.raldetor.zoltraakcinematic.entity;

import com.raldetor.zoltraakcinematic.ZoltraakDamage;
import com.raldetor.zoltraakcinematic.client.cinematic.GargantuaCutscenes;
import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicClientConfig;
import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicConfig;
import com.raldetor.zoltraakcinematic.registry.ModCinematicEntities;
import com.raldetor.zoltraakcinematic.registry.ModCinematicSounds;
import com.raldetor.zoltraakcinematic.registry.ModCinematicSpells;
import com.raldetor.zoltraakcinematic.spell.GargantuaSpell;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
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
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Gargantua: a black hole that opens over OPEN_TICKS, holds while it pulls living things in,
 * deals tidal damage near its centre and tears surface blocks into debris, then ends in a final
 * blast at BLAST_TICK and fades out by LIFETIME_TICKS. The ticks follow the singularity camera
 * track: 60 ticks wide shot, 120 ticks orbit, then the pull-out and return.
 */
public class GargantuaEntity extends Entity {

    public static final int OPEN_TICKS = 60;
    public static final int HOLD_TICKS = 120;
    /**
     * 180: the blast comes after 60 ticks of opening and 120 of holding, which leaves 100 ticks
     * before LIFETIME_TICKS.
     */
    public static final int BLAST_TICK = OPEN_TICKS + HOLD_TICKS;
    public static final int LIFETIME_TICKS = 280;
    /** Ticks the hole takes to close after the blast. */
    public static final int COLLAPSE_TICKS = 10;
    /** Ticks the glow takes to fade after the blast. */
    public static final int FADE_TICKS = 20;
    /** Gravitational (event horizon) radius in blocks, read by the renderers. */
    public static final float HOLE_RADIUS = 6.0F;
    /** Tidal damage interval, from the tidalDamage config text ("per 0.4s"). */
    public static final int TIDAL_INTERVAL_TICKS = 8;
    /** Distance from the centre within which tidal damage applies. */
    public static final double TIDAL_RADIUS = 16.0;
    /** Horizontal reach, around the point below the centre, of torn surface blocks. */
    public static final double TEAR_RADIUS = 24.0;
    /** Surface blocks torn per tick until maxDebrisBlocks is reached. */
    public static final int TEAR_PER_TICK = 3;
    /** Speed in blocks per tick of debris toward the centre. */
    public static final double DEBRIS_SPEED = 0.6;

    /**
     * The caster's network id, -1 when there is none, so clients can find the caster without the
     * UUID.
     */
    private static final EntityDataAccessor<Integer> DATA_CASTER_ID =
            SynchedEntityData.defineId(GargantuaEntity.class, EntityDataSerializers.INT);
    /**
     * Disc axis components, synched so renderers and the camera use the server's axis.
     */
    private static final EntityDataAccessor<Float> DATA_AXIS_X =
            SynchedEntityData.defineId(GargantuaEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_AXIS_Y =
            SynchedEntityData.defineId(GargantuaEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_AXIS_Z =
            SynchedEntityData.defineId(GargantuaEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Spell power, used to compute the final blast damage.
     */
    private static final EntityDataAccessor<Float> DATA_POWER =
            SynchedEntityData.defineId(GargantuaEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Server lookup key for the caster. It is saved, unlike the network id, which does not survive
     * a reload.
     */
    private UUID casterUuid;
    /**
     * True once finalBlast has run.
     */
    private boolean blastResolved = false;
    /**
     * Total blocks torn so far, compared against maxDebrisBlocks; it is saved, so the cap holds
     * across reloads.
     */
    private int tornCount = 0;
    // Server only, not saved: original states of torn blocks, and the debris still flying.
    private final Map<BlockPos, BlockState> tornBlocks = new LinkedHashMap<>();
    private final List<FallingBlockEntity> debris = new ArrayList<>();
    /**
     * Client-side latch, so the cutscene is started at most once per entity instance.
     */
    private transient boolean singularityPlayed = false;

    public GargantuaEntity(EntityType<?> type, Level level) {
        super(type, level);
        // noPhysics skips collisions; noCulling keeps the entity rendered even when its small box
        // is off screen.
        this.noPhysics = true;
        this.noCulling = true;
    }

    /**
     * Server-side constructor; a null caster leaves both caster fields at their defaults.
     */
    public GargantuaEntity(Level level, LivingEntity caster, Vec3 centre, Vec3 spinAxis, float power) {
        this(ModCinematicEntities.GARGANTUA.get(), level);
        if (caster != null) {
            this.casterUuid = caster.getUUID();
            this.entityData.set(DATA_CASTER_ID, caster.getId());
        }
        this.setPos(centre.x, centre.y, centre.z);
        // Stored as a unit vector, so spinAxis() returns a normal without renormalising.
        Vec3 axis = spinAxis.normalize();
        this.entityData.set(DATA_AXIS_X, (float) axis.x);
        this.entityData.set(DATA_AXIS_Y, (float) axis.y);
        this.entityData.set(DATA_AXIS_Z, (float) axis.z);
        this.entityData.set(DATA_POWER, power);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults are no caster, an axis straight up and power 100, the same fallbacks
        // readAdditionalSaveData uses.
        builder.define(DATA_CASTER_ID, -1);
        builder.define(DATA_AXIS_X, 0f);
        builder.define(DATA_AXIS_Y, 1f);
        builder.define(DATA_AXIS_Z, 0f);
        builder.define(DATA_POWER, 100f);
    }

    // ── Members the renderers, screen effects and camera read ──

    /** Age in ticks, interpolated. */
    public float getVisualAgeTicks(float partialTick) {
        // tickCount plus the frame fraction; for example, 59.5 halfway between ticks 59 and 60.
        return tickCount + partialTick;
    }

    public int getBlastTick() {
        return BLAST_TICK;
    }

    public boolean isBlasting(float partialTick) {
        return getVisualAgeTicks(partialTick) >= BLAST_TICK;
    }

    /** Opening 0..1: smoothstep over OPEN_TICKS, 1 while holding, back to 0 over COLLAPSE_TICKS after the blast. */
    public float opened(float partialTick) {
        float age = getVisualAgeTicks(partialTick);
        if (age >= BLAST_TICK) {
            // Linear close: 0.5 at age 185, and 0 from 190 on.
            return Mth.clamp(1f - (age - BLAST_TICK) / COLLAPSE_TICKS, 0f, 1f);
        }
        float t = Mth.clamp(age / OPEN_TICKS, 0f, 1f);
        // Smoothstep open: 0.5 at age 30, and 1 from 60 until the blast.
        return t * t * (3f - 2f * t);
    }

    /** Glow 0..1: rises with the opening, fades over FADE_TICKS after the blast. */
    public float brightness(float partialTick) {
        float age = getVisualAgeTicks(partialTick);
        if (age >= BLAST_TICK) {
            // Linear fade: 0.5 at age 190, and 0 from 200 on.
            return Mth.clamp(1f - (age - BLAST_TICK) / FADE_TICKS, 0f, 1f);
        }
        // A linear rise, unlike opened(): both are 0.5 at age 30, but at age 15 this gives 0.25
        // against 0.15625.
        return Mth.clamp(age / OPEN_TICKS, 0f, 1f);
    }

    /** Event horizon radius in blocks; the renderers scale it by opened(). */
    public float gravitationalRadius(float partialTick) {
        // A constant; partialTick is not used.
        return HOLE_RADIUS;
    }

    /** World position of the hole's centre, interpolated. */
    public Vec3 centre(float partialTick) {
        // Lerps between the previous and current tick positions for smooth drawing.
        return new Vec3(
                Mth.lerp(partialTick, xOld, getX()),
                Mth.lerp(partialTick, yOld, getY()),
                Mth.lerp(partialTick, zOld, getZ()));
    }

    /** Unit normal of the accretion disc. */
    public Vec3 spinAxis() {
        // Read from synched data, so this is the normalised axis set at construction or loaded
        // from save.
        return new Vec3(entityData.get(DATA_AXIS_X), entityData.get(DATA_AXIS_Y), entityData.get(DATA_AXIS_Z));
    }

    public float getPower() {
        return entityData.get(DATA_POWER);
    }

    public LivingEntity getCaster() {
        // The server looks up the saved UUID first. Otherwise, and always on clients, the synched
        // network id is used, giving null when that entity is not loaded or not living.
        if (casterUuid != null && level() instanceof ServerLevel sl && sl.getEntity(casterUuid) instanceof LivingEntity le) {
            return le;
        }
        int id = entityData.get(DATA_CASTER_ID);
        return id >= 0 && level().getEntity(id) instanceof LivingEntity le ? le : null;
    }

    /**
     * Pull acceleration in blocks per tick² at a distance from the centre: pullStrength at the
     * centre, falling linearly to zero at pullRadius and beyond.
     */
    public static double pullAcceleration(double distance) {
        // For example, with a pullRadius of 32, a target 8 blocks away gets 0.75 times
        // pullStrength.
        double radius = ZoltraakCinematicConfig.getPullRadius();
        if (distance >= radius) {
            return 0.0;
        }
        return ZoltraakCinematicConfig.getPullStrength() * (1.0 - distance / radius);
    }

    // ── Timeline ──

    @Override
    public void tick() {
        super.tick();
        // Clients only start the camera; all world effects run on the server below.
        if (level().isClientSide) {
            // The local caster's client plays the singularity camera once.
            if (!singularityPlayed) {
                LivingEntity caster = getCaster();
                // If the caster is not yet loaded on this client, the attempt repeats next tick.
                // Once the caster is found the latch is set, whether or not this client plays the
                // cutscene.
                if (caster != null) {
                    singularityPlayed = true;
                    ClientSide.playSingularity(caster, this);
                }
            }
            return;
        }
        if (!(level() instanceof ServerLevel sl)) {
            return;
        }
        LivingEntity caster = getCaster();
        // Uses the current tick position, not an interpolated one.
        Vec3 centre = position();
        // Ticks 0 to 179 pull, damage and tear; the blast resolves on the first tick at or after
        // 180.
        if (tickCount < BLAST_TICK) {
            pullAndTidal(sl, centre, caster);
            if (mayTearBlocks(sl)) {
                tearBlocks(sl, centre);
            }
            moveDebris(centre);
        } else if (!blastResolved) {
            // Set first, so the blast fires once; it is saved, so a reload does not repeat it.
            blastResolved = true;
            finalBlast(sl, centre, caster);
        }
        // Discarded at tick 280, which goes through remove() and its cleanup.
        if (tickCount >= LIFETIME_TICKS) {
            discard();
        }
    }

    @Override
    public void remove(RemovalReason reason) {
        // Leftover debris goes with the hole; torn blocks come back only when configured.
        if (!level().isClientSide) {
            for (FallingBlockEntity block : debris) {
                block.discard();
            }
            debris.clear();
            if (ZoltraakCinematicConfig.isReconstructBlocksEnabled()) {
                for (Map.Entry<BlockPos, BlockState> entry : tornBlocks.entrySet()) {
                    // A position is restored only while it is still air, so blocks placed there
                    // since are kept. After a reload the map is empty and nothing is restored.
                    if (level().getBlockState(entry.getKey()).isAir()) {
                        level().setBlock(entry.getKey(), entry.getValue(), 3);
                    }
                }
            }
            tornBlocks.clear();
        }
        super.remove(reason);
    }

    /** Living things the hole acts on: not the caster, not creative or spectator players. */
    private static boolean isAffected(LivingEntity target, LivingEntity caster) {
        // Dead targets and the caster are excluded.
        if (!target.isAlive() || target == caster) return false;
        return !(target instanceof Player p && (p.isCreative() || p.isSpectator()));
    }

    private void pullAndTidal(ServerLevel sl, Vec3 centre, LivingEntity caster) {
        double radius = ZoltraakCinematicConfig.getPullRadius();
        // Uses the tick-based opening, so pull and tidal damage both ramp up during the first
        // OPEN_TICKS.
        float open = opened(0f);
        // Every 8th tick. At tick 0 the opening is 0, so the first damage falls on tick 8.
        boolean tidalTick = tickCount % TIDAL_INTERVAL_TICKS == 0;
        DamageSource source = sl.damageSources().indirectMagic(this, caster);
        // The cube only limits the search; pull and tidal damage each apply their own distance
        // test below.
        AABB box = new AABB(centre, centre).inflate(radius);
        for (LivingEntity target : sl.getEntitiesOfClass(LivingEntity.class, box, e -> isAffected(e, caster))) {
            // Measured to the centre of the target's box.
            Vec3 toCentre = centre.subtract(target.getBoundingBox().getCenter());
            double dist = toCentre.length();
            double accel = pullAcceleration(dist) * open;
            // Targets within 0.05 of the centre are not pushed, which also keeps the division
            // below away from zero.
            if (accel > 0.0 && dist > 0.05) {
                // toCentre scaled by accel over its length is a vector of length accel pointing at
                // the centre. It is added to the target's velocity each tick.
                target.setDeltaMovement(target.getDeltaMovement().add(toCentre.scale(accel / dist)));
                // Sends the new velocity to the client, as knockback does.
                target.hurtMarked = true;
            }
            if (tidalTick && open > 0f && dist <= TIDAL_RADIUS) {
                // A fraction of max health: with a tidalDamage of 0.05, a 20-health target takes
                // 1.0 per hit.
                float damage = (float) (ZoltraakCinematicConfig.getTidalDamage() * target.getMaxHealth());
                ZoltraakDamage.apply(target, damage, source, true);
            }
        }
    }

    private boolean mayTearBlocks(ServerLevel sl) {
        // Tearing needs the config switch, room under the cap, and the mobGriefing rule when the
        // config respects it.
        if (!ZoltraakCinematicConfig.isTearBlocksEnabled()) return false;
        if (tornCount >= ZoltraakCinematicConfig.getMaxDebrisBlocks()) return false;
        return !ZoltraakCinematicConfig.isRespectMobGriefing()
                || sl.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
    }

    /** Lifts up to TEAR_PER_TICK random surface blocks below the hole into debris. */
    private void tearBlocks(ServerLevel sl, Vec3 centre) {
        int max = ZoltraakCinematicConfig.getMaxDebrisBlocks();
        // Up to three picks per tick; a pick that is skipped still uses up one of the three.
        for (int i = 0; i < TEAR_PER_TICK && tornCount < max; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // The square root spreads picks evenly over the disc.
            double r = Math.sqrt(random.nextDouble()) * TEAR_RADIUS;
            int x = Mth.floor(centre.x + Math.cos(angle) * r);
            int z = Mth.floor(centre.z + Math.sin(angle) * r);
            // The motion-blocking height minus one is the topmost block of that column that blocks
            // motion or holds fluid.
            BlockPos pos = new BlockPos(x, sl.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1, z);
            // Skips picks at or below the world floor, and any that are not below the hole's
            // centre height.
            if (pos.getY() <= sl.getMinBuildHeight() || pos.getY() >= centre.y) continue;
            BlockState state = sl.getBlockState(pos);
            // Same limits as the Explosion crater: no block entities, fluids or unbreakable blocks.
            if (state.isAir() || state.hasBlockEntity() || !state.getFluidState().isEmpty()) continue;
            // A negative destroy speed marks unbreakable blocks; blocks with a resistance of 900
            // or more are also left in place.
            if (state.getDestroySpeed(sl, pos) < 0.0F || state.getBlock().getExplosionResistance() >= 900.0F) continue;
            // putIfAbsent keeps the first recorded state if the same position is torn twice.
            tornBlocks.putIfAbsent(pos, state);
            // Counted per tear, repeats included, so the cap bounds the total number torn.
            tornCount++;
            // fall() replaces the block in the world and spawns a falling entity carrying its
            // state.
            FallingBlockEntity block = FallingBlockEntity.fall(sl, pos, state);
            // Debris flies on its own course, never lands and drops nothing.
            block.setNoGravity(true);
            // dropItem false stops it leaving an item if it breaks.
            block.dropItem = false;
            debris.add(block);
        }
    }

    /** Steers debris toward the centre; debris that reaches the event horizon is swallowed. */
    private void moveDebris(Vec3 centre) {
        // Entries are removed when the debris is already gone or has been swallowed; the rest are
        // steered.
        debris.removeIf(block -> {
            if (block.isRemoved()) return true;
            Vec3 toCentre = centre.subtract(block.position());
            double dist = toCentre.length();
            // Within HOLE_RADIUS (6 blocks) the debris is discarded, so the distance used in the
            // division below is always above 6.
            if (dist <= HOLE_RADIUS) {
                block.discard();
                return true;
            }
            // The velocity is set, not added: a constant 0.6 blocks per tick straight at the
            // centre.
            block.setDeltaMovement(toCentre.scale(DEBRIS_SPEED / dist));
            // Marks the velocity change so it is synced to clients.
            block.hurtMarked = true;
            return false;
        });
    }

    private void finalBlast(ServerLevel sl, Vec3 centre, LivingEntity caster) {
        // Played to everyone nearby, at volume 4.2 and pitch 0.5.
        sl.playSound(null, centre.x, centre.y, centre.z,
                ModCinematicSounds.SINGULARITY_EXPLODE.get(), SoundSource.PLAYERS, 4.2f, 0.5f);
        // Any debris still flying disappears at the blast instead of being swallowed.
        for (FallingBlockEntity block : debris) {
            block.discard();
        }
        debris.clear();
        double radius = ZoltraakCinematicConfig.getBlastRadius();
        float damage = GargantuaSpell.computeBlastDamage(getPower());
        // With no caster, the entity itself is credited as the attacker.
        DamageSource source = ExplosionDamage.source(sl, this, caster != null ? caster : this);
        AABB box = new AABB(centre, centre).inflate(radius);
        for (LivingEntity target : sl.getEntitiesOfClass(LivingEntity.class, box, e -> isAffected(e, caster))) {
            // Distance is taken to the nearest point of the target's box. This trims the cubic
            // search to a sphere that still catches a large target whose edge reaches into it.
            if (Math.sqrt(target.getBoundingBox().distanceToSqr(centre)) > radius) continue;
            ZoltraakDamage.apply(target, damage, source, ModCinematicSpells.GARGANTUA.get().getSchoolType(), true);
        }
    }

    // ── Save data ──

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Missing keys read as false, 0 or 0f; AY and Power get explicit defaults, so an empty tag
        // gives an upward axis and power 100.
        if (tag.hasUUID("CasterUuid")) {
            this.casterUuid = tag.getUUID("CasterUuid");
        }
        this.blastResolved = tag.getBoolean("BlastResolved");
        this.tornCount = tag.getInt("Torn");
        this.entityData.set(DATA_AXIS_X, tag.getFloat("AX"));
        this.entityData.set(DATA_AXIS_Y, tag.contains("AY") ? tag.getFloat("AY") : 1f);
        this.entityData.set(DATA_AXIS_Z, tag.getFloat("AZ"));
        this.entityData.set(DATA_POWER, tag.contains("Power") ? tag.getFloat("Power") : 100f);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.casterUuid != null) {
            tag.putUUID("CasterUuid", this.casterUuid);
        }
        tag.putBoolean("BlastResolved", this.blastResolved);
        tag.putInt("Torn", this.tornCount);
        tag.putFloat("AX", this.entityData.get(DATA_AXIS_X));
        tag.putFloat("AY", this.entityData.get(DATA_AXIS_Y));
        tag.putFloat("AZ", this.entityData.get(DATA_AXIS_Z));
        tag.putFloat("Power", this.entityData.get(DATA_POWER));
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Rendered at any distance.
        return true;
    }

    /** Client-only calls, loaded only when a client level runs them. */
    private static final class ClientSide {
        static void playSingularity(LivingEntity caster, GargantuaEntity gargantua) {
            // Only the caster's own client, with the cutscene camera enabled, plays it.
            if (Minecraft.getInstance().player == caster && ZoltraakCinematicClientConfig.isCutsceneCameraEnabled()) {
                GargantuaCutscenes.playSingularity(caster, gargantua);
            }
        }
    }
}
