/*
 * Declares the mod's tunable settings for the black hole, flight, beam, barrage, barrier, boss,
 * item and explosion features as one NeoForge ModConfigSpec, built once in a static initializer.
 * Each setting is a ConfigValue handle created through a single Builder and grouped under a named
 * section by push and pop, with a default and, for numbers, a min and a max. Callers read settings
 * through static getters. These return the handle's current value once SPEC reports it is loaded,
 * and otherwise a literal fallback. Every fallback literal equals the default given to the
 * builder, so a setting reads the same before and after loading until a user edits it.
 */
package com.raldetor.zoltraakcinematic.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Holds only static state. The handles are created once when the class is initialized and are
 * shared by every caller, so nothing here needs an instance.
 */
public class ZoltraakCinematicConfig {
    /**
     * Assigned as the last step of the static block, after every handle below has been defined on
     * the builder, so the built spec contains all of them. Each getter checks its isLoaded state
     * before it reads a handle.
     */
    public static final ModConfigSpec SPEC;

    // --- Gargantua Black Hole ---
    public static final ModConfigSpec.DoubleValue PULL_RADIUS;
    /**
     * This is an acceleration, not a distance. Its range of 0.01 to 2.0 excludes zero, so this
     * value alone cannot switch the pull off.
     */
    public static final ModConfigSpec.DoubleValue PULL_STRENGTH;
    /**
     * Stored as a fraction of the target's max health rather than as hit points, within 0.01 to
     * 1.00. By that description, the default 0.08 on a 20-health target amounts to 1.6 per
     * interval.
     */
    public static final ModConfigSpec.DoubleValue TIDAL_DAMAGE;
    public static final ModConfigSpec.DoubleValue BLAST_DAMAGE;
    public static final ModConfigSpec.DoubleValue BLAST_RADIUS;
    public static final ModConfigSpec.BooleanValue RECONSTRUCT_BLOCKS;
    public static final ModConfigSpec.BooleanValue TEAR_BLOCKS;
    /**
     * An int cap with a range of 0 to 1000. Zero is an accepted value, and it is a separate
     * setting from the TEAR_BLOCKS flag.
     */
    public static final ModConfigSpec.IntValue MAX_DEBRIS_BLOCKS;
    public static final ModConfigSpec.BooleanValue RESPECT_MOB_GRIEFING;
    public static final ModConfigSpec.BooleanValue SET_NIGHT_TIME;
    /**
     * Held to 13000 to 23000 by its range, so any value the spec accepts lies in the dusk-to-night
     * span named in its description.
     */
    public static final ModConfigSpec.IntValue NIGHT_TIME_TICKS;

    // --- Flight Magic Scaling ---
    public static final ModConfigSpec.DoubleValue BASE_MANA_PER_SEC;
    public static final ModConfigSpec.DoubleValue MANA_SAVE_PER_LEVEL;
    public static final ModConfigSpec.BooleanValue SCALE_COST_WITH_MOTION;
    /**
     * The two curve exponents share a range of 1.0 to 3.0. The speed and height caps below have a
     * lower bound of 1.0 but separate upper limits of 20.0 and 30.0.
     */
    public static final ModConfigSpec.DoubleValue SPEED_COST_POWER;
    public static final ModConfigSpec.DoubleValue MAX_SPEED_SCALE;
    public static final ModConfigSpec.DoubleValue HEIGHT_COST_POWER;
    public static final ModConfigSpec.DoubleValue MAX_HEIGHT_SCALE;
    /**
     * Zero lies inside the range of 0 to 200, so the configuration can grant no Slow Falling at
     * all when mana runs out.
     */
    public static final ModConfigSpec.IntValue EMPTY_MANA_SAFE_TICKS;
    public static final ModConfigSpec.BooleanValue AUTO_FLY_IN_AIR;
    public static final ModConfigSpec.BooleanValue SHOW_FLIGHT_HUD;

