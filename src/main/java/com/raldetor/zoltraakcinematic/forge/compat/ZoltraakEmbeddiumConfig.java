/*
 * Adds five pages of settings to the Embeddium options screen, and every control on them reads and
 * writes a value in ZoltraakCinematicClientConfig directly. register attaches onBuildPages to the
 * construction event once. Each time the event is posted, the page builders put their groups
 * together with boolOption, intOption, enumOption and glowOption, and all of those share the
 * single STORAGE object. Sliders hold integers, so each getter converts the stored value into
 * slider units through snapToRange and each setter converts back; for example, an opacity of 0.35
 * shows as 35. Writes go through the safeSet helpers, which do nothing while the config spec is
 * not loaded, and STORAGE.save writes the spec back when it is loaded.
 */
package com.raldetor.zoltraakcinematic.forge.compat;

import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicClientConfig;
import com.google.common.collect.ImmutableList;

import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleSupplier;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import me.jellysquid.mods.sodium.client.gui.options.OptionGroup;
import me.jellysquid.mods.sodium.client.gui.options.OptionImpact;
import me.jellysquid.mods.sodium.client.gui.options.OptionImpl;
import me.jellysquid.mods.sodium.client.gui.options.OptionPage;
import me.jellysquid.mods.sodium.client.gui.options.TextProvider;
import me.jellysquid.mods.sodium.client.gui.options.control.ControlValueFormatter;
import me.jellysquid.mods.sodium.client.gui.options.control.CyclingControl;
import me.jellysquid.mods.sodium.client.gui.options.control.SliderControl;
import me.jellysquid.mods.sodium.client.gui.options.control.TickBoxControl;
import me.jellysquid.mods.sodium.client.gui.options.storage.OptionStorage;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;

import org.embeddedt.embeddium.api.OptionGUIConstructionEvent;
import org.embeddedt.embeddium.client.gui.options.OptionIdentifier;

/**
 * Embeddium settings pages for Zoltraak Cinematic, built through the
 * Embeddium option GUI API.
 *
 * Storage is a no-op "dummy" target type: each option reads/writes its value
 * directly through our Forge config.
 */
public final class ZoltraakEmbeddiumConfig {

    /**
     * Returned as the storage data. Every binding lambda below ignores its first argument, so this
     * object's identity never matters.
     */
    private static final Object DUMMY_DATA = new Object();

    /**
     * A single instance is shared by every option built in this class. Only save does real work;
     * getData returns the same placeholder every time.
     */
    private static final OptionStorage<Object> STORAGE = new OptionStorage<Object>() {
        @Override
        public Object getData() {
            return DUMMY_DATA;
        }

        @Override
        public void save() {
            // The save is skipped while the spec is not loaded, and any exception from it is
            // swallowed, so applying options in the GUI cannot fail at this point.
            if (ZoltraakCinematicClientConfig.SPEC.isLoaded()) {
                try {
                    ZoltraakCinematicClientConfig.SPEC.save();
                } catch (Exception ignored) {
                    // best-effort flush back to disk
                }
            }
        }
    };

    private ZoltraakEmbeddiumConfig() {
    }

    /**
     * Static and never reset in this class, so the listener is added at most once per run.
     */
    private static boolean registered = false;

    /** Wires the Embeddium page-builder listener. Idempotent. */
    public static void register() {
        if (registered) return;
        registered = true;
        // onBuildPages runs each time the event is posted and builds new page objects on every
        // call; none is cached.
        OptionGUIConstructionEvent.BUS.addListener(ZoltraakEmbeddiumConfig::onBuildPages);
    }

    // ======================================================================
    //  View-style / quality enums (self-localized via TextProvider)
    // ======================================================================

    public enum BarrierView implements TextProvider {
        /**
         * Each constant carries a lowercase key that forms its name and description keys.
         * Declaration order is the order in which enumOption collects the constants and their
         * labels.
         */
        CENTER_FADE("center_fade"),
        MINIMAL    ("minimal"),
        EDGE_ONLY  ("edge_only"),
        FULL       ("full");

        /**
         * Used only to build keys; stored config values hold name(), not this key.
         */
        private final String key;
        BarrierView(String key) { this.key = key; }

        @Override
        public Component getLocalizedName() {
            // For example, FULL resolves its name from
            // config.zoltraak_cinematic.barrier_view.full.
            return Component.m_237115_("config.zoltraak_cinematic.barrier_view." + key);
        }

