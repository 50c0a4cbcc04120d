// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.VertexFormat (not the real class): only the members the mod and the host use.
package com.mojang.blaze3d.vertex;

import java.util.List;
import org.lwjgl.opengl.GL11;

public class VertexFormat {
    private final List<VertexFormatElement> elements;
    private final List<String> names;
    private final int[] offsets = new int[6];
    private final int vertexSize;
    private final int mask;

    public VertexFormat(List<VertexFormatElement> elements, List<String> names) {
        this.elements = elements;
        this.names = names;
        int offset = 0, m = 0;
        for (VertexFormatElement e : elements) {
            offsets[e.id()] = offset;
            offset += e.byteSize();
            m |= e.mask();
        }
        this.vertexSize = offset;
        this.mask = m;
    }

    public List<VertexFormatElement> getElements() {
        return elements;
    }

    public List<String> getElementAttributeNames() {
        return names;
    }

    public int getVertexSize() {
        return vertexSize;
    }

    public int getElementsMask() {
        return mask;
    }

    public boolean contains(VertexFormatElement element) {
        return (mask & element.mask()) != 0;
    }

    public int getOffset(VertexFormatElement element) {
        return offsets[element.id()];
    }

    public enum Mode {
        /**
         * This stub draws LINES as GL_LINES, while Minecraft's LINES mode draws with GL_TRIANGLES.
         */
        LINES(GL11.GL_LINES, 2),
        TRIANGLES(GL11.GL_TRIANGLES, 3),
        TRIANGLE_STRIP(GL11.GL_TRIANGLE_STRIP, 1),
        QUADS(GL11.GL_TRIANGLES, 4);

        public final int asGLMode;
        public final int primitiveLength;

        Mode(int glMode, int primitiveLength) {
            this.asGLMode = glMode;
            this.primitiveLength = primitiveLength;
        }
    }
}
