// Stand-in for Minecraft 1.21.1's net.minecraft.network.syncher.EntityDataAccessor (not the real class): only the members the mod calls.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
