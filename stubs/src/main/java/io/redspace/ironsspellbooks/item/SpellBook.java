// Stand-in for the spell library's io.redspace.ironsspellbooks.item.SpellBook (not the real class): a book whose default stack has room for spells.
package io.redspace.ironsspellbooks.item;

import net.minecraft.world.item.Item;

public class SpellBook extends Item {
    /**
     * The maxSpellSlots argument is ignored in this stub, unlike the spell library, whose book
     * stacks start with that many slots.
     */
    public SpellBook(int maxSpellSlots, Item.Properties properties) {
        super(properties.stacksTo(1));
    }
}
