/*
 * Shared setup for the tests. When the class first loads, it makes one temporary game directory.
 * start runs the loader for the client side against that directory. newServer builds a server with
 * a stone floor and the player Dev. client keeps exactly one client, bound to the server it was
 * last asked for. start and client are synchronized, and every newServer call goes through start
 * first. tick advances a server a given number of ticks.
 */
package com.raldetor.zoltraakcinematic;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

/**
 * Starts the mod once per test JVM as the loader does on a physical client, and hands out fresh
 * worlds and the stand-in client.
 */
public final class TestHost {

    /**
     * Made once, during class initialisation, with the prefix zoltraak-test. Tests may write
     * config files under it before start runs, as ZoltraakCinematicModTest does.
     */
    public static final Path GAME_DIR;

    static {
        try {
            GAME_DIR = Files.createTempDirectory("zoltraak-test");
        } catch (IOException e) {
            // A static initialiser cannot throw a checked exception, so the IOException is
            // wrapped. If directory creation fails, the class fails to initialise and every use of
            // TestHost errors.
            throw new UncheckedIOException(e);
        }
    }

    private TestHost() {
    }

    public static synchronized void start() {
        StandInLoader.load(Dist.CLIENT, GAME_DIR);
    }

    /** A new integrated server with a stone floor at y = 0 (radius blocks around the origin) and a player "Dev" on it. */
    public static MinecraftServer newServer(int radius) {
        // Makes sure the loader has run against GAME_DIR before any server is built.
        start();
        MinecraftServer server = new MinecraftServer();
        // Covers (2 * radius + 1)^2 columns. For example, radius 90 gives 181 × 181 = 32761 stone
        // blocks. Radius 0 places only the origin, and a negative radius places nothing. Flag 3
        // both updates neighbours and sends the change to clients.
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                server.overworld().setBlock(new BlockPos(x, 0, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        // nameUUIDFromBytes is deterministic, so Dev has the same UUID on every server this
        // builds.
        server.addPlayer("Dev", java.util.UUID.nameUUIDFromBytes("Dev".getBytes()));
        return server;
    }

    public static ServerPlayer player(MinecraftServer server) {
        // Returns the first player in the list. Since newServer adds Dev before anyone else, this
        // is Dev unless the list order changes.
        return server.getPlayers().get(0);
    }

    /** The stand-in client (a hidden GL window under Xvfb) joined to that server's player. */
    public static synchronized Minecraft client(MinecraftServer server) {
        // A client already joined to this server is reused. One bound to another server is
        // destroyed before a new one is made, so two never coexist.
        Minecraft old = Minecraft.getInstance();
        if (old != null) {
            if (old.getSingleplayerServer() == server) return old;
            old.destroy();
        }
        return Minecraft.createStandIn(server, player(server).getScoreboardName());
    }

    public static void tick(MinecraftServer server, int ticks) {
        // Zero or a negative count runs no tick.
        for (int i = 0; i < ticks; i++) server.tick();
    }
}
