/*
 * Sends a flight-key press from client to server, where it calls FlightEvents.toggleFlight for the
 * sender.
 */
package com.raldetor.zoltraakcinematic.network;

import com.raldetor.zoltraakcinematic.event.FlightEvents;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server: the flight key was pressed. It carries no fields; arrival alone is the
 * message.
 */
public record FlightTogglePayload() implements CustomPacketPayload {

    public static final Type<FlightTogglePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zoltraak_cinematic", "flight_toggle"));

    /**
     * The unit codec writes nothing and decodes every packet as this one shared instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FlightTogglePayload> STREAM_CODEC =
            StreamCodec.unit(new FlightTogglePayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Runs on the main thread; a sender that is not a server player is ignored. */
    public static void handle(FlightTogglePayload payload, IPayloadContext ctx) {
        if (ctx.player() instanceof ServerPlayer sender) {
            handleServer(sender);
        }
    }

    /**
     * Callable without the network, with the same result as a received key press.
     */
    public static void handleServer(ServerPlayer player) {
        FlightEvents.toggleFlight(player);
    }
}
