/*
 * Builds an in-game settings screen for the mod's client config. The settings are split into six
 * tabs, and each widget writes straight into the shared config spec as the user changes it. The
 * screen keeps only the selected tab index as state. Every tab switch, resize or reset clears all
 * widgets and rebuilds the tab row, the selected tab's controls and the footer, so each control
 * starts from the value the config holds at that moment. Sliders use the nested ConfigSlider,
 * which maps a 0 to 1 track position onto a real range, while helper methods round or snap that
 * number before storing it. Closing saves the spec, may ask Sodium's options to reload, and
 * returns to the parent screen.
 */
package com.raldetor.zoltraakcinematic.client.gui;

import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicClientConfig;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Screen opened from a parent screen and returning to it on close. No widget is kept in a field,
 * so after a rebuild the only state carried over is currentTab.
 */
public class ZoltraakConfigScreen extends Screen {

    /**
     * Screen handed to setScreen by onClose. When it is null, the Sodium check is skipped and null
     * is passed on as is.
     */
    private final Screen parent;
    /**
     * Index into the tab arrays in rebuildAllWidgets, from 0 to 5. It survives rebuilds and
     * resizes on this instance, while a newly constructed screen always opens on tab 0.
     */
    private int currentTab = 0;

    public ZoltraakConfigScreen(Screen parent) {
        super(Component.translatable("config.zoltraak_cinematic.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        // init runs on first display and again after a window resize, so the whole layout is
        // recomputed from the new width and height.
        rebuildAllWidgets();
    }

    /**
     * Drops every widget and recreates the tab row, the current tab's controls and the footer
     * buttons, in that order, each reading current config values. Tab and reset clicks call back
     * into this method from their handlers.
     */
    private void rebuildAllWidgets() {
        this.clearWidgets();

        int centerX = this.width / 2;
        int footerY;
        int tabY = 36;

        String[] tabKeys = { "barrier", "camera", "shaders", "bloom", "explosion", "audio" };
        String[] tabIcons = { "🛡 ", "🎥 ", "✨ ", "✦ ", "💥 ", "🔊 " };
        int tabCount = tabKeys.length;
        // Each tab slot is the width minus 20, split six ways and clamped to 48..64 px. An 854 px
        // wide window gives 834 / 6 = 139, capped to 64, while a 300 px wide one gives 280 / 6 =
        // 46, raised to 48.
        int tabWidth = Math.min(64, Math.max(48, (this.width - 20) / tabCount));
        // Leaves a 3 px gap between neighbouring tab buttons.
        int tabButtonWidth = tabWidth - 3;
        int tabTotalWidth = tabWidth * tabCount;
        // Centers the buttons without the trailing gap. With tabWidth 64 the span is 384 - 3 =
        // 381, so the row starts at centerX - 190 (integer division) and its last button ends at
        // centerX + 191.
        int tabStartX = centerX - (tabTotalWidth - (tabWidth - tabButtonWidth)) / 2;

        for (int i = 0; i < tabCount; i++) {
            // Per-iteration copy of the index for the click lambda, which cannot capture the
            // changing loop variable.
            final int tabIndex = i;
            // The selected tab gets aqua bold text and the others gray. This is recomputed on
            // every rebuild, so the styling follows currentTab.
            boolean selected = this.currentTab == tabIndex;

            MutableComponent label = Component.literal(tabIcons[i])
                    .append(Component.translatable("config.zoltraak_cinematic.tab." + tabKeys[i]));

            if (selected) {
                label.withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD);
            } else {
                label.withStyle(ChatFormatting.GRAY);
            }

            this.addRenderableWidget(
                    Button.builder(label, btn -> {
                        // Clicking any tab, the selected one included, stores its index and
                        // rebuilds the whole screen.
                        this.currentTab = tabIndex;
                        rebuildAllWidgets();
                    })
                            .bounds(tabStartX + i * tabWidth, tabY, tabButtonWidth, 20)
                            .build()
            );
        }

        // Content layout shared by all tabs. Rows start at y 66, below the divider drawn at 59.
        // Two 174 px columns sit at centerX - 180 and centerX + 6, so the left one ends at centerX
        // - 6, leaving a 12 px gutter around the center.
        int contentY = 66;
        int col1X = centerX - 180;
        int col2X = centerX + 6;
        int sliderWidth = 174;
        int rowH = 20;

        // Only indices 0 to 5 build content, and currentTab is only ever set from the tab loop's
        // indices.
        switch (this.currentTab) {
            case 0 -> buildBarrierTab(col1X, col2X, contentY, sliderWidth, rowH);
            case 1 -> buildCameraTab(col1X, col2X, contentY, sliderWidth, rowH);
            case 2 -> buildShaderTab(col1X, col2X, contentY, sliderWidth, rowH);
            case 3 -> buildBloomTab(col1X, col2X, contentY, sliderWidth, rowH);
            case 4 -> buildExplosionTab(col1X, col2X, contentY, sliderWidth, rowH);
            case 5 -> buildAudioTab(col1X, col2X, contentY, sliderWidth, rowH);
        }

        // The footer position depends on screen height alone, not on how many rows the tab added.
        footerY = getFooterY();

        this.addRenderableWidget(
                Button.builder(Component.translatable("config.zoltraak_cinematic.reset"), btn -> {
                            // resetDefaults writes the config first, then the rebuild recreates
                            // the controls so they read the new values. Without it, the widgets
                            // would keep showing their old positions.
                            resetDefaults();
                            rebuildAllWidgets();
                        })
                        .bounds(col1X, footerY, sliderWidth, rowH)
                        .tooltip(Tooltip.create(Component.translatable("config.zoltraak_cinematic.reset.tooltip")))
                        .build()
        );

        // Done goes through onClose, the same method Escape triggers on a Screen, so saving and
        // returning to the parent happen along one path.
        this.addRenderableWidget(
                Button.builder(Component.translatable("config.zoltraak_cinematic.done"), btn -> onClose())
                        .bounds(col2X, footerY, sliderWidth, rowH)
                        .tooltip(Tooltip.create(Component.translatable("config.zoltraak_cinematic.done.tooltip")))
                        .build()
        );
    }

    /**
     * The footer sits 26 px above the bottom edge but never above y 202. The lowest content row,
     * the explosion tab's sixth at 64 + 5 * 22 = 174, ends at 193 with its 19 px slider, and the
     * divider 6 px above the footer lands at 196 or lower.
     */
    private int getFooterY() {
        return Math.max(202, this.height - 26);
    }

    /**
     * The barrier tab holds a single row, with view mode on the left and opacity on the right.
     */
    private void buildBarrierTab(int col1X, int col2X, int y, int w, int h) {
        addFirstPersonViewRow(col1X, col2X, y, w, h, "barrier_view", "option.barrier_view", "option.barrier_opacity",
                ZoltraakCinematicClientConfig.getBarrierView(), ZoltraakCinematicClientConfig.getBarrierOpacity(),
                ZoltraakCinematicClientConfig.BARRIER_VIEW, ZoltraakCinematicClientConfig.BARRIER_OPACITY);
    }

    /**
     * Adds a view-mode cycle button and an opacity slider on one row. The barrier and circle
     * settings share this layout and differ only in key prefixes and config values. Keys are built
     * from idPrefix plus the lowercase mode, for example
     * config.zoltraak_cinematic.barrier_view.center_fade, and the same key with .desc is used for
     * the tooltip.
     */
    private void addFirstPersonViewRow(int col1X, int col2X, int y, int w, int h, String idPrefix, String viewLabelKey, String opacityLabelKey,
                                       String initialView, float initialOpacity, ModConfigSpec.ConfigValue<String> viewConfig,
                                       ModConfigSpec.DoubleValue opacityConfig) {
        String base = "config.zoltraak_cinematic.";

        // The mode list is fixed here as four strings. The config's current string is the starting
        // entry, and each click stores the chosen string unchanged.
        this.addRenderableWidget(
                CycleButton.<String>builder(value ->
                                Component.translatable(base + idPrefix + "." + value.toLowerCase(Locale.ROOT)))
                        .withValues(List.of("CENTER_FADE", "MINIMAL", "EDGE_ONLY", "FULL"))
                        .withInitialValue(initialView)
                        .withTooltip(value ->
                                Tooltip.create(Component.translatable(base + idPrefix + "." + value.toLowerCase(Locale.ROOT) + ".desc")))
                        .create(col1X, y, w, h,
                                Component.translatable(base + viewLabelKey),
                                (btn, value) -> safeSet(viewConfig, value))
        );

        // Opacity runs from 0 to 1. The label shows a whole percent and the stored value keeps two
        // decimals, so a position worth 0.3456 shows 35 and saves 0.35.
        ConfigSlider opacitySlider = new ConfigSlider(
                col2X, y, w, h,
                0.0, 1.0,
                initialOpacity,
                v -> Component.translatable(base + opacityLabelKey + ".value",
                        Math.round(v * 100)),
                v -> safeSet(opacityConfig, roundToStep(v, 100.0))
        );
        opacitySlider.setTooltip(Tooltip.create(Component.translatable(base + opacityLabelKey + ".tooltip")));
        this.addRenderableWidget(opacitySlider);
    }

    /**
     * The camera tab fills four rows at y, y+26, y+52 and y+78: shake toggle and strength, then
     * flash toggle and strength, then the cinematic camera and flight tilt toggles, and finally
     * the circle view row.
     */
    private void buildCameraTab(int col1X, int col2X, int y, int w, int h) {
        boolean cameraShake = ZoltraakCinematicClientConfig.isCameraShakeEnabled();
        // onOffBuilder starts from the config's current boolean, and every toggle writes its new
        // boolean straight through safeSet.
        this.addRenderableWidget(
                CycleButton.onOffBuilder(cameraShake)
                        .withTooltip(v ->
                                Tooltip.create(Component.translatable("config.zoltraak_cinematic.option.camera_shake.tooltip")))
                        .create(col1X, y, w, h,
                                Component.translatable("config.zoltraak_cinematic.option.camera_shake"),
                                (btn, value) -> safeSet(ZoltraakCinematicClientConfig.CAMERA_SHAKE, value))
        );

        float shakeInitial = ZoltraakCinematicClientConfig.getShakeStrength();
        // Shake strength spans 0 to 3 and keeps one decimal in both the label and storage. A
        // position worth 1.26 formats as 1.3, and roundToStep gives round(12.6) / 10 = 1.3.
        ConfigSlider shakeSlider = new ConfigSlider(
                col2X, y, w, h,
                0.0, 3.0,
                shakeInitial,
                v -> Component.translatable("config.zoltraak_cinematic.option.shake_strength.value",
                        String.format(Locale.ROOT, "%.1f", v)),
                v -> safeSet(ZoltraakCinematicClientConfig.SHAKE_STRENGTH, roundToStep(v, 10.0))
        );
        shakeSlider.setTooltip(Tooltip.create(Component.translatable("config.zoltraak_cinematic.option.shake_strength.tooltip")));
        this.addRenderableWidget(shakeSlider);

        boolean flash = ZoltraakCinematicClientConfig.isScreenFlashEnabled();
        this.addRenderableWidget(
                CycleButton.onOffBuilder(flash)
                        .withTooltip(v ->
                                Tooltip.create(Component.translatable("config.zoltraak_cinematic.option.screen_flash.tooltip")))
                        .create(col1X, y + 26, w, h,
                                Component.translatable("config.zoltraak_cinematic.option.screen_flash"),
                                (btn, value) -> safeSet(ZoltraakCinematicClientConfig.SCREEN_FLASH, value))
        );

        float flashInitial = ZoltraakCinematicClientConfig.getFlashStrength();
        // Flash strength uses the same percent label and two-decimal storage as the opacity
        // sliders.
        ConfigSlider flashSlider = new ConfigSlider(
                col2X, y + 26, w, h,
                0.0, 1.0,
                flashInitial,
                v -> Component.translatable("config.zoltraak_cinematic.option.flash_strength.value",
                        Math.round(v * 100)),
                v -> safeSet(ZoltraakCinematicClientConfig.FLASH_STRENGTH, roundToStep(v, 100.0))
        );
        flashSlider.setTooltip(Tooltip.create(Component.translatable("config.zoltraak_cinematic.option.flash_strength.tooltip")));
        this.addRenderableWidget(flashSlider);

        boolean cutsceneCamera = ZoltraakCinematicClientConfig.isCutsceneCameraEnabled();
        this.addRenderableWidget(
                CycleButton.onOffBuilder(cutsceneCamera)
                        .withTooltip(v -> Tooltip.create(Component.translatable("config.zoltraak_cinematic.option.cinematic_camera.tooltip")))
                        .create(col1X, y + 52, w, h,
                                Component.translatable("config.zoltraak_cinematic.option.cinematic_camera"),
                                (btn, value) -> safeSet(ZoltraakCinematicClientConfig.CUTSCENE_CAMERA, value))
        );

        boolean tilt = ZoltraakCinematicClientConfig.isFlightTiltEnabled();
        this.addRenderableWidget(
                CycleButton.onOffBuilder(tilt)
                        .withTooltip(v -> Tooltip.create(Component.translatable("config.zoltraak_cinematic.option.flight_tilt.tooltip")))
                        .create(col2X, y + 52, w, h,
                                Component.translatable("config.zoltraak_cinematic.option.flight_tilt"),
                                (btn, value) -> safeSet(ZoltraakCinematicClientConfig.FLIGHT_TILT, value))
        );

        // The circle view row reuses the barrier layout with its own keys and config values.
        addFirstPersonViewRow(col1X, col2X, y + 78, w, h, "circle_view", "option.circle_view", "option.circle_opacity",
                ZoltraakCinematicClientConfig.getCircleView(), ZoltraakCinematicClientConfig.getCircleOpacity(),
                ZoltraakCinematicClientConfig.CIRCLE_VIEW, ZoltraakCinematicClientConfig.CIRCLE_OPACITY);
    }

    /**
     * The shader tab has three rows: hole quality and disk size, then the lens flare and light
     * bending toggles, then colour fringe and the world-glow mode.
     */
    private void buildShaderTab(int col1X, int col2X, int y, int w, int h) {
        String quality = ZoltraakCinematicClientConfig.getHoleQuality();
        // Four fixed quality strings. Keys are config.zoltraak_cinematic.hole_quality. plus the
        // lowercase name, with .desc appended for the tooltip.
        this.addRenderableWidget(
                CycleButton.<String>builder(value ->
                                Component.translatable("config.zoltraak_cinematic.hole_quality." + value.toLowerCase(Locale.ROOT)))
                        .withValues(List.of("LOW", "MEDIUM", "HIGH", "ULTRA"))
                        .withInitialValue(quality)
                        .withTooltip(value ->
                                Tooltip.create(Component.translatable("config.zoltraak_cinematic.hole_quality." + value.toLowerCase(Locale.ROOT) + ".desc")))
                        .create(col1X, y, w, h,
                                Component.translatable("config.zoltraak_cinematic.option.hole_quality"),
                                (btn, value) -> safeSet(ZoltraakCinematicClientConfig.HOLE_QUALITY, value))
        );

        double diskSize = ZoltraakCinematicClientConfig.getDiskSize();
        // Disk size spans 8 to 40 and stores one decimal. ConfigSlider places a stored 22 at (22 -
        // 8) / 32 = 0.4375 of the track.
        ConfigSlider diskSlider = new ConfigSlider(
                col2X, y, w, h,
                8.0, 40.0,
                diskSize,
                v -> Component.translatable("config.zoltraak_cinematic.option.disk_size.value",
                        String.format(Locale.ROOT, "%.1f", v)),
                v -> safeSet(ZoltraakCinematicClientConfig.DISK_SIZE, roundToStep(v, 10.0))
        );
        diskSlider.setTooltip(Tooltip.create(Component.translatable("config.zoltraak_cinematic.option.disk_size.tooltip")));
        this.addRenderableWidget(diskSlider);

        boolean flares = ZoltraakCinematicClientConfig.isLensFlaresEnabled();
        this.addRenderableWidget(
                CycleButton.onOffBuilder(flares)
                        .withTooltip(v ->
                                Tooltip.create(Component.translatable("config.zoltraak_cinematic.option.lens_flares.tooltip")))
                        .create(col1X, y + 26, w, h,
                                Component.translatable("config.zoltraak_cinematic.option.lens_flares"),
                                (btn, value) -> safeSet(ZoltraakCinematicClientConfig.LENS_FLARES, value))
        );

        boolean bending = ZoltraakCinematicClientConfig.isLightBendingEnabled();
        this.addRenderableWidget(
                CycleButton.onOffBuilder(bending)
                        .withTooltip(v ->
                                Tooltip.create(Component.translatable("config.zoltraak_cinematic.option.light_bending.tooltip")))
                        .create(col2X, y + 26, w, h,
                                Component.translatable("config.zoltraak_cinematic.option.light_bending"),
                                (btn, value) -> safeSet(ZoltraakCinematicClientConfig.LIGHT_BENDING, value))
        );

        boolean fringe = ZoltraakCinematicClientConfig.isColorFringeEnabled();
        this.addRenderableWidget(
                CycleButton.onOffBuilder(fringe)
                        .withTooltip(v ->
                                Tooltip.create(Component.translatable("config.zoltraak_cinematic.option.color_fringe.tooltip")))
                        .create(col1X, y + 52, w, h,
                                Component.translatable("config.zoltraak_cinematic.option.color_fringe"),
                                (btn, value) -> safeSet(ZoltraakCinematicClientConfig.COLOR_FRINGE, value))
        );

        String worldGlow = ZoltraakCinematicClientConfig.getWorldGlow();
        // World glow cycles through three strings, and the chosen one is written unchanged.
        this.addRenderableWidget(
                CycleButton.<String>builder(value ->
                                Component.translatable("config.zoltraak_cinematic.world_glow." + value.toLowerCase(Locale.ROOT)))
                        .withValues(List.of("SHADERS_ONLY", "ALWAYS", "OFF"))
                        .withInitialValue(worldGlow)
                        .withTooltip(value ->
                                Tooltip.create(Component.translatable("config.zoltraak_cinematic.world_glow." + value.toLowerCase(Locale.ROOT) + ".desc")))
                        .create(col2X, y + 52, w, h,
                                Component.translatable("config.zoltraak_cinematic.option.world_glow"),
                                (btn, value) -> safeSet(ZoltraakCinematicClientConfig.WORLD_GLOW, value))
        );
    }

    /**
     * The bloom tab lays out seven glow sliders in a two-column grid four rows deep, with the last
     * row holding only the explosion glow.
     */
    private void buildBloomTab(int col1X, int col2X, int y, int w, int h) {
        addGlowSlider(col1X, y, w, h, "bloom_zoltraak", ZoltraakCinematicClientConfig.ZOLTRAAK_GLOW, ZoltraakCinematicClientConfig.getZoltraakGlow());
        addGlowSlider(col2X, y, w, h, "bloom_great", ZoltraakCinematicClientConfig.GREAT_ZOLTRAAK_GLOW, ZoltraakCinematicClientConfig.getGreatZoltraakGlow());
        addGlowSlider(col1X, y + 26, w, h, "bloom_barrage", ZoltraakCinematicClientConfig.BARRAGE_GLOW, ZoltraakCinematicClientConfig.getBarrageGlow());
        addGlowSlider(col2X, y + 26, w, h, "bloom_barrier", ZoltraakCinematicClientConfig.BARRIER_GLOW, ZoltraakCinematicClientConfig.getBarrierGlow());
        addGlowSlider(col1X, y + 52, w, h, "bloom_gargantua", ZoltraakCinematicClientConfig.GARGANTUA_GLOW, ZoltraakCinematicClientConfig.getGargantuaGlow());
        addGlowSlider(col2X, y + 52, w, h, "bloom_qual", ZoltraakCinematicClientConfig.QUAL_GLOW, ZoltraakCinematicClientConfig.getQualGlow());
        addGlowSlider(col1X, y + 78, w, h, "bloom_explosion", ZoltraakCinematicClientConfig.EXPLOSION_GLOW, ZoltraakCinematicClientConfig.getExplosionGlow());
    }

    /**
     * Glow sliders run from 0 to 2, shown as a percent up to 200, and store two decimals: a
     * position worth 1.234 shows 123 and saves 1.23. The explosion tab calls this with the same
     * config value, so both sliders edit one setting.
     */
    private void addGlowSlider(int x, int y, int w, int h, String key, ModConfigSpec.DoubleValue config, float initial) {
        String labelKey = "config.zoltraak_cinematic.option." + key;
        ConfigSlider s = new ConfigSlider(
                x, y, w, h,
                0.0, 2.0,
                initial,
                v -> Component.translatable(labelKey + ".value", Math.round(v * 100)),
                v -> safeSet(config, roundToStep(v, 100.0))
        );
        s.setTooltip(Tooltip.create(Component.translatable(labelKey + ".tooltip")));
        this.addRenderableWidget(s);
    }

    /**
     * The explosion tab packs six rows: they start 2 px higher, sit 22 px apart and use 19 px tall
     * sliders. With the 26 px spacing of the other tabs, the sixth row would start at 66 + 130 =
     * 196 and run past the minimum footer y of 202. Here it starts at 64 + 110 = 174.
     */
    private void buildExplosionTab(int col1X, int col2X, int y, int w, int h) {
        int startY = y - 2;
        int rowH = 22;
        int sliderH = Math.min(h, 19);

        // Counts snap to a step. Gold sparks move in tens between 20 and 320, while stars and
        // parabola streams move in fours between 8 and 160.
        addIntSlider(col1X, startY, w, sliderH, "explosion_gold_sparks", ZoltraakCinematicClientConfig.EXPLOSION_GOLD_SPARKS,
                20, 320, 10, ZoltraakCinematicClientConfig.getExplosionGoldSparks(),
                v -> Component.translatable("config.zoltraak_cinematic.option.explosion_gold_sparks.value", v));
        addIntSlider(col2X, startY, w, sliderH, "explosion_stars", ZoltraakCinematicClientConfig.EXPLOSION_FOUR_POINT_STARS,
                8, 160, 4, ZoltraakCinematicClientConfig.getExplosionFourPointStars(),
                v -> Component.translatable("config.zoltraak_cinematic.option.explosion_stars.value", v));

        addIntSlider(col1X, startY + rowH, w, sliderH, "explosion_parabola", ZoltraakCinematicClientConfig.EXPLOSION_PARABOLA_STREAMS,
                8, 160, 4, ZoltraakCinematicClientConfig.getExplosionParabolaStreams(),
                v -> Component.translatable("config.zoltraak_cinematic.option.explosion_parabola.value", v));
        // Cross rays take 0 to 12 in steps of 1. A value of 0 shows the off label, and any other
        // value is shown doubled, so a stored 3 reads as 6.
        addIntSlider(col2X, startY + rowH, w, sliderH, "explosion_cross_rays", ZoltraakCinematicClientConfig.EXPLOSION_CROSS_RAYS,
                0, 12, 1, ZoltraakCinematicClientConfig.getExplosionCrossRays(),
                v -> v <= 0
                        ? Component.translatable("config.zoltraak_cinematic.option.explosion_cross_rays.off")
                        : Component.translatable("config.zoltraak_cinematic.option.explosion_cross_rays.value", v * 2));

        // Suction lines move in twos between 0 and 60.
        addIntSlider(col1X, startY + rowH * 2, w, sliderH, "explosion_suction", ZoltraakCinematicClientConfig.EXPLOSION_SUCTION_LINES,
                0, 60, 2, ZoltraakCinematicClientConfig.getExplosionSuctionLines(),
                v -> Component.translatable("config.zoltraak_cinematic.option.explosion_suction.value", v));
        // Strength and scale factors use addPercentSlider, which shows a percent and stores
        // multiples of 0.05 inside each slider's own range.
        addPercentSlider(col2X, startY + rowH * 2, w, sliderH, "explosion_sky_flare", ZoltraakCinematicClientConfig.EXPLOSION_SKY_FLARE_STRENGTH,
                0.0, 2.5, ZoltraakCinematicClientConfig.getExplosionSkyFlareStrength());

        addPercentSlider(col1X, startY + rowH * 3, w, sliderH, "explosion_particle_scale", ZoltraakCinematicClientConfig.EXPLOSION_PARTICLE_SCALE,
                0.5, 2.0, ZoltraakCinematicClientConfig.getExplosionParticleScale());
        // Same config value and helper as the bloom tab's explosion glow, drawn here at the
        // shorter row height.
        addGlowSlider(col2X, startY + rowH * 3, w, sliderH, "bloom_explosion", ZoltraakCinematicClientConfig.EXPLOSION_GLOW, ZoltraakCinematicClientConfig.getExplosionGlow());

        addPercentSlider(col1X, startY + rowH * 4, w, sliderH, "explosion_sky_height", ZoltraakCinematicClientConfig.EXPLOSION_SKY_HEIGHT,
                0.5, 2.5, ZoltraakCinematicClientConfig.getExplosionSkyHeight());
        addPercentSlider(col2X, startY + rowH * 4, w, sliderH, "explosion_sky_ring_scale", ZoltraakCinematicClientConfig.EXPLOSION_SKY_RING_SCALE,
                0.4, 2.5, ZoltraakCinematicClientConfig.getExplosionSkyRingScale());

        addPercentSlider(col1X, startY + rowH * 5, w, sliderH, "explosion_dome_scale", ZoltraakCinematicClientConfig.EXPLOSION_DOME_SCALE,
                0.6, 2.0, ZoltraakCinematicClientConfig.getExplosionDomeScale());
    }

    /**
     * Integer slider built on the continuous ConfigSlider. The label and the saved value both pass
     * through snapInt with the same arguments, so the number shown matches what is stored. labelFn
     * receives the snapped integer, which lets callers such as cross rays change how it is
     * displayed.
     */
    private void addIntSlider(int x, int y, int w, int h, String key, ModConfigSpec.IntValue config, int min, int max,
                              int step, int initial, Function<Integer, Component> labelFn) {
        String labelKey = "config.zoltraak_cinematic.option." + key;
        ConfigSlider s = new ConfigSlider(
                x, y, w, h,
                min, max,
                initial,
                v -> labelFn.apply(snapInt(v, min, max, step)),
                v -> safeSet(config, snapInt(v, min, max, step))
        );
        s.setTooltip(Tooltip.create(Component.translatable(labelKey + ".tooltip")));
        this.addRenderableWidget(s);
    }

    /**
     * Double slider in steps of 0.05. roundToStep with scale 20 rounds to the nearest twentieth,
     * so 1.337 becomes 26.74, then 27, then 27 / 20 = 1.35, shown as 135 and saved as 1.35. Only
     * the saved value is clamped back into min..max; the label uses the rounded value as is.
     */
    private void addPercentSlider(int x, int y, int w, int h, String key, ModConfigSpec.DoubleValue config, double min, double max,
                                  float initial) {
        String labelKey = "config.zoltraak_cinematic.option." + key;
        ConfigSlider s = new ConfigSlider(
                x, y, w, h,
                min, max,
                initial,
                v -> Component.translatable(labelKey + ".value", Math.round(roundToStep(v, 20.0) * 100)),
                v -> safeSet(config, Math.max(min, Math.min(max, roundToStep(v, 20.0))))
        );
        s.setTooltip(Tooltip.create(Component.translatable(labelKey + ".tooltip")));
        this.addRenderableWidget(s);
    }

    /**
     * Rounds to the nearest multiple of step counted from zero, not from min, then clamps to
     * min..max. With step 10, an input of 157.3 gives round(15.73) = 16, so 160, and 324 becomes
     * 330 before the clamp brings it to 320. Math.round yields a long, which is cast to int after
     * the multiply.
     */
    private static int snapInt(double value, int min, int max, int step) {
        int snapped = (int) (Math.round(value / step) * step);
        return Math.max(min, Math.min(max, snapped));
    }

    /**
     * The audio tab puts the ear-ringing toggle and its 0 to 1 volume on the first row, and the
     * mod's own sound volume on the second.
     */
    private void buildAudioTab(int col1X, int col2X, int y, int w, int h) {
        boolean earRinging = ZoltraakCinematicClientConfig.isEarRingingEnabled();
        this.addRenderableWidget(
                CycleButton.onOffBuilder(earRinging)
                        .withTooltip(v ->
                                Tooltip.create(Component.translatable("config.zoltraak_cinematic.option.ear_ringing.tooltip")))
                        .create(col1X, y, w, h,
                                Component.translatable("config.zoltraak_cinematic.option.ear_ringing"),
                                (btn, value) -> safeSet(ZoltraakCinematicClientConfig.EAR_RINGING, value))
        );

        float ringInitial = ZoltraakCinematicClientConfig.getEarRingingVolume();
        ConfigSlider ringSlider = new ConfigSlider(
                col2X, y, w, h,
                0.0, 1.0,
                ringInitial,
                v -> Component.translatable("config.zoltraak_cinematic.option.ear_ringing_volume.value",
                        Math.round(v * 100)),
                v -> safeSet(ZoltraakCinematicClientConfig.EAR_RINGING_VOLUME, roundToStep(v, 100.0))
        );
        ringSlider.setTooltip(Tooltip.create(Component.translatable("config.zoltraak_cinematic.option.ear_ringing_volume.tooltip")));
        this.addRenderableWidget(ringSlider);

        // Mod sound volume goes up to 2, shown as up to 200 percent and stored with two decimals.
        float modInitial = ZoltraakCinematicClientConfig.getModSoundVolume();
        ConfigSlider modSlider = new ConfigSlider(
                col1X, y + 26, w, h,
                0.0, 2.0,
                modInitial,
                v -> Component.translatable("config.zoltraak_cinematic.option.mod_audio_volume.value",
                        Math.round(v * 100)),
                v -> safeSet(ZoltraakCinematicClientConfig.MOD_SOUND_VOLUME, roundToStep(v, 100.0))
        );
        modSlider.setTooltip(Tooltip.create(Component.translatable("config.zoltraak_cinematic.option.mod_audio_volume.tooltip")));
        this.addRenderableWidget(modSlider);
    }

    /**
     * Writes a literal value to every option the tabs expose, then saves once. These values are
     * written here directly and do not come from the spec's own definitions. Nothing is written
     * while the spec is not loaded, which matches safeSet.
     */
    private void resetDefaults() {
        if (!ZoltraakCinematicClientConfig.SPEC.isLoaded()) {
            return;
        }

        ZoltraakCinematicClientConfig.BARRIER_VIEW.set("CENTER_FADE");
        ZoltraakCinematicClientConfig.BARRIER_OPACITY.set(0.35);
        ZoltraakCinematicClientConfig.CIRCLE_VIEW.set("CENTER_FADE");
        ZoltraakCinematicClientConfig.CIRCLE_OPACITY.set(0.45);

        ZoltraakCinematicClientConfig.FLIGHT_TILT.set(true);
        ZoltraakCinematicClientConfig.CAMERA_SHAKE.set(true);
        ZoltraakCinematicClientConfig.SHAKE_STRENGTH.set(1.0);
        ZoltraakCinematicClientConfig.SCREEN_FLASH.set(true);
        ZoltraakCinematicClientConfig.FLASH_STRENGTH.set(1.0);
        ZoltraakCinematicClientConfig.CUTSCENE_CAMERA.set(true);

        ZoltraakCinematicClientConfig.HOLE_QUALITY.set("MEDIUM");
        ZoltraakCinematicClientConfig.DISK_SIZE.set(22.0);
        ZoltraakCinematicClientConfig.LENS_FLARES.set(true);
        ZoltraakCinematicClientConfig.LIGHT_BENDING.set(true);
        ZoltraakCinematicClientConfig.COLOR_FRINGE.set(true);
        ZoltraakCinematicClientConfig.WORLD_GLOW.set("SHADERS_ONLY");

        ZoltraakCinematicClientConfig.EAR_RINGING.set(true);
        ZoltraakCinematicClientConfig.EAR_RINGING_VOLUME.set(0.8);
        ZoltraakCinematicClientConfig.MOD_SOUND_VOLUME.set(1.0);

        ZoltraakCinematicClientConfig.ZOLTRAAK_GLOW.set(1.0);
        ZoltraakCinematicClientConfig.GREAT_ZOLTRAAK_GLOW.set(1.0);
        ZoltraakCinematicClientConfig.BARRAGE_GLOW.set(1.0);
        ZoltraakCinematicClientConfig.BARRIER_GLOW.set(1.0);
        ZoltraakCinematicClientConfig.GARGANTUA_GLOW.set(1.0);
        ZoltraakCinematicClientConfig.QUAL_GLOW.set(1.0);
        ZoltraakCinematicClientConfig.EXPLOSION_GLOW.set(1.0);

        ZoltraakCinematicClientConfig.EXPLOSION_GOLD_SPARKS.set(160);
        ZoltraakCinematicClientConfig.EXPLOSION_FOUR_POINT_STARS.set(64);
        ZoltraakCinematicClientConfig.EXPLOSION_PARABOLA_STREAMS.set(64);
        ZoltraakCinematicClientConfig.EXPLOSION_CROSS_RAYS.set(6);
        ZoltraakCinematicClientConfig.EXPLOSION_SUCTION_LINES.set(28);
        ZoltraakCinematicClientConfig.EXPLOSION_SKY_FLARE_STRENGTH.set(1.35);
        ZoltraakCinematicClientConfig.EXPLOSION_PARTICLE_SCALE.set(1.15);
        ZoltraakCinematicClientConfig.EXPLOSION_SKY_HEIGHT.set(1.0);
        ZoltraakCinematicClientConfig.EXPLOSION_SKY_RING_SCALE.set(1.0);
        ZoltraakCinematicClientConfig.EXPLOSION_DOME_SCALE.set(1.0);

        // A single save after all writes, rather than one per value.
        saveConfig();
    }

    /**
     * Replaces the standard screen background with a full-screen vertical gradient between two
     * dark, mostly opaque ARGB colours.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fillGradient(0, 0, this.width, this.height,
                0xF2060912,
                0xFC020408);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background and every widget first, so the title, subtitle and
        // dividers below are painted on top of them.
        super.render(graphics, mouseX, mouseY, partialTick);

        int centerX = this.width / 2;
        MutableComponent header = Component.translatable("config.zoltraak_cinematic.title")
                .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD);
        MutableComponent subtitle = Component.translatable("config.zoltraak_cinematic.subtitle")
                .withStyle(ChatFormatting.GRAY);

        // Header at y 10 and subtitle at y 22, both above the tab row, which starts at y 36.
        graphics.drawCenteredString(this.font, header, centerX, 10, 0xFFFFFF);
        graphics.drawCenteredString(this.font, subtitle, centerX, 22, 0xAAAAAA);

        // Divider between the tab row, which ends at y 56, and the content rows starting at y 66,
        // spanning 370 px around the center.
        int lineY = 59;
        graphics.fill(centerX - 185, lineY, centerX + 185, lineY + 1, 0x4433C0FF);

        // The second divider follows getFooterY, so it stays 6 px above the reset and done buttons
        // at any height.
        int bottomLineY = getFooterY() - 6;
        graphics.fill(centerX - 185, bottomLineY, centerX + 185, bottomLineY + 1, 0x4433C0FF);
    }

    /**
     * Saves before leaving so that edits made through safeSet reach the file. The parent check
     * compares class names as strings, so it runs without any Sodium class being present.
     */
    @Override
    public void onClose() {
        saveConfig();
        if (parent != null && "net.caffeinemc.mods.sodium.client.gui.VideoSettingsScreen".equals(parent.getClass().getName())) {
            refreshSodiumOptions();
        }
        // setScreen is skipped when minecraft has not been set on this screen.
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    /**
     * Shared write path for every widget. While the spec is not loaded, set is never called and
     * the value is dropped without notice.
     */
    private static <T> void safeSet(ModConfigSpec.ConfigValue<T> config, T value) {
        if (ZoltraakCinematicClientConfig.SPEC.isLoaded()) {
            config.set(value);
        }
    }

    /**
     * Rounds to the nearest 1/scale. Scale 100 keeps two decimals (0.3456 gives 0.35), scale 10
     * keeps one, and scale 20 gives multiples of 0.05.
     */
    private static double roundToStep(double value, double scale) {
        return Math.round(value * scale) / scale;
    }

    /**
     * Writes the spec to disk only when it is loaded. Any exception from the save is swallowed, so
     * a failed save produces no message and closing carries on.
     */
    private static void saveConfig() {
        if (!ZoltraakCinematicClientConfig.SPEC.isLoaded()) {
            return;
        }
        try {
            ZoltraakCinematicClientConfig.SPEC.save();
        } catch (Exception ignored) {
        }
    }

    // Sodium is optional, so its option bindings are reloaded via reflection
    private static void refreshSodiumOptions() {
        // Reads the static CONFIG field of Sodium's config manager and invokes its
        // reset-from-bindings method. Catching Throwable covers a missing class, field or method
        // as well as anything thrown inside the call, and all of these are ignored.
        try {
            Class<?> configManagerClass = Class.forName("net.caffeinemc.mods.sodium.client.config.ConfigManager");
            Object config = configManagerClass.getField("CONFIG").get(null);
            if (config != null) {
                config.getClass().getMethod("resetAllOptionsFromBindings").invoke(config);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Slider whose base class keeps a track position from 0 to 1. This subclass maps that position
     * linearly onto min..max and passes the real value to two callbacks, one for the label and one
     * for storing. No rounding happens here; the callers' callbacks do it.
     */
    public static class ConfigSlider extends AbstractSliderButton {

        /**
         * Range ends used by the constructor and both overrides, each of which divides or scales
         * by max - min, so max has to be greater than min.
         */
        private final double min;
        private final double max;
        /**
         * Turns a real value into the slider's label text.
         */
        private final Function<Double, Component> messageProvider;
        /**
         * Receives the real value whenever the base slider reports a new position.
         */
        private final Consumer<Double> onChange;

        public ConfigSlider(int x, int y, int w, int h, double min, double max, double initial,
                            Function<Double, Component> messageProvider,
                            Consumer<Double> onChange) {
            // The initial value is clamped into range and normalised. For 0..3 and 1.0 the start
            // position is 1/3, and a value outside the range starts the slider at the nearer end.
            super(x, y, w, h,
                    Component.empty(),
                    (Math.max(min, Math.min(max, initial)) - min) / (max - min));
            this.min = min;
            this.max = max;
            this.messageProvider = messageProvider;
            this.onChange = onChange;
            // Must run after the fields are assigned, because it reads min, max and
            // messageProvider. The super call set an empty message, so without this the label
            // would stay blank until the slider first moves.
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // Maps the position back to a real value: position 0.4375 on 8..40 gives 8 + 0.4375 *
            // 32 = 22.
            double actual = min + value * (max - min);
            this.setMessage(messageProvider.apply(actual));
        }

        @Override
        protected void applyValue() {
            // Same mapping as updateMessage. The screen's callbacks write the config straight
            // away, so there is no later apply step beyond this.
            double actual = min + value * (max - min);
            onChange.accept(actual);
        }
    }
}
