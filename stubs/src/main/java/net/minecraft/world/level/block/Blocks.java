// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.Blocks (not the real class): only the members the mod and its parts call.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public class Blocks {
    public static final Block AIR = register("air", new Block(Block.Properties.of().air()));
    public static final Block STONE = register("stone", new Block(Block.Properties.of().strength(1.5f, 6.0f)));
    public static final Block BEDROCK = register("bedrock", new Block(Block.Properties.of().strength(-1.0f, 3600000.0f)));
    public static final Block OBSIDIAN = register("obsidian", new Block(Block.Properties.of().strength(50.0f, 1200.0f)));
    public static final Block BASALT = register("basalt", new Block(Block.Properties.of().strength(1.25f, 4.2f)));
    public static final Block BLACKSTONE = register("blackstone", new Block(Block.Properties.of().strength(1.5f, 6.0f)));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(Block.Properties.of().strength(3.5f, 6.0f)));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(Block.Properties.of().strength(0.5f)));
    public static final Block FIRE = register("fire", new Block(Block.Properties.of().instabreak().noCollission()) {
        // Only a sturdy top face on the block below keeps fire alive here, while Minecraft's
        // FireBlock also survives beside flammable blocks.
        @Override
        public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
            BlockPos below = pos.below();
            return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
        }
    });

    private static Block register(String name, Block block) {
        BuiltInRegistries.registry(Registries.BLOCK).register(ResourceLocation.fromNamespaceAndPath("minecraft", name), block);
        return block;
    }
}