    // --- Zoltraak Beams ---
    public static final ModConfigSpec.DoubleValue BEAM_RANGE;
    /**
     * GREAT_BEAM_RANGE has its own range of 32 to 512, checked separately from BEAM_RANGE. The
     * spec itself does not require the charged range to exceed the standard one.
     */
    public static final ModConfigSpec.DoubleValue GREAT_BEAM_RANGE;
    public static final ModConfigSpec.DoubleValue BEAM_DAMAGE_SCALE;
    public static final ModConfigSpec.BooleanValue BREAK_SHIELD_ON_HIT;
    public static final ModConfigSpec.DoubleValue BEAM_KNOCKBACK;
    /**
     * The range of 0 to 600 admits zero, which gives a Wither duration of no ticks.
     */
    public static final ModConfigSpec.IntValue BLACK_WITHER_TICKS;
    public static final ModConfigSpec.BooleanValue PROTECT_ALLIES;
    public static final ModConfigSpec.BooleanValue BEAM_BREAK_BLOCKS;
    /**
     * Its description says Great Zoltraak uses twice this value, so the default 1.25 corresponds
     * to 2.5 and the maximum 4.0 to 8.0.
     */
    public static final ModConfigSpec.DoubleValue BEAM_BREAK_RADIUS;

    // --- Rapid Barrage ---
    public static final ModConfigSpec.DoubleValue BARRAGE_HOMING;
    public static final ModConfigSpec.DoubleValue BARRAGE_SPEED;
    public static final ModConfigSpec.IntValue BARRAGE_LIFE_TICKS;
    public static final ModConfigSpec.IntValue BARRAGE_FIRE_INTERVAL;
    public static final ModConfigSpec.DoubleValue BARRAGE_DAMAGE_SCALE;
    public static final ModConfigSpec.DoubleValue BARRAGE_SPLASH_RADIUS;

    // --- Defense Barrier ---
    public static final ModConfigSpec.DoubleValue BARRIER_HP_SCALE;
    /**
     * The descriptions equate 240 ticks with 12.0 seconds, which is 20 ticks per second. The range
     * of 60 to 1200 ticks therefore spans 3 to 60 seconds.
     */
    public static final ModConfigSpec.IntValue BARRIER_DURATION_TICKS;
    public static final ModConfigSpec.BooleanValue BARRIER_BLOCK_ARROWS;
    public static final ModConfigSpec.BooleanValue BARRIER_BLOCK_MAGIC;

    // --- Qual Boss ---
    public static final ModConfigSpec.DoubleValue QUAL_BASE_HEALTH;
    public static final ModConfigSpec.DoubleValue QUAL_HEALTH_PER_PLAYER;
    public static final ModConfigSpec.DoubleValue QUAL_ARMOR;
    public static final ModConfigSpec.DoubleValue QUAL_ARMOR_TOUGHNESS;
    /**
     * The minimum (60 to 400) and maximum (80 to 600) are each range-checked on their own. The
     * spec therefore accepts a stored minimum above the stored maximum, for example 400 and 80.
     */
    public static final ModConfigSpec.IntValue QUAL_REST_MIN_TICKS;
    public static final ModConfigSpec.IntValue QUAL_REST_MAX_TICKS;
    public static final ModConfigSpec.DoubleValue QUAL_RESET_DISTANCE;

    // --- Staff & Items ---
    public static final ModConfigSpec.DoubleValue STAFF_CAST_SPEED_BONUS;
    public static final ModConfigSpec.DoubleValue STAFF_MANA_REGEN_BONUS;
    public static final ModConfigSpec.DoubleValue CHRONOS_WATCH_RADIUS;
    public static final ModConfigSpec.IntValue CHRONOS_WATCH_DURATION_TICKS;
    /**
     * Measured in seconds, unlike the tick-based duration above it.
     */
    public static final ModConfigSpec.IntValue CHRONOS_WATCH_COOLDOWN_SEC;

    // --- Explosion Magic ---
    public static final ModConfigSpec.DoubleValue EXPLOSION_DAMAGE_SCALE;
    public static final ModConfigSpec.DoubleValue EXPLOSION_RADIUS;
    public static final ModConfigSpec.BooleanValue EXPLOSION_BREAK_BLOCKS;
    public static final ModConfigSpec.DoubleValue EXPLOSION_CRATER_DEPTH;
    public static final ModConfigSpec.BooleanValue EXPLOSION_VOLCANIC_CRATER;
    public static final ModConfigSpec.BooleanValue EXPLOSION_CRATER_FIRE;
    public static final ModConfigSpec.BooleanValue EXPLOSION_DRAIN_MANA;
    public static final ModConfigSpec.BooleanValue EXPLOSION_EXHAUSTION_ENABLED;
    public static final ModConfigSpec.IntValue EXPLOSION_EXHAUSTION_TICKS;
    /**
     * The range of 40 to 240 ticks is 2 to 12 seconds at the 20 ticks per second that these
     * descriptions use.
     */
    public static final ModConfigSpec.IntValue EXPLOSION_CAST_TIME_TICKS;
    public static final ModConfigSpec.DoubleValue EXPLOSION_ANIMATION_SCALE;