        public Component description() {
            // Adds the .desc suffix. The barrier page joins all four of these descriptions into
            // one tooltip.
            return Component.m_237115_("config.zoltraak_cinematic.barrier_view." + key + ".desc");
        }

        /** Parse a stored config string back to this enum, defaulting to
         *  CENTER_FADE if unknown. */
        public static BarrierView fromConfig(String raw) {
            // Aliases resolve first: " light " is trimmed and upper-cased to LIGHT, which maps to
            // MINIMAL. canonicalViewName only returns one of the four constant names, so valueOf
            // cannot throw here.
            return BarrierView.valueOf(canonicalViewName(raw));
        }
    }

    /**
     * Has the same four constants as BarrierView under the circle_view key prefix, which lets
     * canonicalViewName serve both enums.
     */
    public enum CircleView implements TextProvider {
        CENTER_FADE("center_fade"),
        MINIMAL    ("minimal"),
        EDGE_ONLY  ("edge_only"),
        FULL       ("full");

        private final String key;
        CircleView(String key) { this.key = key; }

        @Override
        public Component getLocalizedName() {
            return Component.m_237115_("config.zoltraak_cinematic.circle_view." + key);
        }

        public Component description() {
            return Component.m_237115_("config.zoltraak_cinematic.circle_view." + key + ".desc");
        }

        public static CircleView fromConfig(String raw) {
            // Cannot throw, for the same reason as BarrierView.fromConfig: canonicalViewName only
            // yields names that exist in this enum.
            return CircleView.valueOf(canonicalViewName(raw));
        }
    }

    /**
     * The names LOW, MEDIUM, HIGH and ULTRA are what the setter stores, and fromConfig reads them
     * back.
     */
    public enum HoleQuality implements TextProvider {
        LOW("low"), MEDIUM("medium"), HIGH("high"), ULTRA("ultra");

        private final String key;
        HoleQuality(String key) { this.key = key; }

        @Override
        public Component getLocalizedName() {
            return Component.m_237115_("config.zoltraak_cinematic.hole_quality." + key);
        }

        public Component description() {
            return Component.m_237115_("config.zoltraak_cinematic.hole_quality." + key + ".desc");
        }

        public static HoleQuality fromConfig(String raw) {
            // Matching ignores case and surrounding spaces, so " ultra" gives ULTRA. null and any
            // unrecognised text fall to MEDIUM, and so does "MEDIUM" itself through the default
            // branch.
            if (raw == null) return MEDIUM;
            return switch (raw.trim().toUpperCase(Locale.ROOT)) {
                case "LOW" -> LOW;
                case "HIGH" -> HIGH;
                case "ULTRA" -> ULTRA;
                default -> MEDIUM;
            };
        }
    }

    /**
     * Declaration order puts SHADERS_ONLY first, and fromConfig also uses it as the fallback.
     */
    public enum WorldGlowMode implements TextProvider {
        SHADERS_ONLY("shaders_only"),
        ALWAYS("always"),
        OFF("off");

        private final String key;
        WorldGlowMode(String key) { this.key = key; }

        @Override
        public Component getLocalizedName() {
            return Component.m_237115_("config.zoltraak_cinematic.world_glow." + key);
        }

        public Component description() {
            return Component.m_237115_("config.zoltraak_cinematic.world_glow." + key + ".desc");
        }

        public static WorldGlowMode fromConfig(String raw) {
            // null and any unrecognised text resolve to SHADERS_ONLY. For example, "Always " trims
            // and upper-cases to ALWAYS.
            if (raw == null) return SHADERS_ONLY;
            return switch (raw.trim().toUpperCase(Locale.ROOT)) {
                case "ALWAYS" -> ALWAYS;
                case "OFF" -> OFF;
                default -> SHADERS_ONLY;
            };
        }
    }

    /** Maps a stored view name (including the aliases LIGHT and PERIMETER)
     *  to an enum constant name shared by BarrierView and CircleView. */
    private static String canonicalViewName(String raw) {
        // null and any text that matches no case become CENTER_FADE. Only four results are
        // possible, one for each shared constant name.
        if (raw == null) return "CENTER_FADE";
        return switch (raw.trim().toUpperCase(Locale.ROOT)) {
            // LIGHT and PERIMETER are accepted when reading, but the setters store mode.name().
            // Once a view is changed through this GUI, the stored alias is therefore replaced by
            // MINIMAL or EDGE_ONLY.
            case "MINIMAL", "LIGHT" -> "MINIMAL";
            case "EDGE_ONLY", "PERIMETER" -> "EDGE_ONLY";
            case "FULL" -> "FULL";
            default -> "CENTER_FADE";
        };
    }

