// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.Block (not the real class): only the members the mod and its parts call.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public class Block implements ItemLike {
    private final Properties properties;
    private final BlockState defaultState;

    public Block(Properties properties) {
        this.properties = properties;
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() { return defaultState; }
    public float getExplosionResistance() { return properties.explosionResistance; }
    public float defaultDestroyTime() { return properties.destroyTime; }
    public boolean hasCollision() { return properties.hasCollision; }
    public boolean isAirBlock() { return properties.isAir; }
    public FluidState fluidState() { return properties.fluid; }

    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return true; }

    /**
     * Always air here; the game's block returns its registered item form, or air if it has none.
     */
    @Override
    public Item asItem() { return Items.AIR; }

    public static class Properties {
        float destroyTime;
        float explosionResistance;
        boolean hasCollision = true;
        boolean isAir;
        FluidState fluid = Fluids.EMPTY.defaultFluidState();

        public static Properties of() { return new Properties(); }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0f, explosionResistance);
            return this;
        }

        public Properties strength(float strength) { return strength(strength, strength); }

        public Properties instabreak() { return strength(0.0f); }

        /**
         * Only collision is turned off here; the game's version also stops the block occluding.
         */
        public Properties noCollission() {
            this.hasCollision = false;
            return this;
        }

        /**
         * Also removes collision here; the game's air() only marks the block as air.
         */
        public Properties air() {
            this.isAir = true;
            return noCollission();
        }
    }
}