    static {
        // One builder is used for every section. Push and pop move its current path, so the full
        // path of a key is its section name plus the key, for example gargantua.pullRadius.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // The comment attaches to the next entry the builder creates, which here is the section
        // itself. Each define below gets its own description in the same way.
        builder.comment("Gargantua Black Hole Settings").push("gargantua");
        // The arguments are key, default, min and max. The stored key is the string, not the field
        // name, so renaming the string means values already saved under the old key are no longer
        // read.
        PULL_RADIUS = builder.comment("Gravity pull radius in blocks.")
                .defineInRange("pullRadius", 100.0, 10.0, 300.0);
        PULL_STRENGTH = builder.comment("Gravity pull acceleration applied to nearby targets.")
                .defineInRange("pullStrength", 0.12, 0.01, 2.0);
        TIDAL_DAMAGE = builder.comment("Damage per 0.4s near the center (fraction of target Max HP).")
                .defineInRange("tidalDamage", 0.08, 0.01, 1.00);
        BLAST_DAMAGE = builder.comment("Final explosion base damage at the end of the spell.")
                .defineInRange("blastDamage", 800.0, 10.0, 10000.0);
        BLAST_RADIUS = builder.comment("Final explosion radius in blocks.")
                .defineInRange("blastRadius", 32.0, 5.0, 200.0);
        // define with a boolean default creates a plain flag with no range to check.
        RECONSTRUCT_BLOCKS = builder.comment("Restore torn blocks after the spell ends (disabled by default for server performance).")
                .define("reconstructBlocks", false);
        TEAR_BLOCKS = builder.comment("Pull surface blocks off the ground into swirling debris.")
                .define("tearBlocks", true);
        MAX_DEBRIS_BLOCKS = builder.comment("Max surface blocks torn into debris per cast to protect server TPS.")
                .defineInRange("maxDebrisBlocks", 180, 0, 1000);
        RESPECT_MOB_GRIEFING = builder.comment("Respect the vanilla mobGriefing gamerule.")
                .define("respectMobGriefing", true);
        SET_NIGHT_TIME = builder.comment("Switch world time to night when casting Gargantua.")
                .define("setNightTime", true);
        NIGHT_TIME_TICKS = builder.comment("Target night time in ticks when Gargantua is cast (13000 = dusk, 18000 = midnight).")
                .defineInRange("nightTimeTicks", 18000, 13000, 23000);
        // Each push is closed by a pop before the next section opens. Without this pop, the flight
        // section would be nested inside gargantua and its key paths would change.
        builder.pop();

        // These keys sit under the path flight, for example flight.baseManaPerSec.
        builder.comment("Flight Magic Settings").push("flight");
        BASE_MANA_PER_SEC = builder.comment("Base mana cost per second at Flight level 1.")
                .defineInRange("baseManaPerSec", 30.0, 5.0, 200.0);
        MANA_SAVE_PER_LEVEL = builder.comment("Mana saved per second for each extra spell level.")
                .defineInRange("manaSavePerLevel", 3.0, 0.0, 10.0);
        SCALE_COST_WITH_MOTION = builder.comment("Increase mana drain when flying fast or high above ground.")
                .define("scaleCostWithMotion", true);
        SPEED_COST_POWER = builder.comment("Curve exponent for extra mana drain at high flying speed.")
                .defineInRange("speedCostPower", 1.8, 1.0, 3.0);
        MAX_SPEED_SCALE = builder.comment("Maximum speed multiplier for mana drain.")
                .defineInRange("maxSpeedScale", 3.0, 1.0, 20.0);
        HEIGHT_COST_POWER = builder.comment("Curve exponent for extra mana drain when flying high above ground.")
                .defineInRange("heightCostPower", 1.7, 1.0, 3.0);
        MAX_HEIGHT_SCALE = builder.comment("Maximum altitude multiplier for mana drain.")
                .defineInRange("maxHeightScale", 4.0, 1.0, 30.0);
        EMPTY_MANA_SAFE_TICKS = builder.comment("Slow Falling ticks given if mana runs out midair (70 ticks = 3.5s).")
                .defineInRange("emptyManaSafeTicks", 70, 0, 200);
        AUTO_FLY_IN_AIR = builder.comment("Automatically start flying in midair while the Flight effect is active.")
                .define("autoFlyInAir", true);
        SHOW_FLIGHT_HUD = builder.comment("Show flight mana drain, altitude, and speed on the action bar.")
                .define("showFlightHud", true);
        builder.pop();

        // These keys sit under the path beams. BEAM_RANGE is stored as beams.beamRange, not under
        // a name taken from the field.
        builder.comment("Zoltraak Beam Settings").push("beams");
        BEAM_RANGE = builder.comment("Max range in blocks for standard and Corrupted Zoltraak.")
                .defineInRange("beamRange", 128.0, 16.0, 256.0);
        GREAT_BEAM_RANGE = builder.comment("Max range in blocks for charged Great Zoltraak.")
                .defineInRange("greatBeamRange", 192.0, 32.0, 512.0);
        BEAM_DAMAGE_SCALE = builder.comment("Global damage multiplier for Zoltraak beams.")
                .defineInRange("beamDamageScale", 1.0, 0.1, 10.0);
        BREAK_SHIELD_ON_HIT = builder.comment("Disable target shields when hit by a Zoltraak beam.")
                .define("breakShieldOnHit", true);
        BEAM_KNOCKBACK = builder.comment("Knockback strength applied to hit targets.")
                .defineInRange("beamKnockback", 1.5, 0.0, 5.0);
        BLACK_WITHER_TICKS = builder.comment("Wither duration in ticks applied by Corrupted Zoltraak (120 ticks = 6.0s).")
                .defineInRange("blackWitherTicks", 120, 0, 600);
        PROTECT_ALLIES = builder.comment("Prevent beams from hitting team members, allies, or tamed pets.")
                .define("protectAllies", true);
        BEAM_BREAK_BLOCKS = builder.comment("Allow beams to carve tunnels through blocks when mobGriefing is enabled.")
                .define("beamBreakBlocks", true);
        BEAM_BREAK_RADIUS = builder.comment("Tunnel radius in blocks for standard beams (Great Zoltraak uses 2x).")
                .defineInRange("beamBreakRadius", 1.25, 0.5, 4.0);
        builder.pop();

        // The keys in this section drop the barrage prefix that the field names carry. For
        // example, BARRAGE_HOMING is stored as barrage.homingStrength and BARRAGE_SPEED as
        // barrage.projectileSpeed.
        builder.comment("Rapid Barrage Settings").push("barrage");
        BARRAGE_HOMING = builder.comment("Steering strength toward targets (0.0 = straight, 1.0 = instant turn).")
                .defineInRange("homingStrength", 0.34, 0.0, 1.0);
        BARRAGE_SPEED = builder.comment("Flight speed of barrage bolts in blocks per tick.")
                .defineInRange("projectileSpeed", 3.12, 0.5, 6.0);
        BARRAGE_LIFE_TICKS = builder.comment("Max bolt lifetime in ticks before disappearing (60 ticks = 3.0s).")
                .defineInRange("lifeTicks", 60, 20, 200);
        BARRAGE_FIRE_INTERVAL = builder.comment("Ticks between barrage volleys (14 ticks = 0.7s).")
                .defineInRange("fireIntervalTicks", 14, 4, 30);
        BARRAGE_DAMAGE_SCALE = builder.comment("Damage multiplier for barrage bolts.")
                .defineInRange("damageScale", 1.0, 0.1, 5.0);
        BARRAGE_SPLASH_RADIUS = builder.comment("Splash damage radius in blocks around bolt impact.")
                .defineInRange("splashRadius", 1.2, 0.0, 4.0);
        builder.pop();

        // Here, too, the keys lose the field prefix, so BARRIER_HP_SCALE is stored as
        // barrier.hpScale.
        builder.comment("Defense Barrier Settings").push("barrier");
        BARRIER_HP_SCALE = builder.comment("Health multiplier for directional shields and 360 domes.")
                .defineInRange("hpScale", 1.0, 0.1, 10.0);
        BARRIER_DURATION_TICKS = builder.comment("Base barrier duration in ticks (240 ticks = 12.0s).")
                .defineInRange("durationTicks", 240, 60, 1200);
        BARRIER_BLOCK_ARROWS = builder.comment("Deflect arrows, tridents, and standard projectiles.")
                .define("blockArrows", true);
        BARRIER_BLOCK_MAGIC = builder.comment("Block incoming hostile magic projectiles.")
                .define("blockMagic", true);
        builder.pop();

        // The section key uses an underscore, so the paths here read qual_boss.baseHealth,
        // qual_boss.restMinTicks and so on.
        builder.comment("Qual Boss Settings").push("qual_boss");
        QUAL_BASE_HEALTH = builder.comment("Qual's base max health for solo fights.")
                .defineInRange("baseHealth", 2000.0, 200.0, 10000.0);
        QUAL_HEALTH_PER_PLAYER = builder.comment("Extra health added for each nearby player.")
                .defineInRange("healthPerPlayer", 200.0, 0.0, 2000.0);
        QUAL_ARMOR = builder.comment("Qual's base armor.")
                .defineInRange("armor", 30.0, 0.0, 100.0);
        QUAL_ARMOR_TOUGHNESS = builder.comment("Qual's armor toughness.")
                .defineInRange("armorToughness", 10.0, 0.0, 50.0);
        // The rest window defaults to 200 to 240 ticks, which is 10 to 12 seconds.
        QUAL_REST_MIN_TICKS = builder.comment("Minimum pause ticks after Qual finishes barrage (200 ticks = 10.0s).")
                .defineInRange("restMinTicks", 200, 60, 400);
        QUAL_REST_MAX_TICKS = builder.comment("Maximum pause ticks after Qual finishes barrage (240 ticks = 12.0s).")
                .defineInRange("restMaxTicks", 240, 80, 600);
        QUAL_RESET_DISTANCE = builder.comment("Distance in blocks before Qual despawns back into the sealing stone.")
                .defineInRange("resetDistance", 96.0, 32.0, 256.0);
        builder.pop();

        // The section is named items, while its description reads Staff & Relic Settings. The
        // watch keys are stored as items.watchRadius and so on.
        builder.comment("Staff & Relic Settings").push("items");
        STAFF_CAST_SPEED_BONUS = builder.comment("Cast speed bonus from Frieren's Staff (0.15 = +15% cast time reduction).")
                .defineInRange("staffCastSpeedBonus", 0.15, 0.0, 1.0);
        STAFF_MANA_REGEN_BONUS = builder.comment("Mana regen multiplier bonus from Frieren's Staff (0.25 = +25% mana regen).")
                .defineInRange("staffManaRegenBonus", 0.25, 0.0, 2.0);
        CHRONOS_WATCH_RADIUS = builder.comment("Bubble radius in blocks for the Chronos Time Watch.")
                .defineInRange("watchRadius", 16.0, 4.0, 64.0);
        CHRONOS_WATCH_DURATION_TICKS = builder.comment("Slow-time duration in ticks for the Chronos Time Watch (200 ticks = 10.0s).")
                .defineInRange("watchDurationTicks", 200, 20, 400);
        CHRONOS_WATCH_COOLDOWN_SEC = builder.comment("Cooldown in seconds for the Chronos Time Watch.")
                .defineInRange("watchCooldownSec", 60, 10, 600);
        builder.pop();

        // Its keys sit under explosion_magic, for example explosion_magic.explosionRadius.
        builder.push("explosion_magic");
        EXPLOSION_DAMAGE_SCALE = builder.comment("Damage multiplier for Explosion Magic detonation.")
                .defineInRange("explosionDamageScale", 1.0, 0.1, 5.0);
        EXPLOSION_RADIUS = builder.comment("Maximum blast and crater radius (in blocks) for Explosion Magic.")
                .defineInRange("explosionRadius", 22.0, 8.0, 48.0);
        EXPLOSION_BREAK_BLOCKS = builder.comment("Whether Explosion Magic carves a shallow crater and flings real FallingBlockEntity rock debris (also respects mobGriefing).")
                .define("explosionBreakBlocks", true);
        EXPLOSION_CRATER_DEPTH = builder.comment("Maximum crater depth (in blocks) at the center of Explosion Magic.")
                .defineInRange("explosionCraterDepth", 6.0, 1.0, 16.0);
        EXPLOSION_VOLCANIC_CRATER = builder.comment("Scorches the carved Explosion crater with a molten magma core, branching magma fissures, and volcanic blackstone/basalt/deepslate.")
                .define("explosionVolcanicCrater", true);
        // Its description ties this flag to explosionVolcanicCrater, but the spec stores the two
        // flags separately and does not link them.
        EXPLOSION_CRATER_FIRE = builder.comment("Ignites scattered surface flames across the scorched volcanic crater (requires explosionVolcanicCrater).")
                .define("explosionCraterFire", true);
        EXPLOSION_DRAIN_MANA = builder.comment("If true (and not in Creative), casting Explosion Magic drains all remaining mana to 0.")
                .define("explosionDrainMana", true);
        EXPLOSION_EXHAUSTION_ENABLED = builder.comment("If true (and not in Creative), casting Explosion Magic applies brief post-cast exhaustion debuffs.")
                .define("explosionExhaustionEnabled", true);
        EXPLOSION_EXHAUSTION_TICKS = builder.comment("Duration in ticks of the post-cast exhaustion effects (100 ticks = 5 seconds).")
                .defineInRange("explosionExhaustionTicks", 100, 20, 400);
        EXPLOSION_CAST_TIME_TICKS = builder.comment("Chanting/cast time in ticks for Explosion Magic (110 ticks = 5.5 seconds).")
                .defineInRange("explosionCastTimeTicks", 110, 40, 240);
        // The range already limits stored values to 0.5 to 2.5, and its getter clamps to the same
        // bounds again.
        EXPLOSION_ANIMATION_SCALE = builder.comment("Duration multiplier for Explosion launch, sky strike, and aftermath VFX (1.0 = 11.0s post-cast sequence, 2.0 = ultra-cinematic slow burn).")
                .defineInRange("explosionAnimationScale", 1.0, 0.5, 2.5);
        builder.pop();

        // build() runs after every define and its matching pop, so the spec captures all entries.
        // It also completes the single assignment that Java requires for the static final SPEC.
        SPEC = builder.build();
    }