    // ======================================================================
    //  Page registration
    // ======================================================================

    private static void onBuildPages(OptionGUIConstructionEvent event) {
        // Pages are added to the event in this fixed order, and each builder call creates new
        // groups and options.
        event.addPage(buildBarrierCameraPage());
        event.addPage(buildShadersPage());
        event.addPage(buildGlowPage());
        event.addPage(buildExplosionPage());
        event.addPage(buildAudioPage());
    }

    // ---- Page 1: Barrier & Camera ---------------------------------------

    private static OptionPage buildBarrierCameraPage() {
        // Opacity is stored as a fraction from 0 to 1 and shown as a percent in steps of 5. Slider
        // 35 stores 0.35. A stored 0.37 reads as 37, which snaps to 35, and 35 is written back on
        // the next save.
        OptionGroup barrier = OptionGroup.createBuilder()
                .setId(id("group_barrier"))
                .add(enumOption("barrier_view", "config.zoltraak_cinematic.option.barrier_view",
                        join(BarrierView.CENTER_FADE.description(),
                             BarrierView.MINIMAL.description(),
                             BarrierView.EDGE_ONLY.description(),
                             BarrierView.FULL.description()),
                        BarrierView.class, OptionImpact.LOW,
                        mode -> safeSetString(ZoltraakCinematicClientConfig.BARRIER_VIEW, mode.name()),
                        () -> BarrierView.fromConfig(ZoltraakCinematicClientConfig.getBarrierView())))
                .add(intOption("barrier_opacity", "config.zoltraak_cinematic.option.barrier_opacity",
                        0, 100, 5,
                        v -> Component.m_237113_(v + "%"), OptionImpact.LOW,
                        v -> safeSetDouble(ZoltraakCinematicClientConfig.BARRIER_OPACITY, v / 100.0),
                        () -> snapToRange(ZoltraakCinematicClientConfig.getBarrierOpacity() * 100f, 0, 100, 5)))
                .build();

        // Mirrors the barrier group: the same enum scheme through CircleView, and the same percent
        // slider scaled by 100 with steps of 5.
        OptionGroup circle = OptionGroup.createBuilder()
                .setId(id("group_magic_circle"))
                .add(enumOption("circle_view", "config.zoltraak_cinematic.option.circle_view",
                        join(CircleView.CENTER_FADE.description(),
                             CircleView.MINIMAL.description(),
                             CircleView.EDGE_ONLY.description(),
                             CircleView.FULL.description()),
                        CircleView.class, OptionImpact.LOW,
                        mode -> safeSetString(ZoltraakCinematicClientConfig.CIRCLE_VIEW, mode.name()),
                        () -> CircleView.fromConfig(ZoltraakCinematicClientConfig.getCircleView())))
                .add(intOption("circle_opacity", "config.zoltraak_cinematic.option.circle_opacity",
                        0, 100, 5,
                        v -> Component.m_237113_(v + "%"), OptionImpact.LOW,
                        v -> safeSetDouble(ZoltraakCinematicClientConfig.CIRCLE_OPACITY, v / 100.0),
                        () -> snapToRange(ZoltraakCinematicClientConfig.getCircleOpacity() * 100f, 0, 100, 5)))
                .build();

        // Shake strength is stored in tenths. Slider range 0 to 30 maps to 0.0 to 3.0, so slider
        // 15 shows "1.5x" and stores 1.5, and a stored 1.5 reads back as 15. Each tick box and its
        // strength slider are separate options, and nothing here links them.
        OptionGroup camera = OptionGroup.createBuilder()
                .setId(id("group_camera"))
                .add(boolOption("camera_shake", "config.zoltraak_cinematic.option.camera_shake",
                        OptionImpact.LOW,
                        v -> safeSetBool(ZoltraakCinematicClientConfig.CAMERA_SHAKE, v),
                        ZoltraakCinematicClientConfig::isCameraShakeEnabled))
                .add(intOption("shake_strength", "config.zoltraak_cinematic.option.shake_strength",
                        0, 30, 1,
                        v -> Component.m_237113_(String.format(Locale.ROOT, "%.1fx", v / 10.0)), OptionImpact.LOW,
                        v -> safeSetDouble(ZoltraakCinematicClientConfig.SHAKE_STRENGTH, v / 10.0),
                        () -> snapToRange(ZoltraakCinematicClientConfig.getShakeStrength() * 10f, 0, 30, 1)))
                .add(boolOption("screen_flash", "config.zoltraak_cinematic.option.screen_flash",
                        OptionImpact.LOW,
                        v -> safeSetBool(ZoltraakCinematicClientConfig.SCREEN_FLASH, v),
                        ZoltraakCinematicClientConfig::isScreenFlashEnabled))
                .add(intOption("flash_strength", "config.zoltraak_cinematic.option.flash_strength",
                        0, 100, 5,
                        v -> Component.m_237113_(v + "%"), OptionImpact.LOW,
                        v -> safeSetDouble(ZoltraakCinematicClientConfig.FLASH_STRENGTH, v / 100.0),
                        () -> snapToRange(ZoltraakCinematicClientConfig.getFlashStrength() * 100f, 0, 100, 5)))
                .add(boolOption("flight_tilt", "config.zoltraak_cinematic.option.flight_tilt",
                        OptionImpact.LOW,
                        v -> safeSetBool(ZoltraakCinematicClientConfig.FLIGHT_TILT, v),
                        ZoltraakCinematicClientConfig::isFlightTiltEnabled))
                .add(boolOption("cutscene_camera", "config.zoltraak_cinematic.option.cinematic_camera",
                        OptionImpact.LOW,
                        v -> safeSetBool(ZoltraakCinematicClientConfig.CUTSCENE_CAMERA, v),
                        ZoltraakCinematicClientConfig::isCutsceneCameraEnabled))
                .build();

        // The three groups appear on the page in list order: barrier, circle, camera.
        return new OptionPage(pageId("barrier_camera"),
                Component.m_237115_("config.zoltraak_cinematic.page.barrier_camera"),
                ImmutableList.of(barrier, circle, camera));
    }

