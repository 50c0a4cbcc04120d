// Stand-in for Minecraft 1.21.1's net.minecraft.network.codec.StreamCodec (not the real class): only the members the mod calls.
package net.minecraft.network.codec;

import java.util.function.Function;

public interface StreamCodec<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    static <B, V> StreamCodec<B, V> unit(V value) {
        return new StreamCodec<>() {
            public V decode(B buf) { return value; }
            // The game's unit codec throws when asked to encode a different value; this stub
            // ignores the value.
            public void encode(B buf, V v) {}
        };
    }

    static <B, C, T1> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1, Function<T1, C> ctor) {
        return new StreamCodec<>() {
            public C decode(B buf) { return ctor.apply(c1.decode(buf)); }
            public void encode(B buf, C v) { c1.encode(buf, g1.apply(v)); }
        };
    }
}