    // --- Getters ---
    public static double getPullRadius() { return SPEC.isLoaded() ? PULL_RADIUS.get() : 100.0; }
    /**
     * This getter and the others follow one pattern. When SPEC.isLoaded() is true, each returns
     * its handle's current value; otherwise it returns a literal equal to that setting's builder
     * default. Callers can therefore query a setting at any time without reading a handle before
     * its spec is loaded.
     */
    public static double getPullStrength() { return SPEC.isLoaded() ? PULL_STRENGTH.get() : 0.12; }
    public static double getTidalDamage() { return SPEC.isLoaded() ? TIDAL_DAMAGE.get() : 0.08; }
    public static double getBlastDamage() { return SPEC.isLoaded() ? BLAST_DAMAGE.get() : 800.0; }
    public static double getBlastRadius() { return SPEC.isLoaded() ? BLAST_RADIUS.get() : 32.0; }
    /**
     * The fallback here is false, matching the disabled default. This is one of the few flags
     * whose unloaded value is not true.
     */
    public static boolean isReconstructBlocksEnabled() { return SPEC.isLoaded() ? RECONSTRUCT_BLOCKS.get() : false; }
    public static boolean isTearBlocksEnabled() { return SPEC.isLoaded() ? TEAR_BLOCKS.get() : true; }
    /**
     * Int settings come back as int by auto-unboxing the Integer that the handle holds.
     */
    public static int getMaxDebrisBlocks() { return SPEC.isLoaded() ? MAX_DEBRIS_BLOCKS.get() : 180; }
    public static boolean isRespectMobGriefing() { return SPEC.isLoaded() ? RESPECT_MOB_GRIEFING.get() : true; }
    public static boolean isSetNightTimeEnabled() { return SPEC.isLoaded() ? SET_NIGHT_TIME.get() : true; }
    public static int getNightTimeTicks() { return SPEC.isLoaded() ? NIGHT_TIME_TICKS.get() : 18000; }

