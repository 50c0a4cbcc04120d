/*
 * Supplies the Forge side of the platform interface. It covers environment and mod-list queries,
 * finding the owner of a part entity, client-to-server packets over ForgeNetworkHandler's channel,
 * and mana sync through the spellbook library's message helper. The two send methods rely on
 * ForgeNetworkHandler.register having already run.
 */
package com.raldetor.zoltraakcinematic.forge.platform;

import com.raldetor.zoltraakcinematic.forge.network.ForgeDefenseCastPacket;
import com.raldetor.zoltraakcinematic.forge.network.ForgeFlightTogglePacket;
import com.raldetor.zoltraakcinematic.forge.network.ForgeNetworkHandler;
import com.raldetor.zoltraakcinematic.platform.IPlatformHelper;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.network.SyncManaPacket;
import io.redspace.ironsspellbooks.setup.Messages;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class ForgePlatformHelper implements IPlatformHelper {

    @Override
    public String getPlatformName() { return "Forge 1.20.1"; }

    @Override
    public boolean isClient() { return FMLEnvironment.dist.isClient(); }

    @Override
    public boolean isModLoaded(String modId) { return ModList.get().isLoaded(modId); }

    @Override
    public Entity getPartParent(Entity entity) {
        // A multipart entity resolves to its owning entity. Any other entity gives null, so
        // callers must handle null rather than expect the entity itself back.
        if (entity instanceof PartEntity<?> p) return p.getParent();
        return null;
    }

    @Override
    public void sendDefenseCastToServer(int mode) {
        // Called on the client; the server decodes the mode and passes it to DefenseCastPayload.
        ForgeNetworkHandler.CHANNEL.sendToServer(new ForgeDefenseCastPacket(mode));
    }

    @Override
    public void sendFlightToggleToServer() {
        ForgeNetworkHandler.CHANNEL.sendToServer(new ForgeFlightTogglePacket());
    }

    @Override
    public void syncPlayerMana(ServerPlayer player, MagicData magicData) {
        // Sends the given mana data only to this one player's client.
        Messages.sendToPlayer(new SyncManaPacket(magicData), player);
    }

    @Override
    public Item.Properties applyStaffAttributes(Item.Properties props) {
        // On Forge, props comes back unchanged and no attributes are added here.
        return props;
    }
}
