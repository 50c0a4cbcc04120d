// Stand-in for NeoForge 21.1's net.neoforged.fml.ModList (not the real class): the mods StandInLoader found.
package net.neoforged.fml;

import net.neoforged.fml.loading.StandInLoader;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) {
        return StandInLoader.mods().stream().anyMatch(m -> m.getModId().equals(modId));
    }
}
