/*
 * Defines a scroll item that already holds the Gargantua spell, built as a spell-library Scroll.
 */
package com.raldetor.zoltraakcinematic.item;

import com.raldetor.zoltraakcinematic.registry.ModCinematicSpells;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.item.Scroll;

import net.minecraft.world.item.ItemStack;

/**
 * Scroll of Gargantua: a spell-library scroll whose default stack holds the spell, so the
 * creative tab and the preview see a ready scroll.
 */
public class GargantuaScrollItem extends Scroll {

    /** Level of the spell on the scroll (Gargantua has a single level). */
    public static final int SCROLL_LEVEL = 1;

    public GargantuaScrollItem() {
        super();
    }

    @Override
    public ItemStack getDefaultInstance() {
        // The stack is created bare and then given a scroll spell container holding Gargantua at
        // SCROLL_LEVEL, so every default instance carries the spell.
        ItemStack stack = new ItemStack(this);
        ISpellContainer.createScrollContainer(ModCinematicSpells.GARGANTUA.get(), SCROLL_LEVEL, stack);
        return stack;
    }
}
