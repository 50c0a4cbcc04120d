// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.LevelReader (not the real class): only the members the mod and its parts call.
package net.minecraft.world.level;

import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    int getHeight(Heightmap.Types type, int x, int z);

    int getMinBuildHeight();

    int getMaxBuildHeight();
}
