/*
 * Declares the mod's client-side settings for visuals, shaders, audio, per-spell glow and
 * Explosion Magic charging effects, and builds them into one spec in a static initializer. Typed
 * static getters wrap the raw values so rendering and sound code can read them at any time. Each
 * getter first checks SPEC.isLoaded() and, before the config file is loaded, returns a hard-coded
 * fallback equal to the declared default. String options are trimmed, upper-cased and mapped onto
 * a fixed set of modes, and unrecognised text falls back to the default mode. Most numeric getters
 * also clamp to the declared range.
 */
package com.raldetor.zoltraakcinematic.config;

import java.util.Locale;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ZoltraakCinematicClientConfig {

    /**
     * Holds the built spec; its isLoaded() state gates every getter below, which switch from
     * hard-coded fallbacks to file values once it reports true.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Entries of the "visuals" section; the string-typed ones are read through normalizeViewMode
     * rather than used directly.
     */
    public static final ModConfigSpec.BooleanValue SCREEN_FLASH;
    public static final ModConfigSpec.DoubleValue FLASH_STRENGTH;
    public static final ModConfigSpec.BooleanValue CAMERA_SHAKE;
    public static final ModConfigSpec.DoubleValue SHAKE_STRENGTH;
    public static final ModConfigSpec.BooleanValue FLIGHT_TILT;
    public static final ModConfigSpec.BooleanValue CUTSCENE_CAMERA;
    public static final ModConfigSpec.ConfigValue<String> BARRIER_VIEW;
    public static final ModConfigSpec.DoubleValue BARRIER_OPACITY;
    public static final ModConfigSpec.ConfigValue<String> CIRCLE_VIEW;
    public static final ModConfigSpec.DoubleValue CIRCLE_OPACITY;

    /**
     * Entries of the "shaders" section; HOLE_QUALITY and WORLD_GLOW are free-form strings that the
     * getters reduce to known modes.
     */
    public static final ModConfigSpec.ConfigValue<String> HOLE_QUALITY;
    public static final ModConfigSpec.DoubleValue DISK_SIZE;
    public static final ModConfigSpec.BooleanValue LENS_FLARES;
    public static final ModConfigSpec.BooleanValue LIGHT_BENDING;
    public static final ModConfigSpec.BooleanValue COLOR_FRINGE;
    public static final ModConfigSpec.ConfigValue<String> WORLD_GLOW;

    /**
     * Entries of the "audio" section.
     */
    public static final ModConfigSpec.BooleanValue EAR_RINGING;
    public static final ModConfigSpec.DoubleValue EAR_RINGING_VOLUME;
    public static final ModConfigSpec.DoubleValue MOD_SOUND_VOLUME;

    /**
     * Entries of the "glow" section, each in 0.0..2.0 and read through safeGlow.
     */
    public static final ModConfigSpec.DoubleValue ZOLTRAAK_GLOW;
    public static final ModConfigSpec.DoubleValue GREAT_ZOLTRAAK_GLOW;
    public static final ModConfigSpec.DoubleValue BARRAGE_GLOW;
    public static final ModConfigSpec.DoubleValue BARRIER_GLOW;
    public static final ModConfigSpec.DoubleValue GARGANTUA_GLOW;
    public static final ModConfigSpec.DoubleValue QUAL_GLOW;
    public static final ModConfigSpec.DoubleValue EXPLOSION_GLOW;

    /**
     * Entries of the "explosion" section, mixing integer particle counts with float size and
     * strength multipliers.
     */
    public static final ModConfigSpec.IntValue EXPLOSION_GOLD_SPARKS;
    public static final ModConfigSpec.IntValue EXPLOSION_FOUR_POINT_STARS;
    public static final ModConfigSpec.IntValue EXPLOSION_PARABOLA_STREAMS;
    public static final ModConfigSpec.IntValue EXPLOSION_CROSS_RAYS;
    public static final ModConfigSpec.IntValue EXPLOSION_SUCTION_LINES;
    public static final ModConfigSpec.DoubleValue EXPLOSION_SKY_FLARE_STRENGTH;
    public static final ModConfigSpec.DoubleValue EXPLOSION_PARTICLE_SCALE;
    public static final ModConfigSpec.DoubleValue EXPLOSION_SKY_HEIGHT;
    public static final ModConfigSpec.DoubleValue EXPLOSION_SKY_RING_SCALE;
    public static final ModConfigSpec.DoubleValue EXPLOSION_DOME_SCALE;

    static {
        // The static finals can only be assigned here, and each must be assigned exactly once
        // before the class finishes initialising.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // Every push opens a named section, and the matching pop must come before the next push,
        // or later keys would nest inside the previous section.
        builder.comment("Visual & Camera Settings").push("visuals");

        SCREEN_FLASH = builder
                .comment("Enable brief white flashes on huge blasts (turn off if sensitive to flashes).")
                .define("screenFlash", true);

        FLASH_STRENGTH = builder
                .comment("Screen flash brightness (0.0 = off, 1.0 = full).")
                .defineInRange("flashStrength", 1.0, 0.0, 1.0);

        CAMERA_SHAKE = builder
                .comment("Shake the camera on big explosions and beams.")
                .define("cameraShake", true);

        SHAKE_STRENGTH = builder
                .comment("Camera shake strength (0.0 = off, 1.0 = normal, 3.0 = strong).")
                .defineInRange("shakeStrength", 1.0, 0.0, 3.0);

        FLIGHT_TILT = builder
                .comment("Tilt the camera slightly when turning during Flight Magic.")
                .define("flightTilt", true);

        CUTSCENE_CAMERA = builder
                .comment(
                        "Play smooth zoom and orbit camera angles while casting Gargantua.",
                        "Press Jump (Space) in-game to skip the camera angle."
                )
                .define("cutsceneCamera", true);

        // Declared with define rather than a restricted value list, so any string is stored;
        // getBarrierView maps unknown text to CENTER_FADE instead of rejecting it.
        BARRIER_VIEW = builder
                .comment(
                        "How your own Defense Barrier looks in first-person view (others still see the full shield).",
                        "Values: CENTER_FADE, MINIMAL, EDGE_ONLY, FULL",
                        "  CENTER_FADE - Keeps the crosshair center clear while showing the edges.",
                        "  MINIMAL     - Faint lattice that brightens when hit.",
                        "  EDGE_ONLY   - Draws only the outer frame (center completely clear).",
                        "  FULL        - Full brightness and pattern in first-person."
                )
                .define("barrierView", "CENTER_FADE");

        // Declared range and default here must stay in step with the 0.35f fallback passed in
        // getBarrierOpacity.
        BARRIER_OPACITY = builder
                .comment("First-person barrier opacity (0.0 = visible only when hit, 1.0 = full strength).")
                .defineInRange("barrierOpacity", 0.35, 0.0, 1.0);

        // Like BARRIER_VIEW, this is an unrestricted string normalised by getCircleView.
        CIRCLE_VIEW = builder
                .comment(
                        "How your own Zoltraak magic circle looks in first-person view (others still see the full circle).",
                        "Values: CENTER_FADE, MINIMAL, EDGE_ONLY, FULL",
                        "  CENTER_FADE - Fades center runes and bloom around the crosshair.",
                        "  MINIMAL     - Faint magic circle with minimal bloom.",
                        "  EDGE_ONLY   - Keeps only the outer rune rings (center completely clear).",
                        "  FULL        - Full brightness and bloom in first-person."
                )
                .define("circleView", "CENTER_FADE");

        // Declared range and default here must stay in step with the 0.45f fallback passed in
        // getCircleOpacity.
        CIRCLE_OPACITY = builder
                .comment("First-person Zoltraak magic circle opacity (0.0 = nearly hidden, 1.0 = full strength).")
                .defineInRange("circleOpacity", 0.45, 0.0, 1.0);

        builder.pop();

        builder.comment("Shader & Effect Settings").push("shaders");

        // The step counts listed in this comment are the ones getHoleSteps returns, so a change to
        // one must be copied to the other.
        HOLE_QUALITY = builder
                .comment(
                        "Gargantua black hole ray quality.",
                        "Values: LOW (32 steps), MEDIUM (72 steps), HIGH (96 steps), ULTRA (128 steps)."
                )
                .define("blackHoleQuality", "MEDIUM");

        // Range runs from 8.0 to 40.0; getDiskSize returns the stored value without clamping it.
        DISK_SIZE = builder
                .comment("Outer radius of Gargantua's glowing ring (default: 22.0). Larger values use more GPU.")
                .defineInRange("diskSize", 22.0, 8.0, 40.0);

        LENS_FLARES = builder
                .comment("Add horizontal light streaks across bright beam cores.")
                .define("lensFlares", true);

        LIGHT_BENDING = builder
                .comment("Bend background scenery around the Gargantua black hole.")
                .define("lightBending", true);

        COLOR_FRINGE = builder
                .comment("Add subtle RGB color fringes at screen edges during big blasts.")
                .define("colorFringe", true);

        // Unrestricted string; getWorldGlow keeps only ALWAYS and OFF and treats anything else as
        // SHADERS_ONLY.
        WORLD_GLOW = builder
                .comment(
                        "Controls spell glow lighting on terrain and water.",
                        "Values: SHADERS_ONLY (only when Iris/Oculus is active), ALWAYS, OFF."
                )
                .define("worldGlow", "SHADERS_ONLY");

        builder.pop();

        builder.comment("Sound Settings").push("audio");

        EAR_RINGING = builder
                .comment("Play a short ringing sound after close-range huge explosions.")
                .define("earRinging", true);

        EAR_RINGING_VOLUME = builder
                .comment("Volume for the post-explosion ear ringing sound (0.0 = mute, 1.0 = full).")
                .defineInRange("earRingingVolume", 0.8, 0.0, 1.0);

        // The upper bound of 2.0 lets the mod's sounds be boosted above their normal level, not
        // only reduced.
        MOD_SOUND_VOLUME = builder
                .comment("Master volume for all custom Zoltraak spells, beams, and black hole sounds.")
                .defineInRange("modSoundVolume", 1.0, 0.0, 2.0);

        builder.pop();

        builder.comment("Per-Spell Glow Brightness (0.0 = off, 1.0 = normal, 2.0 = double)").push("glow");

        ZOLTRAAK_GLOW = builder
                .comment("Glow brightness for standard and corrupted Zoltraak beams.")
                .defineInRange("zoltraak", 1.0, 0.0, 2.0);

        GREAT_ZOLTRAAK_GLOW = builder
                .comment("Glow brightness for Great Zoltraak large beams.")
                .defineInRange("greatZoltraak", 1.0, 0.0, 2.0);

        BARRAGE_GLOW = builder
                .comment("Glow brightness for 24-circle arrays and barrage bolts.")
                .defineInRange("barrage", 1.0, 0.0, 2.0);

        BARRIER_GLOW = builder
                .comment("Glow brightness for Defense Barrier seams and sparks.")
                .defineInRange("barrier", 1.0, 0.0, 2.0);

        GARGANTUA_GLOW = builder
                .comment("Glow brightness for the Gargantua black hole ring and core.")
                .defineInRange("gargantua", 1.0, 0.0, 2.0);

        QUAL_GLOW = builder
                .comment("Glow brightness for Qual boss effects and sealing stone runes.")
                .defineInRange("qual", 1.0, 0.0, 2.0);

        EXPLOSION_GLOW = builder
                .comment("Glow brightness for Crimson Explosion Magic rings, laser, and fireball dome.")
                .defineInRange("explosion", 1.0, 0.0, 2.0);

        builder.pop();

        builder.comment("Explosion Magic Charging Particles & Flares").push("explosion");

        EXPLOSION_GOLD_SPARKS = builder
                .comment("Number of rising golden spark dots (•) orbiting the caster while charging Explosion Magic.")
                .defineInRange("goldSparkCount", 160, 20, 320);

        EXPLOSION_FOUR_POINT_STARS = builder
                .comment("Number of 4-color 4-point stars (✦) orbiting the caster while charging Explosion Magic.")
                .defineInRange("fourPointStarCount", 64, 8, 160);

        EXPLOSION_PARABOLA_STREAMS = builder
                .comment("Number of sparks & stars arcing in a parabolic stream up to the sky vortex funnel.")
                .defineInRange("parabolaStreamCount", 64, 8, 160);

        // Counts axes, not rays; at the maximum of 12 axes, 24 rays are drawn.
        EXPLOSION_CROSS_RAYS = builder
                .comment("Number of intersecting golden cross-ray axes (*) through the rainbow ring (each axis draws 2 rays).")
                .defineInRange("crossRayCount", 6, 0, 12);

        EXPLOSION_SUCTION_LINES = builder
                .comment("Number of inward suction energy lines converging toward the rainbow ring.")
                .defineInRange("suctionLineCount", 28, 0, 60);

        EXPLOSION_SKY_FLARE_STRENGTH = builder
                .comment("Horizontal lens flare width and intensity across the sky vortex rings (0.0 = off, 1.35 = default).")
                .defineInRange("skyFlareStrength", 1.35, 0.0, 2.5);

        EXPLOSION_PARTICLE_SCALE = builder
                .comment("Size scale multiplier for Explosion charging particles, stars, and suction streaks.")
                .defineInRange("particleScale", 1.15, 0.5, 2.0);

        EXPLOSION_SKY_HEIGHT = builder
                .comment("Vertical altitude multiplier for the 8 stacked sky magic rings and downward beam (1.0 = ~69 blocks high at default radius).")
                .defineInRange("skyRingHeight", 1.0, 0.5, 2.5);

        EXPLOSION_SKY_RING_SCALE = builder
                .comment("Horizontal radius multiplier for the 8 stacked sky magic rings above the target (1.0 = default size).")
                .defineInRange("skyRingScale", 1.0, 0.4, 2.5);

        EXPLOSION_DOME_SCALE = builder
                .comment("Visual size multiplier for the fireball dome, shockwaves, and dust plumes (does not alter block crater or damage).")
                .defineInRange("blastDomeScale", 1.0, 0.6, 2.0);

        builder.pop();

        // Must run after the last pop so every section is closed when the spec is built.
        SPEC = builder.build();
    }

    public static boolean isScreenFlashEnabled() {
        // Until the spec loads, this returns true, the declared default; afterwards it returns the
        // stored flag. The other boolean getters follow the same pattern.
        return !SPEC.isLoaded() || SCREEN_FLASH.get();
    }

    public static float getFlashStrength() {
        // Returns the stored value unclamped once loaded, relying on the declared 0.0..1.0 range.
        return SPEC.isLoaded() ? FLASH_STRENGTH.get().floatValue() : 1.0f;
    }

    public static boolean isCameraShakeEnabled() {
        return !SPEC.isLoaded() || CAMERA_SHAKE.get();
    }

    public static float getShakeStrength() {
        return SPEC.isLoaded() ? SHAKE_STRENGTH.get().floatValue() : 1.0f;
    }

    public static boolean isFlightTiltEnabled() {
        return !SPEC.isLoaded() || FLIGHT_TILT.get();
    }

    public static boolean isCutsceneCameraEnabled() {
        return !SPEC.isLoaded() || CUTSCENE_CAMERA.get();
    }

    public static String getBarrierView() {
        // Always yields one of the four canonical mode names, so callers can compare against fixed
        // strings.
        return normalizeViewMode(BARRIER_VIEW);
    }

    public static float getBarrierOpacity() {
        // Passes the declared default as the fallback used before the spec loads.
        return clampedUnitFloat(BARRIER_OPACITY, 0.35f);
    }

    public static String getCircleView() {
        return normalizeViewMode(CIRCLE_VIEW);
    }

    public static float getCircleOpacity() {
        return clampedUnitFloat(CIRCLE_OPACITY, 0.45f);
    }

    /**
     * Returns CENTER_FADE before loading and for null or unknown text, and also accepts the
     * aliases LIGHT and PERIMETER. For example, " light " becomes "MINIMAL" and "perimeter"
     * becomes "EDGE_ONLY".
     */
    private static String normalizeViewMode(ModConfigSpec.ConfigValue<String> value) {
        if (!SPEC.isLoaded()) {
            return "CENTER_FADE";
        }
        String raw = value.get();
        if (raw == null) {
            return "CENTER_FADE";
        }
        // Locale.ROOT keeps upper-casing independent of the system locale; under a Turkish locale,
        // "minimal" would otherwise upper-case with dotted capital I's and fail to match.
        return switch (raw.trim().toUpperCase(Locale.ROOT)) {
            case "MINIMAL", "LIGHT" -> "MINIMAL";
            case "EDGE_ONLY", "PERIMETER" -> "EDGE_ONLY";
            case "FULL" -> "FULL";
            default -> "CENTER_FADE";
        };
    }

    /**
     * Clamps to 0.0..1.0 once loaded, so a stored 1.4 is read as 1.0 and -0.2 as 0.0.
     */
    private static float clampedUnitFloat(ModConfigSpec.DoubleValue value, float fallback) {
        if (!SPEC.isLoaded()) {
            return fallback;
        }
        double v = value.get();
        return (float) Math.max(0.0, Math.min(1.0, v));
    }

    public static String getHoleQuality() {
        // A null stored string is treated like an unloaded spec, and both give MEDIUM.
        if (!SPEC.isLoaded() || HOLE_QUALITY.get() == null) {
            return "MEDIUM";
        }
        // Case- and whitespace-insensitive, so " ultra " selects ULTRA; any other text, including
        // "medium", lands on MEDIUM.
        return switch (HOLE_QUALITY.get().trim().toUpperCase(Locale.ROOT)) {
            case "LOW" -> "LOW";
            case "HIGH" -> "HIGH";
            case "ULTRA" -> "ULTRA";
            default -> "MEDIUM";
        };
    }

    /**
     * Relies on getHoleQuality returning only the four canonical names, so the default branch
     * covers MEDIUM and gives 72 steps.
     */
    public static int getHoleSteps() {
        return switch (getHoleQuality()) {
            case "LOW" -> 32;
            case "HIGH" -> 96;
            case "ULTRA" -> 128;
            default -> 72;
        };
    }

    public static float getDiskSize() {
        // Unclamped once loaded; the fallback of 22.0 matches the declared default.
        return SPEC.isLoaded() ? DISK_SIZE.get().floatValue() : 22.0f;
    }

    public static boolean isLensFlaresEnabled() {
        return !SPEC.isLoaded() || LENS_FLARES.get();
    }

    public static boolean isLightBendingEnabled() {
        return !SPEC.isLoaded() || LIGHT_BENDING.get();
    }

    public static boolean isColorFringeEnabled() {
        return !SPEC.isLoaded() || COLOR_FRINGE.get();
    }

    public static String getWorldGlow() {
        if (!SPEC.isLoaded() || WORLD_GLOW.get() == null) {
            return "SHADERS_ONLY";
        }
        // Unknown or misspelt values such as "never" resolve to SHADERS_ONLY, not OFF.
        return switch (WORLD_GLOW.get().trim().toUpperCase(Locale.ROOT)) {
            case "ALWAYS" -> "ALWAYS";
            case "OFF" -> "OFF";
            default -> "SHADERS_ONLY";
        };
    }

    /**
     * The caller reports whether a shader pack is active; only SHADERS_ONLY depends on it, while
     * ALWAYS and OFF ignore it.
     */
    public static boolean isWorldGlowActive(boolean shadersActive) {
        return switch (getWorldGlow()) {
            case "ALWAYS" -> true;
            case "OFF" -> false;
            default -> shadersActive;
        };
    }

    public static boolean isEarRingingEnabled() {
        return !SPEC.isLoaded() || EAR_RINGING.get();
    }

    public static float getEarRingingVolume() {
        // Unclamped once loaded; before loading, returns the declared default of 0.8.
        return SPEC.isLoaded() ? EAR_RINGING_VOLUME.get().floatValue() : 0.8f;
    }

    public static float getModSoundVolume() {
        return SPEC.isLoaded() ? MOD_SOUND_VOLUME.get().floatValue() : 1.0f;
    }

    /**
     * Clamps to 0.0..2.0 once loaded and returns 1.0, normal brightness, before loading. A stored
     * 3.0 is read as 2.0.
     */
    private static float safeGlow(ModConfigSpec.DoubleValue v) {
        return SPEC.isLoaded() ? Math.max(0f, Math.min(2f, v.get().floatValue())) : 1.0f;
    }

    /**
     * Each per-spell getter delegates to safeGlow, so they all share the same clamp and fallback.
     */
    public static float getZoltraakGlow() { return safeGlow(ZOLTRAAK_GLOW); }
    public static float getGreatZoltraakGlow() { return safeGlow(GREAT_ZOLTRAAK_GLOW); }
    public static float getBarrageGlow() { return safeGlow(BARRAGE_GLOW); }
    public static float getBarrierGlow() { return safeGlow(BARRIER_GLOW); }
    public static float getGargantuaGlow() { return safeGlow(GARGANTUA_GLOW); }
    public static float getQualGlow() { return safeGlow(QUAL_GLOW); }
    public static float getExplosionGlow() { return safeGlow(EXPLOSION_GLOW); }

    public static int getExplosionGoldSparks() {
        // Clamps to the declared 20..320 range, so a stored 500 is read as 320 and 5 as 20. The
        // fallback of 160 matches the default.
        return SPEC.isLoaded() ? Math.max(20, Math.min(320, EXPLOSION_GOLD_SPARKS.get())) : 160;
    }

    public static int getExplosionFourPointStars() {
        // The star and parabola-stream counts share the 8..160 bounds and the fallback of 64.
        return SPEC.isLoaded() ? Math.max(8, Math.min(160, EXPLOSION_FOUR_POINT_STARS.get())) : 64;
    }

    public static int getExplosionParabolaStreams() {
        return SPEC.isLoaded() ? Math.max(8, Math.min(160, EXPLOSION_PARABOLA_STREAMS.get())) : 64;
    }

    public static int getExplosionCrossRays() {
        // Zero is a valid result here, unlike the spark and star counts, whose lower bounds are
        // above zero.
        return SPEC.isLoaded() ? Math.max(0, Math.min(12, EXPLOSION_CROSS_RAYS.get())) : 6;
    }

    public static int getExplosionSuctionLines() {
        // Clamps to 0..60 with a fallback of 28.
        return SPEC.isLoaded() ? Math.max(0, Math.min(60, EXPLOSION_SUCTION_LINES.get())) : 28;
    }

    public static float getExplosionSkyFlareStrength() {
        // Clamped to 0.0..2.5 with the default 1.35 as the fallback, so 0.0 is a valid setting.
        return SPEC.isLoaded() ? Math.max(0f, Math.min(2.5f, EXPLOSION_SKY_FLARE_STRENGTH.get().floatValue())) : 1.35f;
    }

    public static float getExplosionParticleScale() {
        // The lower bound of 0.5 keeps particles at least half size, so a stored 0.1 is read as
        // 0.5.
        return SPEC.isLoaded() ? Math.max(0.5f, Math.min(2.0f, EXPLOSION_PARTICLE_SCALE.get().floatValue())) : 1.15f;
    }

    public static float getExplosionSkyHeight() {
        // Height, ring-scale and dome-scale getters clamp to their own declared ranges and fall
        // back to 1.0, which is the unscaled size.
        return SPEC.isLoaded() ? Math.max(0.5f, Math.min(2.5f, EXPLOSION_SKY_HEIGHT.get().floatValue())) : 1.0f;
    }

    public static float getExplosionSkyRingScale() {
        return SPEC.isLoaded() ? Math.max(0.4f, Math.min(2.5f, EXPLOSION_SKY_RING_SCALE.get().floatValue())) : 1.0f;
    }

    public static float getExplosionDomeScale() {
        // Clamps to 0.6..2.0 with a fallback of 1.0; per the spec comment, it scales only the
        // visuals.
        return SPEC.isLoaded() ? Math.max(0.6f, Math.min(2.0f, EXPLOSION_DOME_SCALE.get().floatValue())) : 1.0f;
    }

}
