// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.TraceableEntity (not the real class): only the members the mod and its parts call.
package net.minecraft.world.entity;

public interface TraceableEntity {
    Entity getOwner();
}
