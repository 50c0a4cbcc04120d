// Stand-in for Minecraft 1.21.1's net.minecraft.world.InteractionResult (not the real class): only the members the mod and its parts call.
package net.minecraft.world;

public enum InteractionResult {
    /**
     * The game also has SUCCESS_NO_ITEM_USED and CONSUME_PARTIAL.
     */
    SUCCESS, CONSUME, PASS, FAIL;
}
