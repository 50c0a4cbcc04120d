// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.texture.TextureManager (not the real class): loads PNGs from the class path into GL textures.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;
import net.minecraft.resources.ResourceLocation;
import org.lwjgl.opengl.GL11;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();
    private int white = -1;

    public AbstractTexture getTexture(ResourceLocation location) {
        return textures.computeIfAbsent(location, this::load);
    }

    public int getWhiteTextureId() {
        if (white < 0) white = upload(1, 1, new int[]{0xFFFFFFFF});
        return white;
    }

    private AbstractTexture load(ResourceLocation location) {
        AbstractTexture texture = new AbstractTexture() {};
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        try (InputStream in = TextureManager.class.getClassLoader().getResourceAsStream(path)) {
            BufferedImage image = in == null ? null : ImageIO.read(in);
            // A missing or unreadable image falls back to plain white, where Minecraft shows its
            // missing-texture checkerboard.
            texture.id = image == null ? getWhiteTextureId()
                    : upload(image.getWidth(), image.getHeight(), image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth()));
        } catch (Exception e) {
            texture.id = getWhiteTextureId();
        }
        return texture;
    }

    private static int upload(int width, int height, int[] argb) {
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        for (int c : argb) pixels.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24));
        pixels.flip();
        int id = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
        GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 1);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        return id;
    }
}
