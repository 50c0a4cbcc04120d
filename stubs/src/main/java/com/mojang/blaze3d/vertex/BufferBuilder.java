// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.BufferBuilder (not the real class): writes exactly the elements of its format.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

public class BufferBuilder implements VertexConsumer {
    private final ByteBufferBuilder buffer;
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private int vertices;
    private int vertexStart = -1;
    private int elementsSet;
    private boolean building = true;

    public BufferBuilder(ByteBufferBuilder buffer, VertexFormat.Mode mode, VertexFormat format) {
        this.buffer = buffer;
        this.mode = mode;
        this.format = format;
        buffer.clear();
    }

    private void endVertex() {
        if (vertexStart < 0) return;
        int missing = format.getElementsMask() & ~elementsSet;
        if (missing != 0) {
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < format.getElements().size(); i++) {
                if ((missing & format.getElements().get(i).mask()) != 0) names.append(format.getElementAttributeNames().get(i)).append(' ');
            }
            throw new IllegalStateException("Missing elements in vertex: " + names.toString().trim());
        }
    }

    private int at(VertexFormatElement e) {
        if (!building) throw new IllegalStateException("Not building!");
        if (vertexStart < 0) throw new IllegalStateException("Not building a vertex");
        if (!format.contains(e)) return -1;
        elementsSet |= e.mask();
        return vertexStart + format.getOffset(e);
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        if (!building) throw new IllegalStateException("Not building!");
        endVertex();
        vertexStart = buffer.reserve(format.getVertexSize());
        vertices++;
        elementsSet = 0;
        int p = at(VertexFormatElement.POSITION);
        if (p >= 0) buffer.buffer().putFloat(p, x).putFloat(p + 4, y).putFloat(p + 8, z);
        return this;
    }

    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) {
        int p = at(VertexFormatElement.COLOR);
        if (p >= 0) buffer.buffer().put(p, (byte) r).put(p + 1, (byte) g).put(p + 2, (byte) b).put(p + 3, (byte) a);
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        int p = at(VertexFormatElement.UV0);
        if (p >= 0) buffer.buffer().putFloat(p, u).putFloat(p + 4, v);
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        int p = at(VertexFormatElement.UV1);
        if (p >= 0) buffer.buffer().putShort(p, (short) u).putShort(p + 2, (short) v);
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        int p = at(VertexFormatElement.UV2);
        if (p >= 0) buffer.buffer().putShort(p, (short) u).putShort(p + 2, (short) v);
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        int p = at(VertexFormatElement.NORMAL);
        // Components are not clamped here, so values beyond ±1 wrap around in the byte cast, while
        // Minecraft's BufferBuilder clamps them to [-1, 1] first.
        if (p >= 0) buffer.buffer().put(p, (byte) (x * 127)).put(p + 1, (byte) (y * 127)).put(p + 2, (byte) (z * 127));
        return this;
    }

    public MeshData build() {
        if (!building) throw new IllegalStateException("Not building!");
        endVertex();
        building = false;
        ByteBuffer data = buffer.take();
        return vertices == 0 ? null : new MeshData(format, mode, data, vertices);
    }

    public MeshData buildOrThrow() {
        MeshData mesh = build();
        if (mesh == null) throw new IllegalStateException("BufferBuilder was empty");
        return mesh;
    }
}
