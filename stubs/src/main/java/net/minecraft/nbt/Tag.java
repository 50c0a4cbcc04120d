// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.Tag (not the real class): only the members the mod calls.
package net.minecraft.nbt;

public interface Tag {
}
