// Stand-in for Minecraft 1.21.1's net.minecraft.client.player.LocalPlayer (not the real class): only the members the mod and its parts call.
package net.minecraft.client.player;

import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;

// host shape: the client copy of an integrated-server player, kept up to date by ClientLevel.syncFrom
public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, String name, UUID id) {
        super(level, name, id);
    }
}
