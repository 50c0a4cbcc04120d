/*
 * Builds Zoltraak's tab in Sodium's video settings: an entry page that opens the mod's own config
 * screen, followed by option pages for barrier and camera, shaders, bloom, explosion and audio
 * settings. Each option binds a Sodium control to a value in ZoltraakCinematicClientConfig. Its
 * setter converts the control's integer or enum value into the stored form and writes it only once
 * SPEC is loaded; its getter reads the stored value and converts it back into the control's form.
 * The shared STORAGE handler saves the spec, the enums turn stored strings into choices with
 * translated labels, and snapToRange keeps read-back values on each slider's grid.
 */
package com.raldetor.zoltraakcinematic.compat.sodium;

import com.raldetor.zoltraakcinematic.client.gui.ZoltraakConfigScreen;
import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicClientConfig;

import java.util.Locale;
import java.util.function.DoubleSupplier;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;
import java.util.function.IntSupplier;

import net.caffeinemc.mods.sodium.api.config.ConfigEntryPoint;
import net.caffeinemc.mods.sodium.api.config.StorageEventHandler;
import net.caffeinemc.mods.sodium.api.config.option.OptionImpact;
import net.caffeinemc.mods.sodium.api.config.structure.ConfigBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.ModOptionsBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionGroupBuilder;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Registers Zoltraak's options as a tab in Sodium's video settings screen.
 */
public class ZoltraakSodiumConfig implements ConfigEntryPoint
{
    /**
     * 24-bit RGB value handed to setBaseThemeRGB as the base colour of the tab's theme.
     */
    private static final int ZOLTRAAK_CYAN = 0x33C0FF;

	/**
	 * Icon texture for the tab in the mod's own namespace, passed to setNonTintedIcon in
	 * registerConfigLate.
	 */
	private static final ResourceLocation LOGO =
			ResourceLocation.fromNamespaceAndPath("zoltraak_cinematic", "textures/gui/logo.png");

    /**
     * Storage handler that every option in this tab registers, so any change leads to the same
     * single action: writing the client spec to its file. It does nothing while the spec is not
     * loaded, and any exception thrown by save() is caught and dropped, so a failing write does
     * not propagate out of the handler.
     */
    private static final StorageEventHandler STORAGE = () ->
    {
		if (ZoltraakCinematicClientConfig.SPEC.isLoaded())
        {
			try { ZoltraakCinematicClientConfig.SPEC.save(); } catch (Exception ignored) {}
        }
    };

    /**
     * Choices for the barrier_view option. Each constant's key builds its translation keys; for
     * example, MINIMAL gives config.zoltraak_cinematic.barrier_view.minimal for the label and the
     * same key plus .desc for the tooltip. The binding stores name(), such as "EDGE_ONLY", and
     * fromConfig maps the stored string back through canonicalViewName.
     */
    public enum BarrierView
    {
        CENTER_FADE("center_fade"), MINIMAL("minimal"), EDGE_ONLY("edge_only"), FULL("full");
        private final String key;
        BarrierView(String key) { this.key = key; }
        public Component label()       { return Component.translatable("config.zoltraak_cinematic.barrier_view." + key); }
        public Component description() { return Component.translatable("config.zoltraak_cinematic.barrier_view." + key + ".desc"); }
		/**
		 * valueOf cannot throw here because canonicalViewName only returns one of the four
		 * constant names; for example, " perimeter " is trimmed and upper-cased to PERIMETER and
		 * becomes EDGE_ONLY.
		 */
		public static BarrierView fromConfig(String s) { return valueOf(canonicalViewName(s)); }
    }

    /**
     * Maps a stored view name onto an enum constant name. The legacy names LIGHT and PERIMETER are accepted as
     * MINIMAL and EDGE_ONLY; anything unknown or null falls back to CENTER_FADE.
     */
	private static String canonicalViewName(String s)
	{
		if (s == null) return "CENTER_FADE";
		// Trimming and upper-casing with Locale.ROOT make the match ignore case and surrounding
		// spaces whatever the user's locale. "center_fade" has no case of its own and reaches the
		// default arm, which gives the same result.
		return switch (s.trim().toUpperCase(Locale.ROOT))
		{
			case "MINIMAL", "LIGHT"     -> "MINIMAL";
			case "EDGE_ONLY", "PERIMETER" -> "EDGE_ONLY";
			case "FULL"                 -> "FULL";
			default                     -> "CENTER_FADE";
		};
	}

    /**
     * The same four choices and stored names as BarrierView, but with circle_view translation
     * keys, backing the circle_view option.
     */
    public enum CircleView
    {
        CENTER_FADE("center_fade"), MINIMAL("minimal"), EDGE_ONLY("edge_only"), FULL("full");
        private final String key;
        CircleView(String key) { this.key = key; }
        public Component label()       { return Component.translatable("config.zoltraak_cinematic.circle_view." + key); }
        public Component description() { return Component.translatable("config.zoltraak_cinematic.circle_view." + key + ".desc"); }
		/**
		 * Shares canonicalViewName with BarrierView, so the legacy names are accepted here as
		 * well; for example, a stored "light" reads back as MINIMAL.
		 */
		public static CircleView fromConfig(String s) { return valueOf(canonicalViewName(s)); }
    }

