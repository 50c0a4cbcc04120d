// Stand-in for Minecraft 1.21.1's net.minecraft.network.syncher.EntityDataSerializer (not the real class): only the members the mod calls.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    T copy(T value);
}
