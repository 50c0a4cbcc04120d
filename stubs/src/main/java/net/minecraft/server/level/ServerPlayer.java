// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerPlayer (not the real class): only the members the mod and its parts call.
package net.minecraft.server.level;

import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    // host shape: the game builds server players from a GameProfile and client info
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, UUID id) {
        super(level, name, id);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public boolean setGameMode(GameType mode) {
        // No NeoForge game mode change event is posted here; in the game, that event can cancel or
        // redirect the change.
        if (mode == gameMode) return false;
        gameMode = mode;
        mode.updatePlayerAbilities(getAbilities());
        onUpdateAbilities();
        return true;
    }

    // the game sends the abilities to the player's client; the integrated client's copy takes them at once
    @Override
    public void onUpdateAbilities() {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.player != null && mc.player.getUUID().equals(getUUID())) {
            mc.player.getAbilities().flying = getAbilities().flying;
            mc.player.getAbilities().mayfly = getAbilities().mayfly;
        }
    }

    // host-only: what the server does when this player right-clicks with the item in that hand
    // (the game's ServerPlayerGameMode.useItem): nothing while the item cools down, else the
    // item's use, and the stack it hands back goes into the hand
    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (isSpectator() || stack.isEmpty() || getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> result = stack.use(level(), this, hand);
        // An emptied stack stays in the hand here; the game puts ItemStack.EMPTY there instead.
        if (result.getObject() != stack) setItemInHand(hand, result.getObject());
        return result.getResult();
    }
}
