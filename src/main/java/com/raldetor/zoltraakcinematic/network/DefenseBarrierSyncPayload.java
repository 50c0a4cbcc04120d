/*
 * Carries one player's barrier state from server to client and hands it to
 * DefenseBarrierRenderer.applySync on arrival. A record holds the four fields and a hand-written
 * codec puts them on the wire, with register hooking the codec and handler into the channel setup.
 */
package com.raldetor.zoltraakcinematic.network;

import com.raldetor.zoltraakcinematic.client.renderer.DefenseBarrierRenderer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server to client: the barrier state of one player, for DefenseBarrierRenderer. slot -1 means
 * the player has no barrier any more; hit is true when this update comes from a blocked hit.
 */
public record DefenseBarrierSyncPayload(int entityId, int slot, float healthFraction, boolean hit)
        implements CustomPacketPayload {

    /**
     * The id under which client and server match this payload.
     */
    public static final Type<DefenseBarrierSyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zoltraak_cinematic", "defense_barrier_sync"));

    /**
     * decode must read the fields in the same order encode writes them: entity id, slot, health
     * fraction, hit flag.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DefenseBarrierSyncPayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public DefenseBarrierSyncPayload decode(RegistryFriendlyByteBuf buf) {
                    // Java evaluates constructor arguments left to right, so the four reads happen
                    // in wire order.
                    return new DefenseBarrierSyncPayload(buf.readVarInt(), buf.readVarInt(), buf.readFloat(), buf.readBoolean());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, DefenseBarrierSyncPayload payload) {
                    buf.writeVarInt(payload.entityId());
                    // A VarInt encoding of slot -1 takes five bytes, while 0 and other small
                    // non-negative values take one.
                    buf.writeVarInt(payload.slot());
                    buf.writeFloat(payload.healthFraction());
                    buf.writeBoolean(payload.hit());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Mod-bus listener: this payload travels only from server to client. */
    public static void register(RegisterPayloadHandlersEvent event) {
        // The registrar uses version "1", and client and server are expected to register matching
        // versions.
        event.registrar("zoltraak_cinematic").versioned("1")
                .playToClient(TYPE, STREAM_CODEC, DefenseBarrierSyncPayload::handle);
    }

    /** Runs on the client's main thread; only the client ever receives this payload. */
    public static void handle(DefenseBarrierSyncPayload payload, IPayloadContext ctx) {
        // No checks here; the renderer receives the raw entity id and slot.
        DefenseBarrierRenderer.applySync(payload.entityId(), payload.slot(), payload.healthFraction(), payload.hit());
    }
}
