// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.TooltipFlag (not the real class): only the members the mod and its parts call.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;

    boolean isAdvanced();
}
