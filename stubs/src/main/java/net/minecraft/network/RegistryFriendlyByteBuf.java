// Stand-in for Minecraft 1.21.1's net.minecraft.network.RegistryFriendlyByteBuf (not the real class): only the members the mod calls.
package net.minecraft.network;

/**
 * Carries no registry access, which Minecraft's adds to the buffer.
 */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
