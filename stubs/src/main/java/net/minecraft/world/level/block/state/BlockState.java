// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.state.BlockState (not the real class): only the members the mod and its parts call.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

// the stand-in's blocks have no properties, so each block has exactly one state
public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }
    public boolean isAir() { return block.isAirBlock(); }
    public boolean hasBlockEntity() { return false; }
    public boolean blocksMotion() { return block.hasCollision(); }
    public FluidState getFluidState() { return block.fluidState(); }
    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return block.defaultDestroyTime(); }
    /**
     * Every colliding block counts as sturdy on all faces and as solid-rendering here, whereas
     * Minecraft decides both from the block's shapes and occlusion.
     */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) { return block.hasCollision(); }
    public boolean isSolidRender(BlockGetter level, BlockPos pos) { return block.hasCollision(); }
    public boolean canSurvive(LevelReader level, BlockPos pos) { return block.canSurvive(this, level, pos); }

    @Override
    public String toString() { return "Block{" + block + "}"; }
}
