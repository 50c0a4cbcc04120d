// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.material.Fluid (not the real class): only the members the mod and its parts call.
package net.minecraft.world.level.material;

public class Fluid {
    private final FluidState defaultState;

    public Fluid(boolean source) { this.defaultState = new FluidState(this, source); }

    public FluidState defaultFluidState() { return defaultState; }
}
