/*
 * Carries a single integer mode from a client to the server: encode puts the mode on the buffer,
 * decode rebuilds a packet from it, and handle passes the mode with the sending player to
 * DefenseCastPayload.handleServer. Decode must read the value in the same format that encode
 * writes it.
 */
package com.raldetor.zoltraakcinematic.forge.network;

import com.raldetor.zoltraakcinematic.network.DefenseCastPayload;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ForgeDefenseCastPacket {
    private final int mode;

    public ForgeDefenseCastPacket(int mode) {
        this.mode = mode;
    }

    public static void encode(ForgeDefenseCastPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.mode);
    }

    public static ForgeDefenseCastPacket decode(FriendlyByteBuf buf) {
        return new ForgeDefenseCastPacket(buf.m_130242_());
    }

    public static void handle(final ForgeDefenseCastPacket packet, final Supplier<NetworkEvent.Context> ctx) {
        // The work is enqueued rather than run inline so that the payload handler runs on the
        // server's main thread instead of the network thread.
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            // The sender is null when the packet did not come from a player, and then the mode is
            // dropped.
            if (sender != null) DefenseCastPayload.handleServer(sender, packet.mode);
        });
        ctx.get().setPacketHandled(true);
    }
}