    public static double getBaseManaPerSec() { return SPEC.isLoaded() ? BASE_MANA_PER_SEC.get() : 30.0; }
    public static double getManaSavePerLevel() { return SPEC.isLoaded() ? MANA_SAVE_PER_LEVEL.get() : 3.0; }
    public static boolean isMotionCostScalingEnabled() { return SPEC.isLoaded() ? SCALE_COST_WITH_MOTION.get() : true; }
    public static double getSpeedCostPower() { return SPEC.isLoaded() ? SPEED_COST_POWER.get() : 1.8; }
    public static double getMaxSpeedScale() { return SPEC.isLoaded() ? MAX_SPEED_SCALE.get() : 3.0; }
    public static double getHeightCostPower() { return SPEC.isLoaded() ? HEIGHT_COST_POWER.get() : 1.7; }
    public static double getMaxHeightScale() { return SPEC.isLoaded() ? MAX_HEIGHT_SCALE.get() : 4.0; }
    /**
     * The value is in ticks, so the default 70 is 3.5 seconds at 20 ticks per second.
     */
    public static int getEmptyManaSafeTicks() { return SPEC.isLoaded() ? EMPTY_MANA_SAFE_TICKS.get() : 70; }
    public static boolean isAutoFlyInAir() { return SPEC.isLoaded() ? AUTO_FLY_IN_AIR.get() : true; }
    public static boolean isFlightHudEnabled() { return SPEC.isLoaded() ? SHOW_FLIGHT_HUD.get() : true; }

