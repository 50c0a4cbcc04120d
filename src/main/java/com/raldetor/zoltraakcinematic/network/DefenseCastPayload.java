/*
 * Sends a defense-key press from client to server, where handle passes the slot to
 * DefenseEvents.castBarrier for the sending player.
 */
package com.raldetor.zoltraakcinematic.network;

import com.raldetor.zoltraakcinematic.event.DefenseEvents;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server: the defense key was pressed. slot 0 asks for a directional shield, slot 1
 * for a 360 dome.
 */
public record DefenseCastPayload(int slot) implements CustomPacketPayload {

    public static final Type<DefenseCastPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zoltraak_cinematic", "defense_cast"));

    /**
     * The only field is the slot, written as a VarInt.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DefenseCastPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, DefenseCastPayload::slot, DefenseCastPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * NeoForge runs play handlers on the main thread, so game state is touched directly; a sender
     * that is not a server player is ignored.
     */
    public static void handle(DefenseCastPayload payload, IPayloadContext ctx) {
        if (ctx.player() instanceof ServerPlayer sender) {
            handleServer(sender, payload.slot());
        }
    }

    /**
     * Public so server code can cast a barrier directly, without a packet; the slot is passed on
     * unchecked.
     */
    public static void handleServer(ServerPlayer player, int slot) {
        DefenseEvents.castBarrier(player, slot);
    }
}
