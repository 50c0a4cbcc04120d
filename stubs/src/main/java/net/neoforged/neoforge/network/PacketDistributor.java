// Stand-in for NeoForge 21.1's net.neoforged.neoforge.network.PacketDistributor (not the real class): in-process delivery through each payload's STREAM_CODEC.
package net.neoforged.neoforge.network;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    private record Context(Player player) implements IPayloadContext {
        /**
         * Runs the task at once on the calling thread; NeoForge queues it for the main thread of
         * the receiving side.
         */
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft mc = Minecraft.getInstance();
        MinecraftServer server = MinecraftServer.getCurrent();
        if (mc == null || mc.player == null || server == null) throw new IllegalStateException("sendToServer needs a client player and an integrated server");
        UUID id = mc.player.getUUID();
        ServerPlayer sender = server.getPlayer(id).orElseThrow(() -> new IllegalStateException("No server player for the client player " + id));
        deliver(PayloadRegistrar.serverbound, sender, payload);
        for (CustomPacketPayload p : payloads) deliver(PayloadRegistrar.serverbound, sender, p);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft mc = Minecraft.getInstance();
        // only the local client exists; payloads for any other player go nowhere
        Player receiver = mc != null && mc.player != null && mc.player.getUUID().equals(player.getUUID()) ? mc.player : null;
        deliver(PayloadRegistrar.clientbound, receiver, payload);
        for (CustomPacketPayload p : payloads) deliver(PayloadRegistrar.clientbound, receiver, p);
    }

    @SuppressWarnings("unchecked")
    private static void deliver(Map<ResourceLocation, PayloadRegistrar.Entry<?>> handlers, Player receiver, CustomPacketPayload payload) {
        PayloadRegistrar.Entry<?> entry = handlers.get(payload.type().id());
        if (entry == null) throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for this direction");
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) entry.codec();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        codec.encode(buf, payload);
        CustomPacketPayload received = codec.decode(buf);
        if (receiver != null) ((IPayloadHandler<CustomPacketPayload>) entry.handler()).handle(received, new Context(receiver));
    }
}
