// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.material.FluidState (not the real class): only the members the mod and its parts call.
package net.minecraft.world.level.material;

public class FluidState {
    private final Fluid type;
    private final boolean source;

    public FluidState(Fluid type, boolean source) {
        this.type = type;
        this.source = source;
    }
    public boolean isEmpty() { return type == Fluids.EMPTY; }
    public boolean isSource() { return source; }
    public boolean is(Fluid fluid) { return type == fluid; }
}