    public static double getBeamRange() { return SPEC.isLoaded() ? BEAM_RANGE.get() : 128.0; }
    public static double getGreatBeamRange() { return SPEC.isLoaded() ? GREAT_BEAM_RANGE.get() : 192.0; }
    public static double getBeamDamageScale() { return SPEC.isLoaded() ? BEAM_DAMAGE_SCALE.get() : 1.0; }
    public static boolean isBreakShieldOnHit() { return SPEC.isLoaded() ? BREAK_SHIELD_ON_HIT.get() : true; }
    public static double getBeamKnockback() { return SPEC.isLoaded() ? BEAM_KNOCKBACK.get() : 1.5; }
    public static int getBlackWitherTicks() { return SPEC.isLoaded() ? BLACK_WITHER_TICKS.get() : 120; }
    public static boolean isProtectAllies() { return SPEC.isLoaded() ? PROTECT_ALLIES.get() : true; }
    public static boolean isBeamBreakBlocks() { return SPEC.isLoaded() ? BEAM_BREAK_BLOCKS.get() : true; }
    public static double getBeamBreakRadius() { return SPEC.isLoaded() ? BEAM_BREAK_RADIUS.get() : 1.25; }

    public static double getBarrageHoming() { return SPEC.isLoaded() ? BARRAGE_HOMING.get() : 0.34; }
    public static double getBarrageSpeed() { return SPEC.isLoaded() ? BARRAGE_SPEED.get() : 3.12; }
    public static int getBarrageLifeTicks() { return SPEC.isLoaded() ? BARRAGE_LIFE_TICKS.get() : 60; }
    /**
     * The interval is returned in ticks. The default 14 is 0.7 seconds, and the range allows 4 to
     * 30 ticks.
     */
    public static int getBarrageFireInterval() { return SPEC.isLoaded() ? BARRAGE_FIRE_INTERVAL.get() : 14; }
    public static double getBarrageDamageScale() { return SPEC.isLoaded() ? BARRAGE_DAMAGE_SCALE.get() : 1.0; }
    public static double getBarrageSplashRadius() { return SPEC.isLoaded() ? BARRAGE_SPLASH_RADIUS.get() : 1.2; }

