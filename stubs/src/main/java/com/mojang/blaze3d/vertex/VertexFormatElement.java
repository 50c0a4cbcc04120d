// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.VertexFormatElement (not the real class): only what the stand-in host needs.
package com.mojang.blaze3d.vertex;

import org.lwjgl.opengl.GL11;

public record VertexFormatElement(int id, int glType, int count, boolean normalized, int byteSize) {
    public static final VertexFormatElement POSITION = new VertexFormatElement(0, GL11.GL_FLOAT, 3, false, 12);
    public static final VertexFormatElement COLOR = new VertexFormatElement(1, GL11.GL_UNSIGNED_BYTE, 4, true, 4);
    public static final VertexFormatElement UV0 = new VertexFormatElement(2, GL11.GL_FLOAT, 2, false, 8);
    public static final VertexFormatElement UV1 = new VertexFormatElement(3, GL11.GL_SHORT, 2, false, 4);
    public static final VertexFormatElement UV2 = new VertexFormatElement(4, GL11.GL_SHORT, 2, false, 4);
    /**
     * This stub gives the normal four bytes, while Minecraft's normal element is three bytes and
     * its formats add one padding byte.
     */
    public static final VertexFormatElement NORMAL = new VertexFormatElement(5, GL11.GL_BYTE, 3, true, 4);

    public int mask() {
        return 1 << id;
    }
}
