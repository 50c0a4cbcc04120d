// Stand-in for Minecraft 1.21.1's net.minecraft.network.FriendlyByteBuf (not the real class): a plain growable byte buffer, no Netty.
package net.minecraft.network;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class FriendlyByteBuf {
    private ByteBuffer data = ByteBuffer.allocate(64);
    private int readerIndex;

    private ByteBuffer room(int n) {
        if (data.remaining() < n) {
            ByteBuffer bigger = ByteBuffer.allocate(Math.max(data.capacity() * 2, data.position() + n));
            data.flip();
            bigger.put(data);
            data = bigger;
        }
        return data;
    }

    private int take(int n) {
        if (readerIndex + n > data.position()) throw new IndexOutOfBoundsException("read past end of buffer");
        int at = readerIndex;
        readerIndex += n;
        return at;
    }

    public FriendlyByteBuf writeByte(int v) { room(1).put((byte) v); return this; }
    public byte readByte() { return data.get(take(1)); }
    public FriendlyByteBuf writeBoolean(boolean v) { return writeByte(v ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }
    public FriendlyByteBuf writeInt(int v) { room(4).putInt(v); return this; }
    public int readInt() { return data.getInt(take(4)); }
    public FriendlyByteBuf writeFloat(float v) { room(4).putFloat(v); return this; }
    public float readFloat() { return data.getFloat(take(4)); }

    public FriendlyByteBuf writeVarInt(int v) {
        while ((v & ~0x7F) != 0) {
            writeByte((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        return writeByte(v);
    }

    public int readVarInt() {
        int v = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = readByte();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
        throw new IllegalStateException("VarInt too long");
    }

    public FriendlyByteBuf writeUtf(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        room(bytes.length).put(bytes);
        return this;
    }

    public String readUtf() {
        // No length limit is checked, where Minecraft rejects strings longer than 32767
        // characters.
        int len = readVarInt();
        return new String(data.array(), take(len), len, StandardCharsets.UTF_8);
    }
}
