// Stand-in for Minecraft 1.21.1's net.minecraft.network.codec.ByteBufCodecs (not the real class): only the members the mod calls.
package net.minecraft.network.codec;

import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    /**
     * Bound to FriendlyByteBuf only, where Minecraft's VAR_INT accepts any Netty ByteBuf.
     */
    public static final StreamCodec<FriendlyByteBuf, Integer> VAR_INT = of(FriendlyByteBuf::readVarInt, FriendlyByteBuf::writeVarInt);

    private ByteBufCodecs() {}

    private static <V> StreamCodec<FriendlyByteBuf, V> of(Function<FriendlyByteBuf, V> read, BiConsumer<FriendlyByteBuf, V> write) {
        return new StreamCodec<>() {
            public V decode(FriendlyByteBuf buf) { return read.apply(buf); }
            public void encode(FriendlyByteBuf buf, V v) { write.accept(buf, v); }
        };
    }
}
