// Stand-in for Minecraft 1.21.1's net.minecraft.client.DeltaTracker (not the real interface): the partial tick of the frame.
package net.minecraft.client;

public interface DeltaTracker {
    /**
     * Only the partial-tick query; Minecraft's interface also reports tick deltas.
     */
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