    /**
     * Quality choices for the black hole option, stored by name() and read back through
     * fromConfig; translation keys use the hole_quality prefix.
     */
    public enum HoleQuality
    {
        LOW("low"), MEDIUM("medium"), HIGH("high"), ULTRA("ultra");
        private final String key;
        HoleQuality(String key) { this.key = key; }
        public Component label()       { return Component.translatable("config.zoltraak_cinematic.hole_quality." + key); }
        public Component description() { return Component.translatable("config.zoltraak_cinematic.hole_quality." + key + ".desc"); }
        public static HoleQuality fromConfig(String s)
        {
			// Null and any unrecognised text fall back to MEDIUM, which is also the option's
			// default, so a stored value that does not match shows as the default choice.
			if (s == null) return MEDIUM;
			return switch (s.trim().toUpperCase(Locale.ROOT))
			{
                case "LOW"  -> LOW;
                case "HIGH" -> HIGH;
                case "ULTRA"-> ULTRA;
                default     -> MEDIUM;
            };
        }
    }

    /**
     * Modes for the world_glow option, stored by name() like the other enums.
     */
    public enum WorldGlowMode
    {
        SHADERS_ONLY("shaders_only"), ALWAYS("always"), OFF("off");
        private final String key;
        WorldGlowMode(String key) { this.key = key; }
        public Component label()       { return Component.translatable("config.zoltraak_cinematic.world_glow." + key); }
        public Component description() { return Component.translatable("config.zoltraak_cinematic.world_glow." + key + ".desc"); }
        public static WorldGlowMode fromConfig(String s)
        {
			// Null reads as SHADERS_ONLY, matching the option's default value.
			if (s == null) return SHADERS_ONLY;
			return switch (s.trim().toUpperCase(Locale.ROOT))
			{
				// The case list admits the three constant names, then the nested test picks ALWAYS
				// or OFF and leaves SHADERS_ONLY for the remaining match. The default arm also
				// gives SHADERS_ONLY, so " off " reads back as OFF and "dim" as SHADERS_ONLY.
				case "ALWAYS", "SHADERS_ONLY", "OFF" -> "ALWAYS".equals(s.trim().toUpperCase(Locale.ROOT)) ? ALWAYS
						: "OFF".equals(s.trim().toUpperCase(Locale.ROOT)) ? OFF : SHADERS_ONLY;
				default -> SHADERS_ONLY;
			};
        }
    }

