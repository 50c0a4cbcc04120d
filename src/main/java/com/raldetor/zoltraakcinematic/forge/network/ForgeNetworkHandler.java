/*
 * Sets up the mod's single Forge network channel and registers both packet types on it. Register
 * must run before either packet is sent.
 */
package com.raldetor.zoltraakcinematic.forge.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class ForgeNetworkHandler {
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Client and server accept each other only when both report the same version string, so a peer
     * with a different value is refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("zoltraak_cinematic", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /**
     * Ids are handed out in registration order, so both sides must register the packets in the
     * same order. Calling register a second time would continue numbering from 2.
     */
    private static int packetId = 0;

    public static void register() {
        CHANNEL.registerMessage(packetId++, ForgeDefenseCastPacket.class,
                ForgeDefenseCastPacket::encode, ForgeDefenseCastPacket::decode, ForgeDefenseCastPacket::handle);
        CHANNEL.registerMessage(packetId++, ForgeFlightTogglePacket.class,
                ForgeFlightTogglePacket::encode, ForgeFlightTogglePacket::decode, ForgeFlightTogglePacket::handle);
    }
}
