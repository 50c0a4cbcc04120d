// Stand-in for the spell library's io.redspace.ironsspellbooks.api.spells.ISpellContainer (not the real class): the spells a scroll or spell book stack holds.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.capabilities.magic.SpellContainer;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public interface ISpellContainer {
    List<SpellSlot> getActiveSpells();

    boolean addSpell(AbstractSpell spell, int level);

    static boolean isSpellContainer(ItemStack stack) {
        return SpellContainer.of(stack) != null;
    }

    static ISpellContainer get(ItemStack stack) {
        return SpellContainer.of(stack);
    }

    // A container with room for the given number of spells, attached to the stack.
    static ISpellContainer create(ItemStack stack, int maxSpells) {
        return SpellContainer.attach(stack, maxSpells);
    }

    // A scroll's container: exactly one spell.
    static ISpellContainer createScrollContainer(AbstractSpell spell, int level, ItemStack stack) {
        ISpellContainer container = create(stack, 1);
        container.addSpell(spell, level);
        return container;
    }
}