    /**
     * Sodium entry point that declares the whole tab. Every option follows the same binding
     * pattern. The setter lambda checks SPEC.isLoaded() before writing the converted value, so a
     * change made before the spec has loaded is dropped rather than written. The getter converts
     * the stored value into the control's units, through snapToRange for sliders. setDefaultValue
     * is given in slider units, not stored units; for example, it is 35 for a barrier opacity that
     * is stored as 0.35.
     */
    @Override
    public void registerConfigLate(ConfigBuilder builder)
    {
        // The percentage sliders on the first page (barrier, circle and flash) run from 0 to 100
        // in steps of 5 and store v / 100.0. Reading multiplies by 100 and snaps, so a stored 0.37
        // shows as 35, and writing it back would give 0.35. Shake strength is a 0 to 30 slider
        // stored as v / 10.0 and labelled as a multiplier: 15 stores 1.5 and shows "1.5x". Disk
        // size is stored unscaled, from 8 to 40.
        ModOptionsBuilder mod = builder.registerOwnModOptions()
			.setName("Zoltraak")
			.setNonTintedIcon(LOGO)	// our own PNG, drawn untinted
                .setColorTheme(builder.createColorTheme().setBaseThemeRGB(ZOLTRAAK_CYAN));

        // Page that opens the mod's own config screen.
		mod.addPage(builder.createExternalPage()
				.setName(Component.translatable("config.zoltraak_cinematic.sodium_page"))
                .setScreenConsumer(parent -> Minecraft.getInstance().setScreen(
					new ZoltraakConfigScreen(parent))));

        // ---------------------------------------------------------------- barrier & camera page
        mod.addPage(builder.createOptionPage()
			.setName(Component.translatable("config.zoltraak_cinematic.page.barrier_camera"))
            .addOptionGroup(builder.createOptionGroup()
				.setName(Component.translatable("config.zoltraak_cinematic.group.barrier"))
                .addOption(builder.createEnumOption(id("barrier_view"), BarrierView.class)
                    .setName(Component.translatable("config.zoltraak_cinematic.option.barrier_view"))
                    .setTooltip(BarrierView::description)
					.setElementNameProvider(BarrierView::label)
                    .setImpact(OptionImpact.LOW)
                    .setStorageHandler(STORAGE)
                    .setDefaultValue(BarrierView.CENTER_FADE)
                    .setBinding(
						view -> { if (ZoltraakCinematicClientConfig.SPEC.isLoaded()) ZoltraakCinematicClientConfig.BARRIER_VIEW.set(view.name()); },
						() -> BarrierView.fromConfig(ZoltraakCinematicClientConfig.getBarrierView())))
                .addOption(builder.createIntegerOption(id("barrier_opacity"))
                    .setName(Component.translatable("config.zoltraak_cinematic.option.barrier_opacity"))
                    .setTooltip(Component.translatable("config.zoltraak_cinematic.option.barrier_opacity.tooltip"))
                    .setRange(0, 100, 5)
					.setValueFormatter(v -> Component.literal(v + "%"))
                    .setImpact(OptionImpact.LOW)
                    .setStorageHandler(STORAGE)
                    .setDefaultValue(35)
                    .setBinding(
						v -> { if (ZoltraakCinematicClientConfig.SPEC.isLoaded()) ZoltraakCinematicClientConfig.BARRIER_OPACITY.set(v / 100.0); },
						() -> snapToRange(ZoltraakCinematicClientConfig.getBarrierOpacity() * 100, 0, 100, 5))))
            .addOptionGroup(builder.createOptionGroup()
				.setName(Component.translatable("config.zoltraak_cinematic.group.magic_circle"))
                .addOption(builder.createEnumOption(id("circle_view"), CircleView.class)
                    .setName(Component.translatable("config.zoltraak_cinematic.option.circle_view"))
                    .setTooltip(CircleView::description)
					.setElementNameProvider(CircleView::label)
                    .setImpact(OptionImpact.LOW)
                    .setStorageHandler(STORAGE)
                    .setDefaultValue(CircleView.CENTER_FADE)
                    .setBinding(
						view -> { if (ZoltraakCinematicClientConfig.SPEC.isLoaded()) ZoltraakCinematicClientConfig.CIRCLE_VIEW.set(view.name()); },
						() -> CircleView.fromConfig(ZoltraakCinematicClientConfig.getCircleView())))
                .addOption(builder.createIntegerOption(id("circle_opacity"))
                    .setName(Component.translatable("config.zoltraak_cinematic.option.circle_opacity"))
                    .setTooltip(Component.translatable("config.zoltraak_cinematic.option.circle_opacity.tooltip"))
                    .setRange(0, 100, 5)
					.setValueFormatter(v -> Component.literal(v + "%"))
                    .setImpact(OptionImpact.LOW)
                    .setStorageHandler(STORAGE)
                    .setDefaultValue(45)
                    .setBinding(
						v -> { if (ZoltraakCinematicClientConfig.SPEC.isLoaded()) ZoltraakCinematicClientConfig.CIRCLE_OPACITY.set(v / 100.0); },
						() -> snapToRange(ZoltraakCinematicClientConfig.getCircleOpacity() * 100, 0, 100, 5))))
            .addOptionGroup(builder.createOptionGroup()
				.setName(Component.translatable("config.zoltraak_cinematic.group.camera"))
                .addOption(builder.createBooleanOption(id("camera_shake"))
                    .setName(Component.translatable("config.zoltraak_cinematic.option.camera_shake"))
                    .setTooltip(Component.translatable("config.zoltraak_cinematic.option.camera_shake.tooltip"))
                    .setImpact(OptionImpact.LOW)
                    .setStorageHandler(STORAGE)
                    .setDefaultValue(true)
                    .setBinding(
						v -> { if (ZoltraakCinematicClientConfig.SPEC.isLoaded()) ZoltraakCinematicClientConfig.CAMERA_SHAKE.set(v); },
						ZoltraakCinematicClientConfig::isCameraShakeEnabled))
                .addOption(builder.createIntegerOption(id("shake_strength"))
                    .setName(Component.translatable("config.zoltraak_cinematic.option.shake_strength"))
                    .setTooltip(Component.translatable("config.zoltraak_cinematic.option.shake_strength.tooltip"))
                    .setRange(0, 30, 1)
					.setValueFormatter(v -> Component.literal(String.format(Locale.ROOT, "%.1fx", v / 10.0)))
                    .setImpact(OptionImpact.LOW)
                    .setStorageHandler(STORAGE)
                    .setDefaultValue(10)
                    .setBinding(
						v -> { if (ZoltraakCinematicClientConfig.SPEC.isLoaded()) ZoltraakCinematicClientConfig.SHAKE_STRENGTH.set(v / 10.0); },
						() -> snapToRange(ZoltraakCinematicClientConfig.getShakeStrength() * 10, 0, 30, 1)))
                .addOption(builder.createBooleanOption(id("screen_flash"))
                    .setName(Component.translatable("config.zoltraak_cinematic.option.screen_flash"))
                    .setTooltip(Component.translatable("config.zoltraak_cinematic.option.screen_flash.tooltip"))
                    .setImpact(OptionImpact.LOW)
                    .setStorageHandler(STORAGE)
                    .setDefaultValue(true)
                    .setBinding(
						v -> { if (ZoltraakCinematicClientConfig.SPEC.isLoaded()) ZoltraakCinematicClientConfig.SCREEN_FLASH.set(v); },
						ZoltraakCinematicClientConfig::isScreenFlashEnabled))
                .addOption(builder.createIntegerOption(id("flash_strength"))
                    .setName(Component.translatable("config.zoltraak_cinematic.option.flash_strength"))
                    .setTooltip(Component.translatable("config.zoltraak_cinematic.option.flash_strength.tooltip"))
                    .setRange(0, 100, 5)
					.setValueFormatter(v -> Component.literal(v + "%"))
                    .setImpact(OptionImpact.LOW)
                    .setStorageHandler(STORAGE)
                    .setDefaultValue(100)
                    .setBinding(
						v -> { if (ZoltraakCinematicClientConfig.SPEC.isLoaded()) ZoltraakCinematicClientConfig.FLASH_STRENGTH.set(v / 100.0); },
						() -> snapToRange(ZoltraakCinematicClientConfig.getFlashStrength() * 100, 0, 100, 5)))
                .addOption(builder.createBooleanOption(id("flight_tilt"))
                    .setName(Component.translatable("config.zoltraak_cinematic.option.flight_tilt"))
                    .setTooltip(Component.translatable("config.zoltraak_cinematic.option.flight_tilt.tooltip"))
                    .setImpact(OptionImpact.LOW)
                    .setStorageHandler(STORAGE)
                    .setDefaultValue(true)
                    .setBinding(
						v -> { if (ZoltraakCinematicClientConfig.SPEC.isLoaded()) ZoltraakCinematicClientConfig.FLIGHT_TILT.set(v); },
						ZoltraakCinematicClientConfig::isFlightTiltEnabled))
                .addOption(builder.createBooleanOption(id("cutscene_camera"))
                    .setName(Component.translatable("config.zoltraak_cinematic.option.cinematic_camera"))
                    .setTooltip(Component.translatable("config.zoltraak_cinematic.option.cinematic_camera.tooltip"))
                    .setImpact(OptionImpact.LOW)
                    .setStorageHandler(STORAGE)
                    .setDefaultValue(true)
                    .setBinding(
						v -> { if (ZoltraakCinematicClientConfig.SPEC.isLoaded()) ZoltraakCinematicClientConfig.CUTSCENE_CAMERA.set(v); },
						ZoltraakCinematicClientConfig::isCutsceneCameraEnabled))));

        // ---------------------------------------------------------------- shaders page
        mod.addPage(builder.createOptionPage()
			.setName(Component.translatable("config.zoltraak_cinematic.page.shaders"))
            .addOptionGroup(builder.createOptionGroup()
				.setName(Component.translatable("config.zoltraak_cinematic.group.black_hole"))
                .addOption(builder.createEnumOption(id("black_hole_quality"), HoleQuality.class)
                    .setName(Component.translatable("config.zoltraak_cinematic.option.hole_quality"))
                    .setTooltip(HoleQuality::description)
					.setElementNameProvider(HoleQuality::label)
                    .setImpact(OptionImpact.HIGH)
                    .setStorageHandler(STORAGE)
                    .setDefaultValue(HoleQuality.MEDIUM)
                    .setBinding(
						q -> { if (ZoltraakCinematicClientConfig.SPEC.isLoaded()) ZoltraakCinematicClientConfig.HOLE_QUALITY.set(q.name()); },
						() -> HoleQuality.fromConfig(ZoltraakCinematicClientConfig.getHoleQuality())))
                .addOption(builder.createIntegerOption(id("disk_size"))
                    .setName(Component.translatable("config.zoltraak_cinematic.option.disk_size"))
                    .setTooltip(Component.translatable("config.zoltraak_cinematic.option.disk_size.tooltip"))
                    .setRange(8, 40, 1)
					.setValueFormatter(v -> Component.literal(String.valueOf(v)))
                    .setImpact(OptionImpact.MEDIUM)
                    .setStorageHandler(STORAGE)
                    .setDefaultValue(22)
                    .setBinding(
						v -> { if (ZoltraakCinematicClientConfig.SPEC.isLoaded()) ZoltraakCinematicClientConfig.DISK_SIZE.set((double) v); },
						() -> snapToRange(ZoltraakCinematicClientConfig.getDiskSize(), 8, 40, 1)))
                .addOption(builder.createBooleanOption(id("light_bending"))
                    .setName(Component.translatable("config.zoltraak_cinematic.option.light_bending"))
                    .setTooltip(Component.translatable("config.zoltraak_cinematic.option.light_bending.tooltip"))
                    .setImpact(OptionImpact.LOW)
                    .setStorageHandler(STORAGE)
                    .setDefaultValue(true)
                    .setBinding(
						v -> { if (ZoltraakCinematicClientConfig.SPEC.isLoaded()) ZoltraakCinematicClientConfig.LIGHT_BENDING.set(v); },
						ZoltraakCinematicClientConfig::isLightBendingEnabled)))
            .addOptionGroup(builder.createOptionGroup()
				.setName(Component.translatable("config.zoltraak_cinematic.group.effects"))
                .addOption(builder.createBooleanOption(id("lens_flares"))
                    .setName(Component.translatable("config.zoltraak_cinematic.option.lens_flares"))
                    .setTooltip(Component.translatable("config.zoltraak_cinematic.option.lens_flares.tooltip"))
                    .setImpact(OptionImpact.LOW)
                    .setStorageHandler(STORAGE)
                    .setDefaultValue(true)
                    .setBinding(
						v -> { if (ZoltraakCinematicClientConfig.SPEC.isLoaded()) ZoltraakCinematicClientConfig.LENS_FLARES.set(v); },
						ZoltraakCinematicClientConfig::isLensFlaresEnabled))
                .addOption(builder.createBooleanOption(id("color_fringe"))
                    .setName(Component.translatable("config.zoltraak_cinematic.option.color_fringe"))
                    .setTooltip(Component.translatable("config.zoltraak_cinematic.option.color_fringe.tooltip"))
                    .setImpact(OptionImpact.LOW)
                    .setStorageHandler(STORAGE)
                    .setDefaultValue(true)
                    .setBinding(
						v -> { if (ZoltraakCinematicClientConfig.SPEC.isLoaded()) ZoltraakCinematicClientConfig.COLOR_FRINGE.set(v); },
						ZoltraakCinematicClientConfig::isColorFringeEnabled))
                .addOption(builder.createEnumOption(id("world_glow"), WorldGlowMode.class)
                    .setName(Component.translatable("config.zoltraak_cinematic.option.world_glow"))
                    .setTooltip(WorldGlowMode::description)
					.setElementNameProvider(WorldGlowMode::label)
                    .setImpact(OptionImpact.MEDIUM)
                    .setStorageHandler(STORAGE)
                    .setDefaultValue(WorldGlowMode.SHADERS_ONLY)
                    .setBinding(
						m -> { if (ZoltraakCinematicClientConfig.SPEC.isLoaded()) ZoltraakCinematicClientConfig.WORLD_GLOW.set(m.name()); },
						() -> WorldGlowMode.fromConfig(ZoltraakCinematicClientConfig.getWorldGlow())))));

        // ---------------------------------------------------------------- bloom page
        OptionGroupBuilder bloomGroup = builder.createOptionGroup()
			.setName(Component.translatable("config.zoltraak_cinematic.bloom_header"));
        // Each call appends one slider to bloomGroup in place, and the filled group is then placed
        // on its own page below. The first string is the option id and the second is the
        // translation key suffix; all seven sliders share addGlowOption's 5 percent scale.
        addGlowOption(builder, bloomGroup, "glow_zoltraak",  "bloom_zoltraak",  ZoltraakCinematicClientConfig.ZOLTRAAK_GLOW,        ZoltraakCinematicClientConfig::getZoltraakGlow);
        addGlowOption(builder, bloomGroup, "glow_great",     "bloom_great",     ZoltraakCinematicClientConfig.GREAT_ZOLTRAAK_GLOW,  ZoltraakCinematicClientConfig::getGreatZoltraakGlow);
        addGlowOption(builder, bloomGroup, "glow_barrage",   "bloom_barrage",   ZoltraakCinematicClientConfig.BARRAGE_GLOW,         ZoltraakCinematicClientConfig::getBarrageGlow);
        addGlowOption(builder, bloomGroup, "glow_barrier",   "bloom_barrier",   ZoltraakCinematicClientConfig.BARRIER_GLOW,         ZoltraakCinematicClientConfig::getBarrierGlow);
        addGlowOption(builder, bloomGroup, "glow_gargantua", "bloom_gargantua", ZoltraakCinematicClientConfig.GARGANTUA_GLOW,      ZoltraakCinematicClientConfig::getGargantuaGlow);
        addGlowOption(builder, bloomGroup, "glow_qual",      "bloom_qual",      ZoltraakCinematicClientConfig.QUAL_GLOW,            ZoltraakCinematicClientConfig::getQualGlow);
        addGlowOption(builder, bloomGroup, "glow_explosion", "bloom_explosion", ZoltraakCinematicClientConfig.EXPLOSION_GLOW,       ZoltraakCinematicClientConfig::getExplosionGlow);
        mod.addPage(builder.createOptionPage()
			.setName(Component.translatable("config.zoltraak_cinematic.page.bloom"))
            .addOptionGroup(bloomGroup));

        // --------------- explosion particles & effects page
        // Slider positions are scaled down from the stored config values and multiplied back up when applied.
        OptionGroupBuilder explosionParticles = builder.createOptionGroup()
			.setName(Component.translatable("config.zoltraak_cinematic.group.explosion_particles"));
        // Particle counts are stored as whole numbers, ten times the slider value for gold sparks
        // and four times for stars and parabola streams. The gold-spark default of 16 stores 160,
        // and its label also shows 160. Reading divides and snaps, so a stored 165 becomes 16.5,
        // rounds to 17 and would be written back as 170.
        addScaledIntOption(builder, explosionParticles, "explosion_gold_sparks", "explosion_gold_sparks", 2, 32, 16,
			v -> Component.translatable("config.zoltraak_cinematic.option.explosion_gold_sparks.value", v * 10),
            v -> safeSetInt(ZoltraakCinematicClientConfig.EXPLOSION_GOLD_SPARKS, v * 10),
            () -> snapToRange(ZoltraakCinematicClientConfig.getExplosionGoldSparks() / 10.0f, 2, 32, 1));
        // A slider from 2 to 40 stores 8 to 160 stars; the default of 16 stores 64.
        addScaledIntOption(builder, explosionParticles, "explosion_stars", "explosion_stars", 2, 40, 16,
			v -> Component.translatable("config.zoltraak_cinematic.option.explosion_stars.value", v * 4),
            v -> safeSetInt(ZoltraakCinematicClientConfig.EXPLOSION_FOUR_POINT_STARS, v * 4),
            () -> snapToRange(ZoltraakCinematicClientConfig.getExplosionFourPointStars() / 4.0f, 2, 40, 1));
        // Uses the same scale as the stars option, the slider value times 4, so 40 stores 160
        // parabola streams.
        addScaledIntOption(builder, explosionParticles, "explosion_parabola", "explosion_parabola", 2, 40, 16,
			v -> Component.translatable("config.zoltraak_cinematic.option.explosion_parabola.value", v * 4),
            v -> safeSetInt(ZoltraakCinematicClientConfig.EXPLOSION_PARABOLA_STREAMS, v * 4),
            () -> snapToRange(ZoltraakCinematicClientConfig.getExplosionParabolaStreams() / 4.0f, 2, 40, 1));
        // A percentage in steps of 5: the slider from 10 to 40 stores 0.5 to 2.0, and the default
        // of 23 stores 1.15, labelled 115%. Reading multiplies by 20, the inverse of v * 5 / 100.
        addScaledIntOption(builder, explosionParticles, "explosion_particle_scale", "explosion_particle_scale", 10, 40, 23,
			v -> Component.literal((v * 5) + "%"),
            v -> safeSetDouble(ZoltraakCinematicClientConfig.EXPLOSION_PARTICLE_SCALE, v * 5 / 100.0),
            () -> snapToRange(ZoltraakCinematicClientConfig.getExplosionParticleScale() * 20, 10, 40, 1));

        OptionGroupBuilder explosionEffects = builder.createOptionGroup()
			.setName(Component.translatable("config.zoltraak_cinematic.group.explosion_flares"));
        // Cross rays are stored exactly as the slider value while the label shows twice that, so 6
        // stores 6 and is labelled with 12. A value of 0 switches to the separate .off label.
        addScaledIntOption(builder, explosionEffects, "explosion_cross_rays", "explosion_cross_rays", 0, 12, 6,
			v -> v <= 0 ? Component.translatable("config.zoltraak_cinematic.option.explosion_cross_rays.off")
				: Component.translatable("config.zoltraak_cinematic.option.explosion_cross_rays.value", v * 2),
            v -> safeSetInt(ZoltraakCinematicClientConfig.EXPLOSION_CROSS_RAYS, v),
            () -> snapToRange(ZoltraakCinematicClientConfig.getExplosionCrossRays(), 0, 12, 1));
        // Suction lines are stored as twice the slider value, 0 to 60; the default of 14 stores
        // 28, and the label shows the same 28.
        addScaledIntOption(builder, explosionEffects, "explosion_suction", "explosion_suction", 0, 30, 14,
			v -> Component.translatable("config.zoltraak_cinematic.option.explosion_suction.value", v * 2),
            v -> safeSetInt(ZoltraakCinematicClientConfig.EXPLOSION_SUCTION_LINES, v * 2),
            () -> snapToRange(ZoltraakCinematicClientConfig.getExplosionSuctionLines() / 2.0f, 0, 30, 1));
        // Sky flare strength uses the 5 percent scale: the slider from 0 to 50 gives 0.0 to 2.5,
        // and the default of 27 stores 1.35.
        addScaledIntOption(builder, explosionEffects, "explosion_sky_flare", "explosion_sky_flare", 0, 50, 27,
			v -> Component.literal((v * 5) + "%"),
            v -> safeSetDouble(ZoltraakCinematicClientConfig.EXPLOSION_SKY_FLARE_STRENGTH, v * 5 / 100.0),
            () -> snapToRange(ZoltraakCinematicClientConfig.getExplosionSkyFlareStrength() * 20, 0, 50, 1));
        // A slider from 10 to 50 stores 0.5 to 2.5; the default of 20 stores 1.0, labelled 100%.
        addScaledIntOption(builder, explosionEffects, "explosion_sky_height", "explosion_sky_height", 10, 50, 20,
			v -> Component.literal((v * 5) + "%"),
            v -> safeSetDouble(ZoltraakCinematicClientConfig.EXPLOSION_SKY_HEIGHT, v * 5 / 100.0),
            () -> snapToRange(ZoltraakCinematicClientConfig.getExplosionSkyHeight() * 20, 10, 50, 1));
        // A slider from 8 to 50 stores 0.4 to 2.5. A stored 1.03 reads back as 20.6, which rounds
        // to 21, shown as 105%.
        addScaledIntOption(builder, explosionEffects, "explosion_sky_ring_scale", "explosion_sky_ring_scale", 8, 50, 20,
			v -> Component.literal((v * 5) + "%"),
            v -> safeSetDouble(ZoltraakCinematicClientConfig.EXPLOSION_SKY_RING_SCALE, v * 5 / 100.0),
            () -> snapToRange(ZoltraakCinematicClientConfig.getExplosionSkyRingScale() * 20, 8, 50, 1));
        // A slider from 12 to 40 stores 0.6 to 2.0. A stored value below 0.6, such as 0.5, reads
        // as 10 and is clamped up to 12.
        addScaledIntOption(builder, explosionEffects, "explosion_dome_scale", "explosion_dome_scale", 12, 40, 20,
			v -> Component.literal((v * 5) + "%"),
            v -> safeSetDouble(ZoltraakCinematicClientConfig.EXPLOSION_DOME_SCALE, v * 5 / 100.0),
            () -> snapToRange(ZoltraakCinematicClientConfig.getExplosionDomeScale() * 20, 12, 40, 1));

        // Both explosion groups share one page, with particle counts first. The audio page after
        // it uses the same patterns. Ear ringing volume is a 0 to 100 percent slider in steps of
        // 5, stored as v / 100.0. The mod sound volume slider runs from 0 to 40 and stores v * 5 /
        // 100.0, so its default of 20 is a gain of 1.0 and the top value of 40 a gain of 2.0.
        mod.addPage(builder.createOptionPage()
			.setName(Component.translatable("config.zoltraak_cinematic.page.explosion"))
            .addOptionGroup(explosionParticles)
            .addOptionGroup(explosionEffects));

        // --------------- audio page
        mod.addPage(builder.createOptionPage()
			.setName(Component.translatable("config.zoltraak_cinematic.page.audio"))
            .addOptionGroup(builder.createOptionGroup()
				.setName(Component.translatable("config.zoltraak_cinematic.group.audio"))
                .addOption(builder.createBooleanOption(id("ear_ringing"))
                    .setName(Component.translatable("config.zoltraak_cinematic.option.ear_ringing"))
                    .setTooltip(Component.translatable("config.zoltraak_cinematic.option.ear_ringing.tooltip"))
                    .setImpact(OptionImpact.LOW)
                    .setStorageHandler(STORAGE)
                    .setDefaultValue(true)
                    .setBinding(
						v -> { if (ZoltraakCinematicClientConfig.SPEC.isLoaded()) ZoltraakCinematicClientConfig.EAR_RINGING.set(v); },
						ZoltraakCinematicClientConfig::isEarRingingEnabled))
                .addOption(builder.createIntegerOption(id("ear_ringing_volume"))
                    .setName(Component.translatable("config.zoltraak_cinematic.option.ear_ringing_volume"))
                    .setTooltip(Component.translatable("config.zoltraak_cinematic.option.ear_ringing_volume.tooltip"))
                    .setRange(0, 100, 5)
					.setValueFormatter(v -> Component.literal(v + "%"))
                    .setImpact(OptionImpact.LOW)
                    .setStorageHandler(STORAGE)
                    .setDefaultValue(80)
                    .setBinding(
						v -> { if (ZoltraakCinematicClientConfig.SPEC.isLoaded()) ZoltraakCinematicClientConfig.EAR_RINGING_VOLUME.set(v / 100.0); },
						() -> snapToRange(ZoltraakCinematicClientConfig.getEarRingingVolume() * 100, 0, 100, 5)))
                // Stored as a 0..2 gain, shown as a percentage.
                .addOption(builder.createIntegerOption(id("mod_sound_volume"))
                    .setName(Component.translatable("config.zoltraak_cinematic.option.mod_audio_volume"))
                    .setTooltip(Component.translatable("config.zoltraak_cinematic.option.mod_audio_volume.tooltip"))
                    .setRange(0, 40, 1)
					.setValueFormatter(v -> Component.literal((v * 5) + "%"))
                    .setImpact(OptionImpact.LOW)
                    .setStorageHandler(STORAGE)
                    .setDefaultValue(20)
                    .setBinding(
						v -> { if (ZoltraakCinematicClientConfig.SPEC.isLoaded()) ZoltraakCinematicClientConfig.MOD_SOUND_VOLUME.set(v * 5 / 100.0); },
						() -> snapToRange(ZoltraakCinematicClientConfig.getModSoundVolume() * 20, 0, 40, 1)))));
    }

