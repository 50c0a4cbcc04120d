// Stand-in for the spell library's io.redspace.ironsspellbooks.item.SpellBook (not the real class): a book whose default stack has room for spells.
package io.redspace.ironsspellbooks.item;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class SpellBook extends Item {
    private final int maxSpellSlots;

    public SpellBook(int maxSpellSlots, Item.Properties properties) {
        super(properties.stacksTo(1));
        this.maxSpellSlots = maxSpellSlots;
    }

    @Override
    public ItemStack getDefaultInstance() {
        ItemStack stack = super.getDefaultInstance();
        ISpellContainer.create(stack, maxSpellSlots);
        return stack;
    }
}
