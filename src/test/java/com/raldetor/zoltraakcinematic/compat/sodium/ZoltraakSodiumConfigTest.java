/*
 * Tests the Sodium options integration for this mod. sodiumPages loads Sodium's entry points
 * through StandInSodium and picks the builder for zoltraak_cinematic, and option looks options up
 * by their zoltraak_cinematic resource-location id. Setting an option writes through to
 * ZoltraakCinematicClientConfig, and the handler saves the TOML file. @Order fixes the run order
 * because the first test needs the client spec still unloaded, while later tests call
 * TestHost.start before relying on stored values. The tests also cover scaled integer sliders,
 * fallback for unknown enum names, the external page that opens ZoltraakConfigScreen, and a
 * translation line for every key the pages show.
 */
package com.raldetor.zoltraakcinematic.compat.sodium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import com.raldetor.zoltraakcinematic.TestHost;
import com.raldetor.zoltraakcinematic.client.gui.ZoltraakConfigScreen;
import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicClientConfig;

import java.io.Reader;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.caffeinemc.mods.sodium.api.config.StandInConfigBuilder;
import net.caffeinemc.mods.sodium.api.config.StandInConfigBuilder.EnumOption;
import net.caffeinemc.mods.sodium.api.config.StandInConfigBuilder.ExternalPage;
import net.caffeinemc.mods.sodium.api.config.StandInConfigBuilder.IntegerOption;
import net.caffeinemc.mods.sodium.api.config.StandInConfigBuilder.ModOptions;
import net.caffeinemc.mods.sodium.api.config.StandInConfigBuilder.Option;
import net.caffeinemc.mods.sodium.api.config.StandInConfigBuilder.OptionGroup;
import net.caffeinemc.mods.sodium.api.config.StandInConfigBuilder.OptionPage;
import net.caffeinemc.mods.sodium.api.config.StandInSodium;
import net.caffeinemc.mods.sodium.api.config.structure.PageBuilder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