    /**
     * Adds one bloom slider for a double config value and returns what group.addOption returns.
     * The slider runs from 0 to 40, with each step worth 5 percent, stored as v * 5 / 100.0, so
     * the default of 20 stores 1.0 and 40 stores 2.0. live is read back times 20 and snapped, so
     * 0.73 gives 14.6, rounds to 15 and shows as 75%.
     */
    private static OptionGroupBuilder addGlowOption(ConfigBuilder builder, OptionGroupBuilder group,
		String id, String key, ModConfigSpec.DoubleValue config, DoubleSupplier live)
    {
		// One prefix feeds both the name and, with .tooltip appended, the tooltip, so a key such
		// as bloom_qual yields config.zoltraak_cinematic.option.bloom_qual and
		// config.zoltraak_cinematic.option.bloom_qual.tooltip.
		String base = "config.zoltraak_cinematic.option." + key;
        // The setter lambda captures config, so each slider writes only its own value, and it
        // skips the write while SPEC is not loaded.
        return group.addOption(builder.createIntegerOption(id(id))
			.setName(Component.translatable(base))
			.setTooltip(Component.translatable(base + ".tooltip"))
            .setRange(0, 40, 1)
			.setValueFormatter(v -> Component.literal((v * 5) + "%"))
            .setImpact(OptionImpact.LOW)
            .setStorageHandler(STORAGE)
            .setDefaultValue(20)
            .setBinding(
				v -> { if (ZoltraakCinematicClientConfig.SPEC.isLoaded()) config.set(v * 5 / 100.0); },
				() -> snapToRange((float) (live.getAsDouble() * 20), 0, 40, 1)));
    }

