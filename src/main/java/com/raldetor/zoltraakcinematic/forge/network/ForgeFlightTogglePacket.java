/*
 * Tells the server to toggle flight for the player who sent the packet. The packet carries no
 * data, so encode writes nothing and decode only builds a new empty instance. Handle queues
 * FlightTogglePayload.handleServer on the main thread for a non-null sender.
 */
package com.raldetor.zoltraakcinematic.forge.network;

import com.raldetor.zoltraakcinematic.network.FlightTogglePayload;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ForgeFlightTogglePacket {

    public static void encode(ForgeFlightTogglePacket packet, FriendlyByteBuf buf) {}

    public static ForgeFlightTogglePacket decode(FriendlyByteBuf buf) {
        return new ForgeFlightTogglePacket();
    }

    public static void handle(ForgeFlightTogglePacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) FlightTogglePayload.handleServer(sender);
        });
        ctx.get().setPacketHandled(true);
    }
}
