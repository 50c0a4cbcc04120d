// Stand-in for the spell library's io.redspace.ironsspellbooks.network.SyncManaPacket (not the real class): server-to-client mana.
package io.redspace.ironsspellbooks.network;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.player.ClientMagicData;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class SyncManaPacket implements CustomPacketPayload {
    public static final Type<SyncManaPacket> TYPE = new Type<>(IronsSpellbooks.id("sync_mana"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncManaPacket> STREAM_CODEC = new StreamCodec<>() {
        public SyncManaPacket decode(RegistryFriendlyByteBuf buf) { return new SyncManaPacket(buf.readFloat()); }
        public void encode(RegistryFriendlyByteBuf buf, SyncManaPacket packet) { buf.writeFloat(packet.mana); }
    };

    private final float mana;

    public SyncManaPacket(MagicData magicData) {
        this(magicData.getMana());
    }

    private SyncManaPacket(float mana) {
        this.mana = mana;
    }

    public static void handle(SyncManaPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ClientMagicData.setMana(packet.mana));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
