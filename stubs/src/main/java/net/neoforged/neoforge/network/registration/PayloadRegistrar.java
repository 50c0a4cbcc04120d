// Stand-in for NeoForge 21.1's net.neoforged.neoforge.network.registration.PayloadRegistrar (not the real class): keeps codec and handler per payload id.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    public record Entry<T extends CustomPacketPayload>(String version, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {}

    /**
     * These two maps are static and public, so every registrar shares them; NeoForge's
     * PayloadRegistrar has no such fields and hands its registrations to its network registry
     * instead.
     */
    public static final Map<ResourceLocation, Entry<?>> serverbound = new LinkedHashMap<>();
    public static final Map<ResourceLocation, Entry<?>> clientbound = new LinkedHashMap<>();

    private final String version;

    public PayloadRegistrar(String version) { this.version = version; }

    public PayloadRegistrar versioned(String version) { return new PayloadRegistrar(version); }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        put(serverbound, type, new Entry<>(version, codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        put(clientbound, type, new Entry<>(version, codec, handler));
        return this;
    }

    private static void put(Map<ResourceLocation, Entry<?>> map, CustomPacketPayload.Type<?> type, Entry<?> entry) {
        if (map.putIfAbsent(type.id(), entry) != null) throw new IllegalStateException("Payload " + type.id() + " registered twice");
    }
}
