// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.item.FallingBlockEntity (not the real class): only the members the mod and its parts call.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.STONE.defaultBlockState();
    public int time;
    public boolean dropItem = true;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    // lifts the block out of the world into a falling entity at its place
    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(EntityType.FALLING_BLOCK, level);
        entity.blockState = state;
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0f, 0.0f);
        // This stub always leaves air behind, where Minecraft leaves the fluid of a waterlogged
        // block.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        level.addFreshEntity(entity);
        return entity;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    public void tick() {
        time++;
        if (!isNoGravity()) setDeltaMovement(getDeltaMovement().add(0.0, -0.04, 0.0));
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.98));
        if (level().isClientSide) return;
        // This stub places the block only into air and never drops it as an item, even on timeout,
        // unlike Minecraft, which drops the item when dropItem is set.
        if (onGround()) {
            BlockPos pos = blockPosition();
            if (level().getBlockState(pos).isAir()) level().setBlock(pos, blockState, 3);
            discard();
        } else if (time > 600 || getY() < level().getMinBuildHeight()) {
            discard();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { tag.putInt("Time", time); }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { time = tag.getInt("Time"); }
}
