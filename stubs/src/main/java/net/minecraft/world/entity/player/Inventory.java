// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.player.Inventory (not the real class): only the members the mod and its parts call.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.EMPTY));
    public int selected;

    public Inventory(Player player) { }

    /**
     * selected is not checked here, so a value outside 0 to 35 throws; Minecraft gives EMPTY for
     * any slot outside the hotbar.
     */
    public ItemStack getSelected() { return items.get(selected); }
}