    // ---- Page 2: Shaders -------------------------------------------------

    private static OptionPage buildShadersPage() {
        // Quality is the only option marked with HIGH impact. Disk size is stored unscaled as a
        // double from 8 to 40, and the getter rounds it, so a stored 12.6 shows as 13.
        OptionGroup blackHole = OptionGroup.createBuilder()
                .setId(id("group_black_hole"))
                .add(enumOption("black_hole_quality", "config.zoltraak_cinematic.option.hole_quality",
                        join(HoleQuality.LOW.description(),
                             HoleQuality.MEDIUM.description(),
                             HoleQuality.HIGH.description(),
                             HoleQuality.ULTRA.description()),
                        HoleQuality.class, OptionImpact.HIGH,
                        q -> safeSetString(ZoltraakCinematicClientConfig.HOLE_QUALITY, q.name()),
                        () -> HoleQuality.fromConfig(ZoltraakCinematicClientConfig.getHoleQuality())))
                .add(intOption("disk_size", "config.zoltraak_cinematic.option.disk_size",
                        8, 40, 1,
                        v -> Component.m_237113_(String.valueOf(v)), OptionImpact.MEDIUM,
                        v -> safeSetDouble(ZoltraakCinematicClientConfig.DISK_SIZE, (double) v),
                        () -> snapToRange(ZoltraakCinematicClientConfig.getDiskSize(), 8, 40, 1)))
                .add(boolOption("light_bending", "config.zoltraak_cinematic.option.light_bending",
                        OptionImpact.LOW,
                        v -> safeSetBool(ZoltraakCinematicClientConfig.LIGHT_BENDING, v),
                        ZoltraakCinematicClientConfig::isLightBendingEnabled))
                .build();

        // The world-glow tooltip joins three descriptions to match the three WorldGlowMode
        // constants.
        OptionGroup world = OptionGroup.createBuilder()
                .setId(id("group_effects"))
                .add(boolOption("lens_flares", "config.zoltraak_cinematic.option.lens_flares",
                        OptionImpact.LOW,
                        v -> safeSetBool(ZoltraakCinematicClientConfig.LENS_FLARES, v),
                        ZoltraakCinematicClientConfig::isLensFlaresEnabled))
                .add(boolOption("color_fringe", "config.zoltraak_cinematic.option.color_fringe",
                        OptionImpact.LOW,
                        v -> safeSetBool(ZoltraakCinematicClientConfig.COLOR_FRINGE, v),
                        ZoltraakCinematicClientConfig::isColorFringeEnabled))
                .add(enumOption("world_glow", "config.zoltraak_cinematic.option.world_glow",
                        join(WorldGlowMode.SHADERS_ONLY.description(),
                             WorldGlowMode.ALWAYS.description(),
                             WorldGlowMode.OFF.description()),
                        WorldGlowMode.class, OptionImpact.MEDIUM,
                        mode -> safeSetString(ZoltraakCinematicClientConfig.WORLD_GLOW, mode.name()),
                        () -> WorldGlowMode.fromConfig(ZoltraakCinematicClientConfig.getWorldGlow())))
                .build();

        // The page ID is "shaders", while the group IDs are group_black_hole and group_effects.
        return new OptionPage(pageId("shaders"),
                Component.m_237115_("config.zoltraak_cinematic.page.shaders"),
                ImmutableList.of(blackHole, world));
    }

