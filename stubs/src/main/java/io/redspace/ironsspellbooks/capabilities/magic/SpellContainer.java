// Stand-in for the spell library's io.redspace.ironsspellbooks.capabilities.magic.SpellContainer (not the real class): the spells a stack holds, kept beside the stack object.
package io.redspace.ironsspellbooks.capabilities.magic;

import com.google.common.collect.MapMaker;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.world.item.ItemStack;

public class SpellContainer implements ISpellContainer {
    // The host's stacks carry no data components, so a stack's container is kept here by stack identity.
    private static final Map<ItemStack, SpellContainer> CONTAINERS = new MapMaker().weakKeys().makeMap();

    private final int maxSpells;
    private final List<SpellSlot> slots = new ArrayList<>();

    private SpellContainer(int maxSpells) {
        this.maxSpells = maxSpells;
    }

    public static SpellContainer of(ItemStack stack) {
        return stack == null ? null : CONTAINERS.get(stack);
    }

    public static SpellContainer attach(ItemStack stack, int maxSpells) {
        SpellContainer container = new SpellContainer(maxSpells);
        CONTAINERS.put(stack, container);
        return container;
    }

    @Override
    public List<SpellSlot> getActiveSpells() { return List.copyOf(slots); }

    @Override
    public boolean addSpell(AbstractSpell spell, int level) {
        if (spell == null || slots.size() >= maxSpells) return false;
        slots.add(new SpellSlot(new SpellData(spell, level), slots.size()));
        return true;
    }
}
