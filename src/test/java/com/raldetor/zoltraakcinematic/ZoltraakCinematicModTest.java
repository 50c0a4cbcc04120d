/*
 * Checks what loading the mod registers. Before the loader starts, the test writes a common config
 * file that sets only beamRange. It then asserts four things. The mod declares its common config
 * before its client config, and the client file is written to disk. Its items, spells, entity
 * types, flight effect, attributes and sounds are all in the registries. Exactly two serverbound
 * payloads exist in its namespace. Finally, the common config takes 64 from the file and the
 * default 192 for the missing greatBeamRange.
 */
package com.raldetor.zoltraakcinematic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicConfig;
import com.raldetor.zoltraakcinematic.registry.ModCinematicMobEffects;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ZoltraakCinematicModTest {

    @BeforeAll
    static void startWithCommonConfigFile() throws Exception {
        // Written before the loader runs: one value set, greatBeamRange left out.
        Path file = TestHost.GAME_DIR.resolve("config/zoltraak_cinematic-common.toml");
        // The config folder under the temporary game directory may not exist yet.
        // createDirectories does nothing if it already does.
        Files.createDirectories(file.getParent());
        // A TOML table named beams with one key. greatBeamRange is absent so its default can be
        // checked.
        Files.writeString(file, "[beams]\nbeamRange = 64.0\n");
        TestHost.start();
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("zoltraak_cinematic", path);
    }

    @Test
    void startRegistersConfigsRegistriesAndPayloads() {
        // Finds the mod's container by id. orElseThrow fails the test if the mod did not load.
        List<ModConfig> configs = StandInLoader.mods().stream()
                .filter(m -> m.getModId().equals("zoltraak_cinematic")).findFirst().orElseThrow().getConfigs();
        // List equality checks both the file names and their order, so a client config declared
        // first would fail.
        assertEquals(List.of("zoltraak_cinematic-common.toml", "zoltraak_cinematic-client.toml"),
                configs.stream().map(ModConfig::getFileName).toList());
        // Only the common file was written by hand, so this proves the loader created the client
        // file itself.
        assertTrue(Files.exists(TestHost.GAME_DIR.resolve("config/zoltraak_cinematic-client.toml")));

        assertTrue(BuiltInRegistries.ITEM.keySet().containsAll(List.of(id("frieren_staff"),
                id("chronos_dilatation_watch"), id("gargantua_scroll"), id("qual_spawn_egg"))));
        assertTrue(BuiltInRegistries.registry(SpellRegistry.SPELL_REGISTRY_KEY).keySet()
                .containsAll(List.of(id("explosion"), id("corrupted_zoltraak"), id("gargantua"))));
        assertTrue(BuiltInRegistries.ENTITY_TYPE.keySet().containsAll(List.of(id("explosion"), id("gargantua"),
                id("zoltraak_beam"), id("zoltraak_barrage"), id("qual_boss"))));
        // Compares the registry entry with the value the mod's own holder returns, so both must be
        // the same registered effect.
        assertEquals(ModCinematicMobEffects.FLIGHT.get(), BuiltInRegistries.MOB_EFFECT.get(id("flight")));
        assertTrue(BuiltInRegistries.ATTRIBUTE.keySet().containsAll(List.of(id("zoltraak_spell_power"), id("black_hole_spell_power"))));
        assertTrue(BuiltInRegistries.SOUND_EVENT.keySet().containsAll(List.of(id("singularity_explode"), id("tinnitus"))));
        // Sorting by the full id string makes the order fixed (defense_cast before flight_toggle).
        // Equality also rules out any third serverbound payload in the namespace.
        assertEquals(List.of(id("defense_cast"), id("flight_toggle")),
                PayloadRegistrar.serverbound.keySet().stream().filter(k -> k.getNamespace().equals("zoltraak_cinematic")).sorted(
                        (a, b) -> a.toString().compareTo(b.toString())).toList());
    }

    @Test
    void commonConfigReadsTheFileAndFallsBackToDefaults() {
        // Read from the file written in startWithCommonConfigFile.
        assertEquals(64.0, ZoltraakCinematicConfig.getBeamRange());
        // The file has no greatBeamRange, so this is the spec's default.
        assertEquals(192.0, ZoltraakCinematicConfig.getGreatBeamRange());
    }
}
