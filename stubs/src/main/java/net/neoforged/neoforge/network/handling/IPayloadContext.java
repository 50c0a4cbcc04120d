// Stand-in for NeoForge 21.1's net.neoforged.neoforge.network.handling.IPayloadContext (not the real interface): the receiving side's player and work queue.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    CompletableFuture<Void> enqueueWork(Runnable task);
}
