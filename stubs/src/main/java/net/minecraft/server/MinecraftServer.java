// Stand-in for Minecraft 1.21.1's net.minecraft.server.MinecraftServer (not the real class): only the members the mod and its parts call.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

// host shape: a single-level integrated server
public class MinecraftServer {
    private static MinecraftServer current;

    private final ServerLevel overworld;
    private final List<ServerPlayer> players = new ArrayList<>();
    private int tickCount;

    public MinecraftServer() {
        current = this;
        this.overworld = new ServerLevel(this);
    }

    public static MinecraftServer getCurrent() { return current; }

    public ServerLevel overworld() { return overworld; }
    public List<ServerPlayer> getPlayers() { return players; }
    // the game asks its player list for this
    public Optional<ServerPlayer> getPlayer(UUID id) { return players.stream().filter(p -> p.getUUID().equals(id)).findFirst(); }

    public ServerPlayer addPlayer(String name, UUID id) {
        ServerPlayer player = new ServerPlayer(this, overworld, name, id);
        // Every player starts at this fixed spot; the game places a player at the level's spawn or
        // their saved position.
        player.moveTo(0.5, 1.0, 0.5, 0.0f, 0.0f);
        players.add(player);
        overworld.addFreshEntity(player);
        return player;
    }

    // host: a player leaving the game (posts PlayerLoggedOutEvent, then leaves the level)
    public void removePlayer(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    public void tick() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        tickCount++;
        overworld.tick();
        players.removeIf(ServerPlayer::isRemoved);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}