// The first test runs before the loader has read the client config (one JVM per test class).
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ZoltraakSodiumConfigTest {
    /**
     * Same key pattern as the config screen test; collect uses it to pull keys out of shown text.
     */
    private static final Pattern MOD_KEY = Pattern.compile("config\\.zoltraak_cinematic(\\.[a-z0-9_]+)+");

    /** What Sodium builds from the entry point named in neoforge.mods.toml. */
    private static StandInConfigBuilder sodiumPages() throws Exception {
        // Called afresh in each test; orElseThrow fails the test if no entry point was built for
        // this mod.
        return StandInSodium.loadEntryPoints().stream().filter(b -> b.getModId().equals("zoltraak_cinematic"))
                .findFirst().orElseThrow();
    }

    @SuppressWarnings("unchecked")
    private static <V> Option<V> option(StandInConfigBuilder pages, String path) {
        // The cast is unchecked, so a caller asking for the wrong V fails only when it uses the
        // value.
        return (Option<V>) pages.getOption(ResourceLocation.fromNamespaceAndPath("zoltraak_cinematic", path));
    }

    @Test
    @Order(1)
    void aChangeBeforeTheSpecIsLoadedIsDroppedNotQueued() throws Exception {
        // Precondition for this test: nothing has loaded the client spec yet.
        assertFalse(ZoltraakCinematicClientConfig.SPEC.isLoaded());
        Option<Boolean> shake = option(sodiumPages(), "camera_shake");
        shake.setValue(false);
        // The option still reads true, so the change before load was not applied.
        assertTrue(shake.getValue());

        TestHost.start();
        // After the host starts and the spec loads, the stored value is still true, so the earlier
        // change was not queued and replayed either.
        assertTrue(ZoltraakCinematicClientConfig.isCameraShakeEnabled());
    }

    @Test
    @Order(2)
    void optionsWriteThroughTheirBindingsAndTheHandlerSaves() throws Exception {
        Minecraft mc = TestHost.client(TestHost.newServer(1));
        StandInConfigBuilder pages = sodiumPages();
        ModOptions mod = pages.getModOptions().get(0);
        // The icon must exist on the classpath under assets/<namespace>/<path>.
        assertNotNull(getClass().getResource("/assets/" + mod.icon.getNamespace() + "/" + mod.icon.getPath()));
        // Six pages are expected; the first one is the external page opened further down.
        assertEquals(6, mod.pages.size());

        IntegerOption opacity = (IntegerOption) pages.getOption(ResourceLocation.fromNamespaceAndPath("zoltraak_cinematic", "barrier_opacity"));
        // The option works in whole percent: 60 is stored as 0.6F opacity.
        opacity.setValue(60);
        // The enum choice is stored by its name, "HIGH".
        option(pages, "black_hole_quality").setValue(ZoltraakSodiumConfig.HoleQuality.HIGH);
        assertEquals(0.6F, ZoltraakCinematicClientConfig.getBarrierOpacity(), 1e-6F);
        assertEquals(60, (int) opacity.getValue());
        assertEquals("HIGH", ZoltraakCinematicClientConfig.getHoleQuality());
        CommentedConfig file;
        // Read straight after setValue with no explicit save, so these values reach disk only
        // through the save handler.
        try (Reader in = Files.newBufferedReader(TestHost.GAME_DIR.resolve("config/zoltraak_cinematic-client.toml"))) {
            file = new TomlParser().parse(in);
        }
        assertEquals(0.6, file.<Number>get("visuals.barrierOpacity").doubleValue(), 1e-9);
        assertEquals("HIGH", file.get("shaders.blackHoleQuality"));

        // Sodium's external page opens the mod's own screen over its video settings.
        Screen videoSettings = new Screen(Component.literal("Video Settings")) {};
        mc.setScreen(videoSettings);
        ((ExternalPage) mod.pages.get(0)).open(videoSettings);
        assertTrue(mc.screen instanceof ZoltraakConfigScreen);
        // Closing the mod screen returns to the parent it was opened from.
        mc.screen.onClose();
        assertSame(videoSettings, mc.screen);
    }

    @Test
    @Order(3)
    void scaledSlidersStoreTheirFactorAndReadBackOnTheirGrid() throws Exception {
        // Ensures the spec is loaded before values are written and read back.
        TestHost.start();
        StandInConfigBuilder pages = sodiumPages();
        Option<Integer> sparks = option(pages, "explosion_gold_sparks");
        // Slider position 20 stores 20 × 10 = 200 sparks.
        sparks.setValue(20);
        assertEquals(200, ZoltraakCinematicClientConfig.getExplosionGoldSparks());
        // A stored count off the x10 grid reads back at the nearest position: 165 -> 17.
        ZoltraakCinematicClientConfig.EXPLOSION_GOLD_SPARKS.set(165);
        assertEquals(17, (int) sparks.getValue());
        // Unknown or legacy view names read back as a known mode.
        ZoltraakCinematicClientConfig.BARRIER_VIEW.set("PERIMETER");
        // getValue maps the unknown stored name "PERIMETER" to the EDGE_ONLY constant.
        assertEquals(ZoltraakSodiumConfig.BarrierView.EDGE_ONLY, option(pages, "barrier_view").getValue());
    }

    @Test
    @Order(4)
    void everyTextOfThePagesHasAnEnglishLine() throws Exception {
        TestHost.start();
        Set<String> keys = new TreeSet<>();
        for (PageBuilder page : sodiumPages().getModOptions().get(0).pages) {
            // An external page carries only a name, with no groups or options, so it is skipped
            // after its name is collected.
            if (page instanceof ExternalPage external) collect(keys, external.name);
            if (!(page instanceof OptionPage optionPage)) continue;
            collect(keys, optionPage.name);
            for (OptionGroup group : optionPage.groups) {
                collect(keys, group.name);
                for (Option<?> option : group.options) {
                    collect(keys, option.name);
                    // Enum options have a name and tooltip per constant, so collectEnum walks all
                    // of them; other options have a single tooltip.
                    if (option instanceof EnumOption<?> e) collectEnum(keys, e);
                    else collect(keys, option.getTooltip());
                    if (option instanceof IntegerOption i) {
                        // The formatted minimum and maximum cover keys that appear only in an
                        // integer option's value text.
                        collect(keys, i.format(i.min));
                        collect(keys, i.format(i.max));
                    }
                }
            }
        }
        Set<String> lang = new TreeSet<>();
        Matcher m = Pattern.compile("\"([^\"]+)\"\\s*:").matcher(new String(
                getClass().getResourceAsStream("/assets/zoltraak_cinematic/lang/en_us.json").readAllBytes()));
        while (m.find()) lang.add(m.group(1));
        // Whatever remains has no English line; comparing with an empty set prints the missing
        // keys on failure.
        keys.removeAll(lang);
        assertEquals(Set.of(), keys);
    }

    /**
     * Walks every constant, not only the selected one, so keys for values never shown by default
     * are checked too.
     */
    private static <E extends Enum<E>> void collectEnum(Set<String> keys, EnumOption<E> option) {
        for (E value : option.enumClass.getEnumConstants()) {
            collect(keys, option.getElementName(value));
            collect(keys, option.tooltip.apply(value));
        }
    }

    /**
     * One string can hold several keys, so find() runs until every match is taken.
     */
    private static void collect(Set<String> keys, Component text) {
        Matcher m = MOD_KEY.matcher(text.getString());
        while (m.find()) keys.add(m.group());
    }
}
