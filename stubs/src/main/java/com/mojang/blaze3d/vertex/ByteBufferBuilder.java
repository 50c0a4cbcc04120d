// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.ByteBufferBuilder (not the real class): a growable native buffer.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteBufferBuilder {
    private ByteBuffer buffer;
    private int used;

    public ByteBufferBuilder(int capacity) {
        this.buffer = ByteBuffer.allocateDirect(Math.max(capacity, 64)).order(ByteOrder.nativeOrder());
    }

    int reserve(int bytes) {
        if (used + bytes > buffer.capacity()) {
            ByteBuffer bigger = ByteBuffer.allocateDirect(Math.max(buffer.capacity() * 2, used + bytes)).order(ByteOrder.nativeOrder());
            bigger.put(0, buffer, 0, used);
            buffer = bigger;
        }
        int at = used;
        used += bytes;
        return at;
    }

    ByteBuffer buffer() {
        return buffer;
    }

    /**
     * This stub copies the bytes into a new buffer, while Minecraft's builder hands out a view of
     * its own memory.
     */
    ByteBuffer take() {
        ByteBuffer copy = ByteBuffer.allocateDirect(Math.max(used, 1)).order(ByteOrder.nativeOrder());
        copy.put(0, buffer, 0, used);
        copy.limit(used);
        used = 0;
        return copy;
    }

    void clear() {
        used = 0;
    }
}
