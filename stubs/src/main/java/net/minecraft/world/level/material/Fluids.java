// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.material.Fluids (not the real class): only the members the mod and its parts call.
package net.minecraft.world.level.material;

public class Fluids {
    public static final Fluid EMPTY = new Fluid(false);
    public static final Fluid WATER = new Fluid(true);
}