    // ---- Page 3: Bloom ---------------------------------------------------

    private static OptionPage buildGlowPage() {
        // Each entry becomes a 0–40 slider in 5% units through glowOption. The name key is built
        // from the second argument, such as config.zoltraak_cinematic.option.bloom_zoltraak.
        OptionGroup glow = OptionGroup.createBuilder()
                .setId(id("group_glow"))
                .add(glowOption("glow_zoltraak", "bloom_zoltraak",
                        ZoltraakCinematicClientConfig.ZOLTRAAK_GLOW,
                        ZoltraakCinematicClientConfig::getZoltraakGlow))
                .add(glowOption("glow_great", "bloom_great",
                        ZoltraakCinematicClientConfig.GREAT_ZOLTRAAK_GLOW,
                        ZoltraakCinematicClientConfig::getGreatZoltraakGlow))
                .add(glowOption("glow_barrage", "bloom_barrage",
                        ZoltraakCinematicClientConfig.BARRAGE_GLOW,
                        ZoltraakCinematicClientConfig::getBarrageGlow))
                .add(glowOption("glow_barrier", "bloom_barrier",
                        ZoltraakCinematicClientConfig.BARRIER_GLOW,
                        ZoltraakCinematicClientConfig::getBarrierGlow))
                .add(glowOption("glow_gargantua", "bloom_gargantua",
                        ZoltraakCinematicClientConfig.GARGANTUA_GLOW,
                        ZoltraakCinematicClientConfig::getGargantuaGlow))
                .add(glowOption("glow_qual", "bloom_qual",
                        ZoltraakCinematicClientConfig.QUAL_GLOW,
                        ZoltraakCinematicClientConfig::getQualGlow))
                .add(glowOption("glow_explosion", "bloom_explosion",
                        ZoltraakCinematicClientConfig.EXPLOSION_GLOW,
                        ZoltraakCinematicClientConfig::getExplosionGlow))
                .build();

        // A single group, so the page lists its seven sliders in the order they were added.
        return new OptionPage(pageId("bloom"),
                Component.m_237115_("config.zoltraak_cinematic.page.bloom"),
                ImmutableList.of(glow));
    }

    // ---- Page 4: Explosion ----------------------------------------------

