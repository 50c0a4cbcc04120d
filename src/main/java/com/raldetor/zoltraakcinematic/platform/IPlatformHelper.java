/*
 * Declares the loader-specific operations that shared code reaches through Services.PLATFORM:
 * environment queries, multipart parent lookup, client and server packets, and staff item setup.
 */
package com.raldetor.zoltraakcinematic.platform;

import io.redspace.ironsspellbooks.api.magic.MagicData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;

public interface IPlatformHelper {

    String getPlatformName();

    boolean isClient();

    boolean isModLoaded(String modId);

    Entity getPartParent(Entity entity);

    void sendDefenseCastToServer(int slot);

    void sendFlightToggleToServer();

    void syncPlayerMana(ServerPlayer player, MagicData data);

    Item.Properties applyStaffAttributes(Item.Properties props);

}
