/*
 * Exercises the mod's client config screen through a running client, reaching it the way a mod
 * list does: through the loaded mod container's IConfigScreenFactory, with a blank parent screen.
 * Before each test every public ConfigValue of ZoltraakCinematicClientConfig is reset to its
 * default and saved, so each test starts from a known file. Tests press widgets only through
 * screen.mouseClicked at computed coordinates, finding each widget by a fragment of its label
 * text. They then check the live config values and the TOML file parsed back from the game
 * directory. The last test checks that every key shown on any tab has a line in the English lang
 * file.
 */
package com.raldetor.zoltraakcinematic.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import com.raldetor.zoltraakcinematic.TestHost;
import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicClientConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfigScreenTest {
    /**
     * readFile parses this path, so asserts about saved values see only what the spec wrote here.
     */
    private static final Path CLIENT_FILE = TestHost.GAME_DIR.resolve("config/zoltraak_cinematic-client.toml");
    /**
     * Matches "config.zoltraak_cinematic" followed by one or more dot-separated lowercase
     * segments; collect applies it to shown text, so each match is treated as a key that needs an
     * English line.
     */
    private static final Pattern MOD_KEY = Pattern.compile("config\\.zoltraak_cinematic(\\.[a-z0-9_]+)+");

    /**
     * Static because one client, started once in startClient, serves every test in the class.
     */
    private static Minecraft mc;
    /**
     * Parent handed to the factory; the Done test asserts the screen returns to this exact
     * instance.
     */
    private final Screen modList = new Screen(Component.literal("Mods")) {};
    private Screen screen;

    @BeforeAll
    static void startClient() {
        mc = TestHost.client(TestHost.newServer(1));
    }

    @BeforeEach
    void openFromTheModList() throws IllegalAccessException {
        // Every test starts from the saved defaults.
        for (Field f : ZoltraakCinematicClientConfig.class.getFields()) {
            // Only ConfigValue fields are reset; other public static fields such as SPEC fail the
            // pattern and are skipped.
            if (f.get(null) instanceof ModConfigSpec.ConfigValue<?> value) toDefault(value);
        }
        // Saving here makes the file hold the defaults, which the first test relies on when it
        // checks that the file still says CENTER_FADE before Done.
        ZoltraakCinematicClientConfig.SPEC.save();

        // The mod list asks the loaded mod's container for its config screen factory.
        ModContainer mod = StandInLoader.mods().stream()
                .filter(m -> m.getModId().equals("zoltraak_cinematic")).findFirst().orElseThrow();
        // The mod list is shown first, as it would be when the factory is asked for the screen.
        mc.setScreen(modList);
        mc.setScreen(mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(mod, modList));
        // Kept for the whole test; tab clicks change this screen's children, so widgets are looked
        // up again after each tab change rather than held.
        screen = mc.screen;
    }

    /**
     * Binds the wildcard to T so that set(getDefault()) type-checks.
     */
    private static <T> void toDefault(ModConfigSpec.ConfigValue<T> value) {
        value.set(value.getDefault());
    }

    @Test
    void controlsChangeTheClientSettingsAndDoneSavesTheFile() throws IOException {
        assertTrue(screen instanceof ZoltraakConfigScreen);
        mc.renderFrame(0.0F);

        // A click in the middle of a cycle button advances it one value: the default CENTER_FADE
        // becomes MINIMAL, as asserted below. The trailing comma keeps the fragment from matching
        // other labels.
        click("option.barrier_view,");
        click("tab.camera");
        click("option.camera_shake,");
        // Two thirds of the track is expected to store exactly 2.0, as asserted below.
        click(widget("option.shake_strength.value"), 2.0 / 3.0);

        assertEquals("MINIMAL", ZoltraakCinematicClientConfig.getBarrierView());
        assertFalse(ZoltraakCinematicClientConfig.isCameraShakeEnabled());
        assertEquals(2.0F, ZoltraakCinematicClientConfig.getShakeStrength(), 1e-6F);
        // The file still holds the default, because widget changes reach the live values and the
        // file is written only when Done is pressed.
        assertEquals("CENTER_FADE", readFile().get("visuals.barrierView"));

        click("zoltraak_cinematic.done");
        // Done returns to the parent that was passed to createScreen.
        assertSame(modList, mc.screen);
        CommentedConfig file = readFile();
        assertEquals("MINIMAL", file.get("visuals.barrierView"));
        assertEquals(false, file.get("visuals.cameraShake"));
        // TOML numbers are read through Number, so the check does not depend on which numeric type
        // the parser chose.
        assertEquals(2.0, file.<Number>get("visuals.shakeStrength").doubleValue(), 1e-9);
    }

    @Test
    void resetPutsEveryTabBackToItsDefaultsAndSaves() throws IOException {
        click("option.barrier_view,");
        // Fraction 1.0 clicks the right end of the track, the slider's maximum.
        click(widget("option.barrier_opacity.value"), 1.0);
        click("tab.explosion");
        // Fraction 0.0 clicks the left end of the track, the slider's minimum.
        click(widget("option.explosion_gold_sparks.value"), 0.0);

        // Reset must also restore the barrier tab's values, even though the explosion tab is the
        // one showing.
        click("zoltraak_cinematic.reset");

        assertEquals("CENTER_FADE", ZoltraakCinematicClientConfig.getBarrierView());
        assertEquals(0.35F, ZoltraakCinematicClientConfig.getBarrierOpacity(), 1e-6F);
        assertEquals(160, ZoltraakCinematicClientConfig.getExplosionGoldSparks());
        // The rebuilt tab shows the defaults, and the file holds them.
        assertTrue(widget("option.explosion_gold_sparks.value").getMessage().getString().endsWith("(160)"));
        assertEquals(0.35, readFile().<Number>get("visuals.barrierOpacity").doubleValue(), 1e-9);
        assertEquals(160, readFile().<Number>get("explosion.goldSparkCount").intValue());
    }

    @Test
    void slidersStoreTheValueTheirLabelShowsOnTheirStep() {
        click("tab.explosion");
        // 183.4 sparks snap to the 10-step grid, 1.2731 sky flare to the 0.05 grid.
        AbstractWidget sparks = widget("option.explosion_gold_sparks.value");
        // The asserts expect a track running from 20 to 320: (183.4 - 20) / 300 ≈ 0.5447 lands on
        // 183.4, which snaps to 180.
        click(sparks, (183.4 - 20) / 300);
        AbstractWidget flare = widget("option.explosion_sky_flare.value");
        // The asserts expect a track running from 0 to 2.5: 1.2731 lies 0.0231 from 1.25 and
        // 0.0269 from 1.30, so it snaps to 1.25, which the label shows as 125.
        click(flare, 1.2731 / 2.5);

        assertEquals(180, ZoltraakCinematicClientConfig.getExplosionGoldSparks());
        assertTrue(sparks.getMessage().getString().endsWith("(180)"));
        assertEquals(1.25, ZoltraakCinematicClientConfig.EXPLOSION_SKY_FLARE_STRENGTH.get(), 1e-9);
        assertTrue(flare.getMessage().getString().endsWith("(125)"));
    }

    @Test
    void everyTextOnEveryTabHasAnEnglishLine() throws IOException {
        Set<String> keys = new TreeSet<>();
        for (String tab : new String[] { "barrier", "camera", "shaders", "bloom", "explosion", "audio" }) {
            click("tab." + tab);
            // After a tab click, children() holds that tab's widgets, so each pass reads a
            // different set of controls.
            for (AbstractWidget w : screen.children()) {
                // Four clicks show every value of a cycle button, with its tooltip.
                for (int i = 0; i < (w instanceof CycleButton<?> ? 4 : 1); i++) {
                    if (i > 0) click(w, 0.5);
                    collect(keys, w.getMessage());
                    if (w.getTooltip() != null) collect(keys, w.getTooltip().getMessage());
                }
            }
        }
        // The title and subtitle are not read from any widget, so their keys are added by hand.
        keys.add("config.zoltraak_cinematic.title");
        keys.add("config.zoltraak_cinematic.subtitle");
        // Whatever remains has no English line; comparing with an empty set prints the missing
        // keys on failure.
        keys.removeAll(langKeys());
        assertEquals(Set.of(), keys);
    }

    /**
     * Takes the first widget, in children() order, whose label contains the fragment; the
     * AssertionError names the fragment that matched nothing.
     */
    private AbstractWidget widget(String text) {
        return screen.children().stream().filter(w -> w.getMessage().getString().contains(text))
                .findFirst().orElseThrow(() -> new AssertionError("No widget showing " + text));
    }

    private void click(String text) {
        click(widget(text), 0.5);
    }

    /** Clicks at a fraction of the slider track, which runs from x + 4 to x + width - 4. */
    private void click(AbstractWidget w, double fraction) {
        // Clicks one pixel below the top edge with button 0 and requires the screen to handle it.
        // Example: for a widget 150 wide at x = 10, fraction 0.5 clicks at 10 + 4 + 0.5 × 142 =
        // 85.
        assertTrue(screen.mouseClicked(w.getX() + 4 + fraction * (w.getWidth() - 8), w.getY() + 1, 0));
    }

    /**
     * Parses the file again on every call, so each assert sees what is on disk at that moment.
     */
    private static CommentedConfig readFile() throws IOException {
        try (Reader in = Files.newBufferedReader(CLIENT_FILE)) {
            return new TomlParser().parse(in);
        }
    }

    static void collect(Set<String> keys, Component text) {
        // One string can hold several keys, so find() runs until every match is taken.
        Matcher m = MOD_KEY.matcher(text.getString());
        while (m.find()) keys.add(m.group());
    }

    static Set<String> langKeys() throws IOException {
        try (InputStream in = ConfigScreenTest.class.getResourceAsStream("/assets/zoltraak_cinematic/lang/en_us.json")) {
            Set<String> keys = new TreeSet<>();
            // Takes each quoted string followed by a colon, which in the flat lang JSON object is
            // each key.
            Matcher m = Pattern.compile("\"([^\"]+)\"\\s*:").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            while (m.find()) keys.add(m.group(1));
            return keys;
        }
    }
}