    /**
     * Generic slider with a step of 1 whose conversions are supplied by the caller: formatter
     * builds the label, apply receives the slider value to store, and live returns the slider
     * value to show. Unlike the inline options, the loaded-spec check lives in apply, which each
     * caller here routes through safeSetInt or safeSetDouble.
     */
    private static void addScaledIntOption(ConfigBuilder builder, OptionGroupBuilder group,
		String id, String key, int min, int max, int def,
		IntFunction<Component> formatter, IntConsumer apply, IntSupplier live)
    {
		String base = "config.zoltraak_cinematic.option." + key;
        // The method references adapt the primitive int interfaces to the builder's formatter and
        // binding parameters. def is given in slider units, like min and max.
        group.addOption(builder.createIntegerOption(id(id))
			.setName(Component.translatable(base))
			.setTooltip(Component.translatable(base + ".tooltip"))
            .setRange(min, max, 1)
			.setValueFormatter(formatter::apply)
            .setImpact(OptionImpact.LOW)
            .setStorageHandler(STORAGE)
            .setDefaultValue(def)
            .setBinding(apply::accept, live::getAsInt));
    }

    /**
     * Writes an int config value only while the spec is loaded; otherwise the value is dropped
     * without any error.
     */
    private static void safeSetInt(ModConfigSpec.IntValue v, int value)
    {
		if (ZoltraakCinematicClientConfig.SPEC.isLoaded()) v.set(value);
    }