    private static OptionPage buildExplosionPage() {
        // Slider units are scaled before storing. Gold sparks count in tens, so range 2–32 means
        // 20–320, and a stored 125 reads as 12.5, rounds to 13, and becomes 130 when saved. Stars
        // and parabola streams count in fours, so range 2–40 means 8–160. Particle scale uses 5%
        // units, so range 10–40 stores 0.5–2.0.
        OptionGroup particles = OptionGroup.createBuilder()
                .setId(id("group_explosion_particles"))
                .add(intOption("explosion_gold_sparks", "config.zoltraak_cinematic.option.explosion_gold_sparks",
                        2, 32, 1,
                        v -> Component.m_237110_("config.zoltraak_cinematic.option.explosion_gold_sparks.value", v * 10),
                        OptionImpact.LOW,
                        v -> safeSetInt(ZoltraakCinematicClientConfig.EXPLOSION_GOLD_SPARKS, v * 10),
                        () -> snapToRange(ZoltraakCinematicClientConfig.getExplosionGoldSparks() / 10f, 2, 32, 1)))
                .add(intOption("explosion_stars", "config.zoltraak_cinematic.option.explosion_stars",
                        2, 40, 1,
                        v -> Component.m_237110_("config.zoltraak_cinematic.option.explosion_stars.value", v * 4),
                        OptionImpact.LOW,
                        v -> safeSetInt(ZoltraakCinematicClientConfig.EXPLOSION_FOUR_POINT_STARS, v * 4),
                        () -> snapToRange(ZoltraakCinematicClientConfig.getExplosionFourPointStars() / 4f, 2, 40, 1)))
                .add(intOption("explosion_parabola", "config.zoltraak_cinematic.option.explosion_parabola",
                        2, 40, 1,
                        v -> Component.m_237110_("config.zoltraak_cinematic.option.explosion_parabola.value", v * 4),
                        OptionImpact.LOW,
                        v -> safeSetInt(ZoltraakCinematicClientConfig.EXPLOSION_PARABOLA_STREAMS, v * 4),
                        () -> snapToRange(ZoltraakCinematicClientConfig.getExplosionParabolaStreams() / 4f, 2, 40, 1)))
                .add(intOption("explosion_particle_scale", "config.zoltraak_cinematic.option.explosion_particle_scale",
                        10, 40, 1,
                        v -> Component.m_237113_((v * 5) + "%"), OptionImpact.LOW,
                        v -> safeSetDouble(ZoltraakCinematicClientConfig.EXPLOSION_PARTICLE_SCALE, (v * 5) / 100.0),
                        () -> snapToRange(ZoltraakCinematicClientConfig.getExplosionParticleScale() * 20f, 10, 40, 1)))
                .build();

        // Cross rays are stored unscaled from 0 to 12, while the label shows v*2 and uses the .off
        // key at 0. Suction stores v*2, so range 0–30 gives 0–60 lines. The sky and dome sliders
        // use 5% units: flare 0–50 stores 0.0–2.5, height 10–50 stores 0.5–2.5, ring 8–50 stores
        // 0.4–2.5, and dome 12–40 stores 0.6–2.0.
        OptionGroup flares = OptionGroup.createBuilder()
                .setId(id("group_explosion_flares"))
                .add(intOption("explosion_cross_rays", "config.zoltraak_cinematic.option.explosion_cross_rays",
                        0, 12, 1,
                        v -> v <= 0
                                ? Component.m_237115_("config.zoltraak_cinematic.option.explosion_cross_rays.off")
                                : Component.m_237110_("config.zoltraak_cinematic.option.explosion_cross_rays.value", v * 2),
                        OptionImpact.LOW,
                        v -> safeSetInt(ZoltraakCinematicClientConfig.EXPLOSION_CROSS_RAYS, v),
                        () -> snapToRange(ZoltraakCinematicClientConfig.getExplosionCrossRays(), 0, 12, 1)))
                .add(intOption("explosion_suction", "config.zoltraak_cinematic.option.explosion_suction",
                        0, 30, 1,
                        v -> Component.m_237110_("config.zoltraak_cinematic.option.explosion_suction.value", v * 2),
                        OptionImpact.LOW,
                        v -> safeSetInt(ZoltraakCinematicClientConfig.EXPLOSION_SUCTION_LINES, v * 2),
                        () -> snapToRange(ZoltraakCinematicClientConfig.getExplosionSuctionLines() / 2f, 0, 30, 1)))
                .add(intOption("explosion_sky_flare", "config.zoltraak_cinematic.option.explosion_sky_flare",
                        0, 50, 1,
                        v -> Component.m_237113_((v * 5) + "%"), OptionImpact.LOW,
                        v -> safeSetDouble(ZoltraakCinematicClientConfig.EXPLOSION_SKY_FLARE_STRENGTH, (v * 5) / 100.0),
                        () -> snapToRange(ZoltraakCinematicClientConfig.getExplosionSkyFlareStrength() * 20f, 0, 50, 1)))
                .add(intOption("explosion_sky_height", "config.zoltraak_cinematic.option.explosion_sky_height",
                        10, 50, 1,
                        v -> Component.m_237113_((v * 5) + "%"), OptionImpact.LOW,
                        v -> safeSetDouble(ZoltraakCinematicClientConfig.EXPLOSION_SKY_HEIGHT, (v * 5) / 100.0),
                        () -> snapToRange(ZoltraakCinematicClientConfig.getExplosionSkyHeight() * 20f, 10, 50, 1)))
                .add(intOption("explosion_sky_ring_scale", "config.zoltraak_cinematic.option.explosion_sky_ring_scale",
                        8, 50, 1,
                        v -> Component.m_237113_((v * 5) + "%"), OptionImpact.LOW,
                        v -> safeSetDouble(ZoltraakCinematicClientConfig.EXPLOSION_SKY_RING_SCALE, (v * 5) / 100.0),
                        () -> snapToRange(ZoltraakCinematicClientConfig.getExplosionSkyRingScale() * 20f, 8, 50, 1)))
                .add(intOption("explosion_dome_scale", "config.zoltraak_cinematic.option.explosion_dome_scale",
                        12, 40, 1,
                        v -> Component.m_237113_((v * 5) + "%"), OptionImpact.LOW,
                        v -> safeSetDouble(ZoltraakCinematicClientConfig.EXPLOSION_DOME_SCALE, (v * 5) / 100.0),
                        () -> snapToRange(ZoltraakCinematicClientConfig.getExplosionDomeScale() * 20f, 12, 40, 1)))
                .build();

        // The particle group comes first, then the flare group.
        return new OptionPage(pageId("explosion"),
                Component.m_237115_("config.zoltraak_cinematic.page.explosion"),
                ImmutableList.of(particles, flares));
    }

