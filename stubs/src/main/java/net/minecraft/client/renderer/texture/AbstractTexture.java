// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.texture.AbstractTexture (not the real class): a GL texture id.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
    protected int id = -1;

    /**
     * Returns -1 until a subclass sets id, where Minecraft generates a GL texture id on first
     * call.
     */
    public int getId() {
        return id;
    }
}
