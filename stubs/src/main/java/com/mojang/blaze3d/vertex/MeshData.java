// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.MeshData (not the real class): built vertices ready to upload.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

public class MeshData implements AutoCloseable {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final ByteBuffer vertexBuffer;
    private final int vertexCount;
    private int[] primitiveOrder;

    public MeshData(VertexFormat format, VertexFormat.Mode mode, ByteBuffer vertexBuffer, int vertexCount) {
        this.format = format;
        this.mode = mode;
        this.vertexBuffer = vertexBuffer;
        this.vertexCount = vertexCount;
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public ByteBuffer vertexBuffer() {
        return vertexBuffer;
    }

    public int vertexCount() {
        return vertexCount;
    }

    public int[] primitiveOrder() {
        return primitiveOrder;
    }

    public void sortPrimitives(VertexSorting sorting) {
        int per = mode.primitiveLength;
        if (mode != VertexFormat.Mode.QUADS && mode != VertexFormat.Mode.TRIANGLES) return;
        int stride = format.getVertexSize();
        org.joml.Vector3f[] centres = new org.joml.Vector3f[vertexCount / per];
        for (int p = 0; p < centres.length; p++) {
            org.joml.Vector3f c = new org.joml.Vector3f();
            for (int v = 0; v < per; v++) {
                int at = (p * per + v) * stride;
                c.add(vertexBuffer.getFloat(at), vertexBuffer.getFloat(at + 4), vertexBuffer.getFloat(at + 8));
            }
            centres[p] = c.div(per);
        }
        primitiveOrder = sorting.sort(centres);
    }

    /**
     * This stub frees nothing on close, unlike Minecraft's MeshData, which releases its vertex and
     * index buffers.
     */
    @Override
    public void close() {
    }
}
