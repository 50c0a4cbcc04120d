// Stand-in for Minecraft 1.21.1's ResourceManager (not the real interface).
package net.minecraft.server.packs.resources;

/**
 * Adds no lookups here, unlike the game's manager, which lists namespaces and resources.
 */
public interface ResourceManager extends ResourceProvider {
}
