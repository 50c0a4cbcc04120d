// Stand-in for NeoForge 21.1's net.neoforged.fml.config.IConfigSpec (not the real interface): what StandInLoader needs from a config spec.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    // host-only: read the file (written with defaults when absent, corrected where invalid) and keep it as the live values
    void load(Path file);
}
