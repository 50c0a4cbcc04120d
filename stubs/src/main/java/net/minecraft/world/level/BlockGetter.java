// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.BlockGetter (not the real class): only the members the mod and its parts call.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);
}
