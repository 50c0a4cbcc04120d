// Stand-in for the spell library's io.redspace.ironsspellbooks.item.Scroll (not the real class): using a scroll casts the one spell its stack holds and uses it up.
package io.redspace.ironsspellbooks.item;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

public class Scroll extends Item {
    public Scroll() {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    }

    public static SpellData getSpellData(ItemStack stack) {
        ISpellContainer container = ISpellContainer.get(stack);
        return container == null || container.getActiveSpells().isEmpty() ? SpellData.EMPTY : container.getActiveSpells().get(0).spellData();
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        SpellData spellData = getSpellData(stack);
        if (spellData == SpellData.EMPTY) return InteractionResultHolder.fail(stack);
        if (level.isClientSide) return InteractionResultHolder.sidedSuccess(stack, true);
        String slot = hand == InteractionHand.MAIN_HAND ? "mainhand" : "offhand";
        if (!spellData.getSpell().attemptInitiateCast(stack, spellData.getLevel(), level, player, CastSource.SCROLL, false, slot)) {
            return InteractionResultHolder.fail(stack);
        }
        if (!player.isCreative()) stack.shrink(1);
        return InteractionResultHolder.sidedSuccess(stack, false);
    }
}
