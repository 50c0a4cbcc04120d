// Stand-in for NeoForge 21.1's net.neoforged.fml.loading.FMLEnvironment (not the real class): set by StandInLoader.load.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist;
}
