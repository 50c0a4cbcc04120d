/*
 * Runs the Qual boss fight on the server and publishes its state to the client through synced
 * entity data. On its first server tick Qual sizes its health to the players nearby. Each tick it
 * then counts down the teleport flash, ages the casting state, publishes its phase, and either
 * plays out its sealing or starts it once no player is near. FightGoal runs a step machine through
 * the casting states: idle, an optional teleport, a cataclysmic charge in phase 4, the spell, the
 * barrage volleys and a rest. The goal and the helper methods it calls share stepTicks and
 * volleysLeft.
 */
package com.raldetor.zoltraakcinematic.entity.boss;

import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicConfig;
import com.raldetor.zoltraakcinematic.entity.ZoltraakBarrageProjectileEntity;
import com.raldetor.zoltraakcinematic.registry.ModCinematicSpells;

import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;

import java.util.EnumSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Qual, the boss: it fights the nearest player with Corrupted Zoltraak and barrage volleys of
 * homing bolts from an array of 24 circles behind it, then rests. Its phase follows its health;
 * with no player within resetDistance it returns into its sealing stone and despawns.
 * Casting state, phase, teleport flash and sealing are synced for QualBossRenderer,
 * ZoltraakBarrageArrayRenderer and QualSealingStoneRenderer.
 */
public class QualBossEntity extends AbstractSpellCastingMob {

    /**
     * Values stored in DATA_CASTING_STATE; FightGoal's switch moves IDLE to CATACLYSMIC (phase 4
     * only) or SPELL, then to BARRAGE and back to IDLE, and any other value resets to IDLE.
     */
    public static final int CASTING_IDLE = 0;
    public static final int CASTING_SPELL = 1;
    public static final int CASTING_BARRAGE = 2;
    public static final int CASTING_CATACLYSMIC = 3;
    /** The teleport flash counts down from this many ticks (QualBossRenderer draws 12). */
    public static final int TELEPORT_FLASH_TICKS = 12;
    /** From this phase on Qual charges before casting, and the spell may fire the great beam. */
    public static final int CATACLYSMIC_PHASE = 4;
    /**
     * Ticks between the start of the charge and castZoltraak; beginAttack loads them into
     * stepTicks.
     */
    public static final int CATACLYSMIC_CHARGE_TICKS = 40;
    /** Level Qual casts Corrupted Zoltraak at. */
    public static final int SPELL_LEVEL = 1;
    /** Ticks the casting state stays on after the cast: the beam fires 14 in. */
    public static final int CAST_TICKS = 20;
    /** The barrage array: 24 circles, fired in 4 volleys of 6 spread around the ring. */
    public static final int ARRAY_CIRCLES = 24;
    /**
     * fireVolley steps through the ring by this count, so each volley takes every fourth circle:
     * volley 0 uses circles 0, 4, 8, 12, 16 and 20.
     */
    public static final int VOLLEYS_PER_BARRAGE = 4;
    /**
     * Ring radius in blocks; the hub sits ARRAY_HEIGHT above Qual's feet and ARRAY_BACK behind it
     * along its facing.
     */
    public static final double ARRAY_RADIUS = 2.5;
    public static final double ARRAY_HEIGHT = 1.5;
    public static final double ARRAY_BACK = 0.8;
    /** Qual teleports when its target is further than this, landing this far from it. */
    public static final double TELEPORT_TRIGGER_DISTANCE = 24.0;
    /**
     * Measured horizontally from the target, on the side Qual came from.
     */
    public static final double TELEPORT_LANDING_DISTANCE = 10.0;
    /** Ticks the sealing-stone runes play before Qual is gone. */
    public static final int SEALING_TICKS = 40;
    public static final double FOLLOW_RANGE = 64.0;

