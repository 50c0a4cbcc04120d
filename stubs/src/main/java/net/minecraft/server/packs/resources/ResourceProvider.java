// Stand-in for Minecraft 1.21.1's ResourceProvider (not the real interface): shaders read their files from the class path.
package net.minecraft.server.packs.resources;

/**
 * Declares no methods here; the game's provider looks resources up through getResource.
 */
public interface ResourceProvider {
}
