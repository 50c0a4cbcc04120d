// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.CreativeModeTab (not the real class): only the members the mod and its parts call.
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    private CreativeModeTab(Builder b) {
    }

    public static Builder builder() { return new Builder(); }

    public enum TabVisibility { PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY }

    public static class Builder {
        /**
         * Title and icon are dropped here, while the game's builder keeps them for the tab.
         */
        public Builder title(Component title) {
            return this;
        }

        public Builder icon(Supplier<ItemStack> icon) {
            return this;
        }

        public CreativeModeTab build() { return new CreativeModeTab(this); }
    }
}
