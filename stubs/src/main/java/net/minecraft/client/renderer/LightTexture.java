// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.LightTexture (not the real class): only the full-bright light value.
package net.minecraft.client.renderer;

public class LightTexture {
    public static final int FULL_BRIGHT = 15728880;
}