    /**
     * Changed only through setCastingState, which also zeroes DATA_STATE_TICKS.
     */
    private static final EntityDataAccessor<Integer> DATA_CASTING_STATE =
            SynchedEntityData.defineId(QualBossEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_STATE_TICKS =
            SynchedEntityData.defineId(QualBossEntity.class, EntityDataSerializers.INT);
    /**
     * Written by the server every tick; only the client reads it back.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.defineId(QualBossEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_TELEPORT_FLASH =
            SynchedEntityData.defineId(QualBossEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_SEALING =
            SynchedEntityData.defineId(QualBossEntity.class, EntityDataSerializers.INT);

    // Server only: the fight's step timer and the volleys left in the barrage.
    private int stepTicks;
    /**
     * Set to 4 when the spell step ends; the volley fired is VOLLEYS_PER_BARRAGE - volleysLeft, so
     * volleys 0 to 3 go out in order.
     */
    private int volleysLeft;
    /**
     * Saved to NBT so a reloaded Qual keeps its scaled health instead of being resized and healed
     * back to full.
     */
    private boolean healthScaled;

    public QualBossEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /** Defaults from the qual_boss config; the loaded config is applied when Qual appears. */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, ZoltraakCinematicConfig.getQualBaseHealth())
                .add(Attributes.ARMOR, ZoltraakCinematicConfig.getQualArmor())
                .add(Attributes.ARMOR_TOUGHNESS, ZoltraakCinematicConfig.getQualArmorToughness())
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_CASTING_STATE, CASTING_IDLE);
        builder.define(DATA_STATE_TICKS, 0);
        // Phase 1 matches a freshly spawned Qual at full health.
        builder.define(DATA_PHASE, 1);
        builder.define(DATA_TELEPORT_FLASH, 0);
        builder.define(DATA_SEALING, 0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FightGoal());
        // Targets the nearest player; the false argument means it needs no line of sight to pick
        // one.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    // --- Synced state ---

    public int getCastingState() {
        return this.entityData.get(DATA_CASTING_STATE);
    }

    /** Ticks since the casting state last changed. */
    public int getCastingStateTicks() {
        return this.entityData.get(DATA_STATE_TICKS);
    }

    public boolean isCataclysmicCharging() {
        return getCastingState() == CASTING_CATACLYSMIC;
    }

    public int getTeleportFlashTicks() {
        return this.entityData.get(DATA_TELEPORT_FLASH);
    }

    /** Ticks left until Qual is back in its sealing stone, or 0 while it is out. */
    public int getSealingTicks() {
        return this.entityData.get(DATA_SEALING);
    }

    /** 1 above 75% health, 2 above 50%, 3 above 25%, else 4; the client reads the synced value. */
    public int getPhase() {
        if (level().isClientSide) {
            return this.entityData.get(DATA_PHASE);
        }
        return phaseFor(getHealth() / getMaxHealth());
    }

    public static int phaseFor(float healthFraction) {
        // Works out 4 - ceil(fraction × 4) + 1 and clamps it to 1..4. Examples: 0.8 gives
        // ceil(3.2) = 4 and phase 1, 0.5 gives ceil(2.0) = 2 and phase 3, 0.2 gives ceil(0.8) = 1
        // and phase 4, and 0 gives 5, which is clamped to 4.
        return Mth.clamp(CATACLYSMIC_PHASE - (int) Math.ceil(healthFraction * CATACLYSMIC_PHASE) + 1, 1, CATACLYSMIC_PHASE);
    }

    /**
     * World centre of barrage circle i: a ring around a point behind Qual's back, facing where
     * Qual faces. The bolts start here and ZoltraakBarrageArrayRenderer draws the circles here.
     */
    public Vec3 getArrayCircleCenter(int i, float partialTick) {
        Vec3 facing = getArrayFacing(partialTick);
        // side is facing turned 90° about the vertical, so the ring stands in the vertical plane
        // across Qual's facing.
        Vec3 side = new Vec3(-facing.z, 0.0, facing.x);
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        // Circle 0 lies ARRAY_RADIUS to the side of the hub at hub height, and circle 6 (a quarter
        // turn) lies ARRAY_RADIUS straight above the hub.
        double angle = Math.PI * 2.0 * i / ARRAY_CIRCLES;
        Vec3 hub = getPosition(partialTick).add(0.0, ARRAY_HEIGHT, 0.0).subtract(facing.scale(ARRAY_BACK));
        return hub.add(side.scale(Math.cos(angle) * ARRAY_RADIUS)).add(up.scale(Math.sin(angle) * ARRAY_RADIUS));
    }

    /** Flat unit vector of Qual's facing. */
    public Vec3 getArrayFacing(float partialTick) {
        double yaw = Math.toRadians(getViewYRot(partialTick));
        // Follows Minecraft's yaw convention: yaw 0 gives (0, 0, 1), and yaw 90 gives (-1, 0, 0).
        return new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
    }

    // --- Server logic ---

    @Override
    public void tick() {
        if (!level().isClientSide) {
            if (!healthScaled) {
                // Done here rather than in the constructor, because it needs the level's players
                // to be present.
                scaleHealth();
            }
            // Counted down before the fight runs, so a teleport this tick shows the full flash.
            int flash = getTeleportFlashTicks();
            if (flash > 0) {
                this.entityData.set(DATA_TELEPORT_FLASH, flash - 1);
            }
            // Set before super.tick runs the goals, so a state change made this tick leaves the
            // counter at 0 and the next tick shows 1.
            this.entityData.set(DATA_STATE_TICKS, getCastingStateTicks() + 1);
        }
        // The vanilla mob AI step inside super.tick runs FightGoal and the target goal.
        super.tick();
        // The entity may already be gone, for example if it was discarded during super.tick.
        if (level().isClientSide || isRemoved()) {
            return;
        }
        this.entityData.set(DATA_PHASE, getPhase());

        int sealing = getSealingTicks();
        if (sealing > 0) {
            // The counter starts at SEALING_TICKS and loses 1 per tick, so discard runs exactly 40
            // ticks after sealing began; while it is above 0, FightGoal.canUse is false.
            if (sealing == 1) {
                discard();
            } else {
                this.entityData.set(DATA_SEALING, sealing - 1);
            }
        } else if (!isAlive()) {
            // Clears any casting pose while Qual is dying.
            setCastingState(CASTING_IDLE);
        } else if (!playerWithin(ZoltraakCinematicConfig.getQualResetDistance())) {
            // Nobody left to fight: back into the sealing stone.
            setTarget(null);
            setCastingState(CASTING_IDLE);
            // Once sealing is above 0 this branch no longer runs, so a player who comes back
            // cannot stop the sealing.
            this.entityData.set(DATA_SEALING, SEALING_TICKS);
        }
    }

    /** Max health baseHealth + healthPerPlayer per player within resetDistance; armor from the config. */
    private void scaleHealth() {
        // Set first so that scaling happens only once per entity.
        healthScaled = true;
        int players = 0;
        double reset = ZoltraakCinematicConfig.getQualResetDistance();
        for (Player player : level().players()) {
            // Spectators are not counted, and squared distances are compared to avoid a square
            // root. For example, with a base of 200 and 50 per player, three counted players give
            // a max health of 350.
            if (!player.isSpectator() && distanceToSqr(player) <= reset * reset) players++;
        }
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(ZoltraakCinematicConfig.getQualBaseHealth()
                + ZoltraakCinematicConfig.getQualHealthPerPlayer() * players);
        getAttribute(Attributes.ARMOR).setBaseValue(ZoltraakCinematicConfig.getQualArmor());
        getAttribute(Attributes.ARMOR_TOUGHNESS).setBaseValue(ZoltraakCinematicConfig.getQualArmorToughness());
        // Raising max health does not raise current health, so Qual is healed to the new maximum.
        setHealth(getMaxHealth());
    }

    /**
     * Uses the same spectator filter and squared-distance test as scaleHealth.
     */
    private boolean playerWithin(double distance) {
        for (Player player : level().players()) {
            if (!player.isSpectator() && distanceToSqr(player) <= distance * distance) return true;
        }
        return false;
    }

    private void setCastingState(int state) {
        // Setting the same state again leaves DATA_STATE_TICKS running, so the renderers'
        // animation clock does not restart.
        if (state != getCastingState()) {
            this.entityData.set(DATA_CASTING_STATE, state);
            this.entityData.set(DATA_STATE_TICKS, 0);
        }
    }

    /** Starts an attack: teleport to a far target, then charge (phase 4+) or cast. */
    private void beginAttack(LivingEntity target) {
        // Full 3D distance; the teleport comes before the cast so the spell is aimed from the new
        // position.
        if (distanceTo(target) > TELEPORT_TRIGGER_DISTANCE) {
            teleportNear(target);
        }
        if (getPhase() >= CATACLYSMIC_PHASE) {
            // When the 40 ticks run out, FightGoal sees CASTING_CATACLYSMIC and calls
            // castZoltraak.
            setCastingState(CASTING_CATACLYSMIC);
            stepTicks = CATACLYSMIC_CHARGE_TICKS;
        } else {
            castZoltraak(target);
        }
    }

    private void teleportNear(LivingEntity target) {
        Vec3 away = position().subtract(target.position());
        away = new Vec3(away.x, 0.0, away.z);
        // If Qual stands straight above or below the target, the flattened vector is near zero and
        // +Z is used. Example: Qual at x 30 and the target at x 0 gives away (1, 0, 0) and a
        // landing spot at x 10.
        away = away.lengthSqr() < 1.0E-6 ? new Vec3(0.0, 0.0, 1.0) : away.normalize();
        Vec3 spot = target.position().add(away.scale(TELEPORT_LANDING_DISTANCE));
        // Lands on the top motion-blocking block of that column, so Qual is placed on the surface
        // whatever its height was before.
        int y = level().getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(spot.x), Mth.floor(spot.z));
        teleportTo(spot.x, y, spot.z);
        // Set after this tick's countdown has already run, so the client first sees the full 12.
        this.entityData.set(DATA_TELEPORT_FLASH, TELEPORT_FLASH_TICKS);
    }

    private void castZoltraak(LivingEntity target) {
        // A turn limit of 360 snaps Qual to face the target at once, so the cast is aimed at it.
        lookAt(target, 360.0F, 360.0F);
        initiateCastSpell(ModCinematicSpells.CORRUPTED_ZOLTRAAK.get(), SPELL_LEVEL);
        setCastingState(CASTING_SPELL);
        // The barrage starts once these 20 ticks have passed.
        stepTicks = CAST_TICKS;
    }

    /** Fires volley v: the circles v, v + 4, v + 8, ... of the array, homing on the target. */
    private void fireVolley(LivingEntity target, int volley) {
        // Unlike getArrayCircleCenter's hub, this one has no ARRAY_BACK offset, so each outward
        // vector also leans backward from Qual.
        Vec3 hub = position().add(0.0, ARRAY_HEIGHT, 0.0);
        for (int i = volley; i < ARRAY_CIRCLES; i += VOLLEYS_PER_BARRAGE) {
            Vec3 start = getArrayCircleCenter(i, 1.0F);
            // Each bolt leaves its circle outward and ahead, then homes in.
            Vec3 outward = start.subtract(hub).normalize();
            Vec3 toTarget = target.getBoundingBox().getCenter().subtract(start).normalize();
            ZoltraakBarrageProjectileEntity bolt = new ZoltraakBarrageProjectileEntity(level(), this, target);
            bolt.setPos(start.x, start.y, start.z);
            // Adding half the outward vector tilts each bolt away from the ring before it homes in
            // on the target.
            bolt.launch(toTarget.add(outward.scale(0.5)));
            level().addFreshEntity(bolt);
        }
    }

    private void rest() {
        int min = ZoltraakCinematicConfig.getQualRestMinTicks();
        // Clamping max to at least min keeps nextInt's bound at 1 or more. Example: min 40 and max
        // 80 give a rest of 40 to 80 ticks inclusive, and a configured max below min always gives
        // min.
        int max = Math.max(min, ZoltraakCinematicConfig.getQualRestMaxTicks());
        setCastingState(CASTING_IDLE);
        stepTicks = min + getRandom().nextInt(max - min + 1);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("HealthScaled", healthScaled);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // The scaled attributes themselves are saved with the entity's attributes.
        this.healthScaled = tag.getBoolean("HealthScaled");
    }

    /**
     * The fight while Qual has a target: cast (after a cataclysmic charge in phase 4+), a barrage
     * of volleys every fireIntervalTicks, then a rest of restMinTicks..restMaxTicks.
     */
    private final class FightGoal extends Goal {
        FightGoal() {
            // Claims the move and look controls, so any other goal needing them cannot run
            // alongside this one.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = getTarget();
            // Returns false while sealing, which stops the goal and leaves Qual idle.
            return target != null && target.isAlive() && getSealingTicks() == 0;
        }

        @Override
        public void start() {
            setCastingState(CASTING_IDLE);
            // Starting from 0 makes the first tick of the goal begin an attack at once.
            stepTicks = 0;
        }

        @Override
        public void stop() {
            setCastingState(CASTING_IDLE);
        }

        @Override
        public void tick() {
            LivingEntity target = getTarget();
            // The turn is limited to 30 degrees per tick. The target is not null here, because the
            // goal runs only while canUse holds.
            lookAt(target, 30.0F, 30.0F);
            // A step of n ticks ends n ticks after it was set.
            if (stepTicks > 0 && --stepTicks > 0) {
                return;
            }
            switch (getCastingState()) {
                case CASTING_IDLE -> beginAttack(target);
                case CASTING_CATACLYSMIC -> castZoltraak(target);
                case CASTING_SPELL -> {
                    setCastingState(CASTING_BARRAGE);
                    // stepTicks is 0 here, so the next tick fires volley 0 straight away.
                    volleysLeft = VOLLEYS_PER_BARRAGE;
                }
                case CASTING_BARRAGE -> {
                    if (volleysLeft > 0) {
                        fireVolley(target, VOLLEYS_PER_BARRAGE - volleysLeft);
                        volleysLeft--;
                        // After the last volley this interval still runs before rest is called; an
                        // interval of 0 or less fires the next volley on the very next tick.
                        stepTicks = ZoltraakCinematicConfig.getBarrageFireInterval();
                    } else {
                        rest();
                    }
                }
                default -> setCastingState(CASTING_IDLE);
            }
        }
    }
}
