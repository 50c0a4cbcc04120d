// Stand-in for the spell library's cast-state sync (not a real class of it): server-to-client start and end of an entity's cast, and the cooldown it left.
package io.redspace.ironsspellbooks.network;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import io.redspace.ironsspellbooks.player.ClientMagicData;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncSpellStatePacket(int entityId, String spellId, int spellLevel, boolean casting, int castDuration,
                                   int cooldownTicks) implements CustomPacketPayload {
    public static final Type<SyncSpellStatePacket> TYPE = new Type<>(IronsSpellbooks.id("sync_spell_state"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncSpellStatePacket> STREAM_CODEC = new StreamCodec<>() {
        public SyncSpellStatePacket decode(RegistryFriendlyByteBuf buf) {
            return new SyncSpellStatePacket(buf.readInt(), buf.readUtf(), buf.readInt(), buf.readBoolean(), buf.readInt(), buf.readInt());
        }

        public void encode(RegistryFriendlyByteBuf buf, SyncSpellStatePacket p) {
            buf.writeInt(p.entityId);
            buf.writeUtf(p.spellId);
            buf.writeInt(p.spellLevel);
            buf.writeBoolean(p.casting);
            buf.writeInt(p.castDuration);
            buf.writeInt(p.cooldownTicks);
        }
    };

    public static void handle(SyncSpellStatePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ClientMagicData.handleSpellState(packet));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
