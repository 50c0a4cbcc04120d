// Stand-in for Minecraft 1.21.1's net.minecraft.client.player.AbstractClientPlayer (not the real class): only the members the mod and its parts call.
package net.minecraft.client.player;

import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, String name, UUID id) {
        super(level, name, id);
    }

    // host: the client learns the game mode from the server (the game sends it in the player list)
    public void setGameMode(GameType mode) { this.gameMode = mode; }
}
