// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.Item (not the real class): only the members the mod and its parts call.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    private final ItemAttributeModifiers attributeModifiers;

    public Item(Properties properties) {
        this.attributeModifiers = properties.attributeModifiers;
    }

    @Override
    public Item asItem() { return this; }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {}

    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) { return attributeModifiers; }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
    }

    public static class Properties {
        ItemAttributeModifiers attributeModifiers = ItemAttributeModifiers.EMPTY;

        /**
         * Stack size, rarity and fire resistance are ignored here; the game records each as a
         * default component of the item.
         */
        public Properties stacksTo(int size) {
            return this;
        }

        public Properties rarity(Rarity rarity) {
            return this;
        }

        public Properties fireResistant() {
            return this;
        }
    }
}
