// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.ClipContext (not the real class): only the members the mod and its parts call.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;

    /**
     * The entity is ignored here; the game builds a collision context from it, so entity-dependent
     * shapes are lost.
     */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }

    // every block in the stand-in is a full cube or nothing, so a ray either stops in a cell or passes it
    boolean stopsAt(BlockState state) {
        boolean solid = block == Block.COLLIDER ? state.blocksMotion() : !state.isAir() && state.getFluidState().isEmpty();
        return solid || fluid.stopsAt(state.getFluidState());
    }

    public enum Block { COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER;

        boolean stopsAt(FluidState state) {
            return switch (this) {
                case NONE -> false;
                case SOURCE_ONLY -> state.isSource();
                case ANY -> !state.isEmpty();
                case WATER -> state.is(Fluids.WATER);
            };
        }
    }
}
