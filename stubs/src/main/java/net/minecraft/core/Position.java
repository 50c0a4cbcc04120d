// Stand-in for Minecraft 1.21.1's net.minecraft.core.Position (not the real class): only the members the mod calls.
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
