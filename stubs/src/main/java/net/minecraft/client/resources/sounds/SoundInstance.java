// Stand-in for Minecraft 1.21.1's net.minecraft.client.resources.sounds.SoundInstance (not the real interface): what a played sound is.
package net.minecraft.client.resources.sounds;

/**
 * Declares no methods, unlike Minecraft's SoundInstance.
 */
public interface SoundInstance {
}