    // ---- Page 5: Audio --------------------------------------------------

    private static OptionPage buildAudioPage() {
        // Ear-ringing volume is a percent in steps of 5, stored from 0 to 1. Mod sound volume uses
        // 5% units from 0 to 40, so it stores 0.0–2.0, and a stored 1.0 reads as slider 20.
        OptionGroup audio = OptionGroup.createBuilder()
                .setId(id("group_audio"))
                .add(boolOption("ear_ringing", "config.zoltraak_cinematic.option.ear_ringing",
                        OptionImpact.LOW,
                        v -> safeSetBool(ZoltraakCinematicClientConfig.EAR_RINGING, v),
                        ZoltraakCinematicClientConfig::isEarRingingEnabled))
                .add(intOption("ear_ringing_volume", "config.zoltraak_cinematic.option.ear_ringing_volume",
                        0, 100, 5,
                        v -> Component.m_237113_(v + "%"), OptionImpact.LOW,
                        v -> safeSetDouble(ZoltraakCinematicClientConfig.EAR_RINGING_VOLUME, v / 100.0),
                        () -> snapToRange(ZoltraakCinematicClientConfig.getEarRingingVolume() * 100f, 0, 100, 5)))
                .add(intOption("mod_sound_volume", "config.zoltraak_cinematic.option.mod_audio_volume",
                        0, 40, 1,
                        v -> Component.m_237113_((v * 5) + "%"), OptionImpact.LOW,
                        v -> safeSetDouble(ZoltraakCinematicClientConfig.MOD_SOUND_VOLUME, (v * 5) / 100.0),
                        () -> snapToRange(ZoltraakCinematicClientConfig.getModSoundVolume() * 20f, 0, 40, 1)))
                .build();

        // The audio page holds a single group.
        return new OptionPage(pageId("audio"),
                Component.m_237115_("config.zoltraak_cinematic.page.audio"),
                ImmutableList.of(audio));
    }

    // ======================================================================
    //  Option builders
    // ======================================================================

    private static OptionImpl<Object, Boolean> boolOption(String idName, String nameKey,
                                                          OptionImpact impact,
                                                          Consumer<Boolean> setter,
                                                          BooleanSupplier getter) {
        // The tooltip key is nameKey plus ".tooltip". The binding ignores the storage data and
        // calls getter and setter directly, so the control shows whatever the config currently
        // holds.
        return OptionImpl.createBuilder(boolean.class, STORAGE)
                .setId(id(idName))
                .setName(Component.m_237115_(nameKey))
                .setTooltip(Component.m_237115_(nameKey + ".tooltip"))
                .setControl(TickBoxControl::new)
                .setImpact(impact)
                .setBinding((option, value) -> setter.accept(value), option -> getter.getAsBoolean())
                .build();
    }

    /**
     * min, max and step go straight into SliderControl. Every caller in this class passes a getter
     * wrapped in snapToRange with exactly the same min, max and step, so the value read back
     * always lies on the slider's grid.
     */
    private static OptionImpl<Object, Integer> intOption(String idName, String nameKey,
                                                         int min, int max, int step,
                                                         ControlValueFormatter formatter,
                                                         OptionImpact impact,
                                                         IntConsumer setter,
                                                         IntSupplier getter) {
        return OptionImpl.createBuilder(int.class, STORAGE)
                .setId(id(idName))
                .setName(Component.m_237115_(nameKey))
                .setTooltip(Component.m_237115_(nameKey + ".tooltip"))
                .setControl(opt -> new SliderControl(opt, min, max, step, formatter))
                .setImpact(impact)
                .setBinding((option, value) -> setter.accept(value), option -> getter.getAsInt())
                .build();
    }

