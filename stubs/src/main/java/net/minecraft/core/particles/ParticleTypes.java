// Stand-in for Minecraft 1.21.1's net.minecraft.core.particles.ParticleTypes (not the real class): only the members the mod calls.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType PORTAL = new SimpleParticleType(false);

    private ParticleTypes() {}
}
