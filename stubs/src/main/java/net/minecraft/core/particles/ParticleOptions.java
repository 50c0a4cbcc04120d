// Stand-in for Minecraft 1.21.1's net.minecraft.core.particles.ParticleOptions (not the real class): only the members the mod calls.
package net.minecraft.core.particles;

/**
 * Declares no methods, where Minecraft's interface requires getType.
 */
public interface ParticleOptions {
}