    public static double getBarrierHpScale() { return SPEC.isLoaded() ? BARRIER_HP_SCALE.get() : 1.0; }
    public static int getBarrierDurationTicks() { return SPEC.isLoaded() ? BARRIER_DURATION_TICKS.get() : 240; }
    public static boolean isBarrierBlockArrows() { return SPEC.isLoaded() ? BARRIER_BLOCK_ARROWS.get() : true; }
    public static boolean isBarrierBlockMagic() { return SPEC.isLoaded() ? BARRIER_BLOCK_MAGIC.get() : true; }

    public static double getQualBaseHealth() { return SPEC.isLoaded() ? QUAL_BASE_HEALTH.get() : 2000.0; }
    public static double getQualHealthPerPlayer() { return SPEC.isLoaded() ? QUAL_HEALTH_PER_PLAYER.get() : 200.0; }
    public static double getQualArmor() { return SPEC.isLoaded() ? QUAL_ARMOR.get() : 30.0; }
    public static double getQualArmorToughness() { return SPEC.isLoaded() ? QUAL_ARMOR_TOUGHNESS.get() : 10.0; }
    public static int getQualRestMinTicks() { return SPEC.isLoaded() ? QUAL_REST_MIN_TICKS.get() : 200; }
    /**
     * The pair is returned exactly as stored, 200 and 240 by default. Because each bound is
     * validated on its own, a caller that picks a pause between them receives them in whatever
     * order the file holds.
     */
    public static int getQualRestMaxTicks() { return SPEC.isLoaded() ? QUAL_REST_MAX_TICKS.get() : 240; }
    public static double getQualResetDistance() { return SPEC.isLoaded() ? QUAL_RESET_DISTANCE.get() : 96.0; }