    /**
     * Double counterpart of safeSetInt, used by the percentage-scaled explosion options.
     */
    private static void safeSetDouble(ModConfigSpec.DoubleValue v, double value)
    {
		if (ZoltraakCinematicClientConfig.SPEC.isLoaded()) v.set(value);
    }

    /**
     * Rounds the live value, clamps it into [min, max] and snaps it onto the slider's step grid, so the slider
     * always receives a value it accepts.
     */
    private static int snapToRange(float live, int min, int max, int step)
    {
        // Rounds half up before clamping, so 40.5 becomes 41 and a slider whose max is 40 receives
        // 40; a negative live value is clamped to min.
        int value = Math.max(min, Math.min(max, Math.round(live)));
        // Snaps the clamped value to the nearest step counted from min. With live 37.4, a range of
        // 0 to 100 and a step of 5, value is 37, 37 / 5 = 7.4 rounds to 7, and the result is 35.
        // With a step of 1 this line returns value unchanged.
        return min + Math.round((float) (value - min) / step) * step;
    }

    /**
     * Builds option ids in the mod's own namespace, the same one LOGO uses; each option path
     * passed here is distinct within the tab.
     */
    private static ResourceLocation id(String path)
    {
		return ResourceLocation.fromNamespaceAndPath("zoltraak_cinematic", path);
    }
}
