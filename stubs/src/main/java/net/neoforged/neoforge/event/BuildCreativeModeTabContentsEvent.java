// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent (not the real class): collects the stacks shown in one creative tab.
package net.neoforged.neoforge.event;

import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final List<ItemStack> contents;

    /**
     * The tab is dropped (NeoForge offers getTab()), and stacks fill one list rather than parent
     * and search lists.
     */
    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey, List<ItemStack> contents) {
        this.tabKey = tabKey;
        this.contents = contents;
    }

    public ResourceKey<CreativeModeTab> getTabKey() { return tabKey; }

    public void accept(ItemStack stack) {
        if (stack.isEmpty()) throw new IllegalArgumentException("Cannot add an empty stack to creative tab " + tabKey.location());
        contents.add(stack);
    }

    public void accept(ItemLike item) { accept(new ItemStack(item)); }
}