    public static double getStaffCastSpeedBonus() { return SPEC.isLoaded() ? STAFF_CAST_SPEED_BONUS.get() : 0.15; }
    public static double getStaffManaRegenBonus() { return SPEC.isLoaded() ? STAFF_MANA_REGEN_BONUS.get() : 0.25; }
    public static double getChronosWatchRadius() { return SPEC.isLoaded() ? CHRONOS_WATCH_RADIUS.get() : 16.0; }
    public static int getChronosWatchDurationTicks() { return SPEC.isLoaded() ? CHRONOS_WATCH_DURATION_TICKS.get() : 200; }
    /**
     * Returns seconds, not ticks. A caller that works in ticks has to scale it at 20 ticks per
     * second, so the default 60 seconds equals 1200 ticks.
     */
    public static int getChronosWatchCooldownSec() { return SPEC.isLoaded() ? CHRONOS_WATCH_COOLDOWN_SEC.get() : 60; }

    public static double getExplosionDamageScale() { return SPEC.isLoaded() ? EXPLOSION_DAMAGE_SCALE.get() : 1.0; }
    public static double getExplosionRadius() { return SPEC.isLoaded() ? EXPLOSION_RADIUS.get() : 22.0; }
    public static boolean isExplosionBreakBlocks() { return SPEC.isLoaded() ? EXPLOSION_BREAK_BLOCKS.get() : true; }
    public static double getExplosionCraterDepth() { return SPEC.isLoaded() ? EXPLOSION_CRATER_DEPTH.get() : 6.0; }
    public static boolean isExplosionVolcanicCrater() { return SPEC.isLoaded() ? EXPLOSION_VOLCANIC_CRATER.get() : true; }
    public static boolean isExplosionCraterFire() { return SPEC.isLoaded() ? EXPLOSION_CRATER_FIRE.get() : true; }
    /**
     * The Creative-mode exception in this setting's description is not checked here. The getter
     * returns only the stored flag.
     */
    public static boolean isExplosionDrainMana() { return SPEC.isLoaded() ? EXPLOSION_DRAIN_MANA.get() : true; }
    public static boolean isExplosionExhaustionEnabled() { return SPEC.isLoaded() ? EXPLOSION_EXHAUSTION_ENABLED.get() : true; }
    public static int getExplosionExhaustionTicks() { return SPEC.isLoaded() ? EXPLOSION_EXHAUSTION_TICKS.get() : 100; }
    /**
     * The value is in ticks, so the default 110 is 5.5 seconds.
     */
    public static int getExplosionCastTimeTicks() { return SPEC.isLoaded() ? EXPLOSION_CAST_TIME_TICKS.get() : 110; }
    /**
     * This is the only getter that narrows its type and clamps. The stored double is bounded to
     * 0.5 to 2.5 and cast to float. For example, 0.3 becomes max(0.5, min(2.5, 0.3)) = 0.5, and
     * 3.0 becomes 2.5. The fallback 1.0f matches the builder default.
     */
    public static float getExplosionAnimationScale() {
        return SPEC.isLoaded()
                ? (float) Math.max(0.5, Math.min(2.5, EXPLOSION_ANIMATION_SCALE.get()))
                : 1.0f;
    }
}