    /** Generic cycling-enum option builder. Tooltip is a pre-resolved
     *  Component so callers can compose multi-enum descriptions. */
    private static <E extends Enum<E> & TextProvider> OptionImpl<Object, E> enumOption(
            String idName, String nameKey, Component tooltip,
            Class<E> enumClass, OptionImpact impact,
            Consumer<E> setter, Supplier<E> getter) {
        // Labels are resolved once, when the option is built, in declaration order, so names[i]
        // labels values[i] for the cycling control.
        E[] values = enumClass.getEnumConstants();
        Component[] names = new Component[values.length];
        for (int i = 0; i < values.length; i++) {
            names[i] = values[i].getLocalizedName();
        }
        // The option's value type is the enum class itself, and the binding passes constants
        // through unchanged; converting to and from stored text is left to the caller's setter and
        // getter.
        return OptionImpl.createBuilder(enumClass, STORAGE)
                .setId(id(idName))
                .setName(Component.m_237115_(nameKey))
                .setTooltip(tooltip)
                .setControl(opt -> new CyclingControl<>(opt, enumClass, names))
                .setImpact(impact)
                .setBinding((option, value) -> setter.accept(value), option -> getter.get())
                .build();
    }

    /** Glow slider (0–200% in 5% steps) bound to a DoubleValue config. */
    private static OptionImpl<Object, Integer> glowOption(String idName, String keySuffix,
                                                          ForgeConfigSpec.DoubleValue value,
                                                          DoubleSupplier getter) {
        // Stored 1.0 reads as 20 and shows "100%". Slider 30 stores 1.5. A stored 2.3 reads as 46
        // and is clamped to 40, the top of the 0–200% range.
        return intOption(idName, "config.zoltraak_cinematic.option." + keySuffix, 0, 40, 1,
                v -> Component.m_237113_((v * 5) + "%"), OptionImpact.LOW,
                v -> safeSetDouble(value, (v * 5) / 100.0),
                () -> snapToRange((float) (getter.getAsDouble() * 20.0), 0, 40, 1));
    }

    // ======================================================================
    //  Helpers
    // ======================================================================

    /** Join a multi-line description from component fragments separated by \n. */
    private static Component join(Component... parts) {
        // The separator goes in before every part except the first, so four descriptions give
        // three line breaks and no trailing one. With no parts, the starting component is returned
        // unchanged.
        MutableComponent out = Component.m_237119_();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) out.m_130946_("\n");
            out.m_7220_(parts[i]);
        }
        return out;
    }

    private static void safeSetBool(ForgeConfigSpec.BooleanValue value, boolean next) {
        // While the spec is not loaded, the change is dropped without an error; the helpers below
        // follow the same rule for their own value types.
        if (ZoltraakCinematicClientConfig.SPEC.isLoaded()) value.set(next);
    }

    private static void safeSetInt(ForgeConfigSpec.IntValue value, int next) {
        if (ZoltraakCinematicClientConfig.SPEC.isLoaded()) value.set(next);
    }

    private static void safeSetDouble(ForgeConfigSpec.DoubleValue value, double next) {
        if (ZoltraakCinematicClientConfig.SPEC.isLoaded()) value.set(next);
    }

    private static void safeSetString(ForgeConfigSpec.ConfigValue<String> value, String next) {
        if (ZoltraakCinematicClientConfig.SPEC.isLoaded()) value.set(next);
    }

    /** Snap a config-derived value to the slider's [min, max] range and keep
     *  it on the slider's step grid, so out-of-range values never reach the
     *  Embeddium slider. */
    private static int snapToRange(float value, int min, int max, int step) {
        // Rounds first, then clamps. 37.4 becomes 37; -3 becomes 0; 137 becomes 100 on a 0–100
        // range.
        int clamped = Math.max(min, Math.min(max, Math.round(value)));
        // Steps are counted from min, not from zero. With min 0 and step 5, 37 gives round(7.4) =
        // 7 and returns 35, and 38 gives 8 and returns 40. The result stays within max only when
        // max - min is a whole number of steps, which holds for every range used in this class.
        int steps = Math.round((clamped - min) / (float) step);
        return min + (steps * step);
    }

    /**
     * Option and group IDs all share the zoltraak_cinematic namespace, so the paths passed here
     * must be unique across the five pages.
     */
    private static ResourceLocation id(String path) {
        return new ResourceLocation("zoltraak_cinematic", path);
    }

    private static OptionIdentifier<Void> pageId(String path) {
        // Page identifiers use the same namespace as the option IDs, with the page name as the
        // path.
        return OptionIdentifier.create("zoltraak_cinematic", path);
    }
}
