// Stand-in for the spell library's io.redspace.ironsspellbooks.api.magic.SpellSelectionManager (not the real class): the spells a player can pick from what it holds.
package io.redspace.ironsspellbooks.api.magic;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SpellSelectionManager {
    private final List<SelectionOption> options = new ArrayList<>();
    private final int selectionIndex;

    // Options come from the main hand's container, then the off hand's; selectedIndex is clamped to them.
    public SpellSelectionManager(Player player, int selectedIndex) {
        // This stub reads only the two hands, while the library's manager also gathers the
        // equipped spellbook's spells and lists them first.
        addOptions(player.getMainHandItem(), "mainhand");
        addOptions(player.getOffhandItem(), "offhand");
        this.selectionIndex = options.isEmpty() ? -1 : Math.max(0, Math.min(selectedIndex, options.size() - 1));
    }

    private void addOptions(ItemStack stack, String slot) {
        ISpellContainer container = stack.isEmpty() ? null : ISpellContainer.get(stack);
        if (container == null) return;
        for (SpellSlot spellSlot : container.getActiveSpells()) {
            options.add(new SelectionOption(spellSlot.spellData(), slot, spellSlot.index(), options.size()));
        }
    }

    public int getGlobalSelectionIndex() { return selectionIndex; }

    public SelectionOption getSelection() { return selectionIndex < 0 ? null : options.get(selectionIndex); }

    public SpellData getSelectedSpellData() {
        SelectionOption option = getSelection();
        return option == null ? SpellData.EMPTY : option.spellData;
    }

    public static class SelectionOption {
        public final SpellData spellData;

        /**
         * This stub drops the slot and both indices, while the library's option keeps them as
         * fields.
         */
        public SelectionOption(SpellData spellData, String slot, int slotIndex, int globalIndex) {
            this.spellData = spellData;
        }
    }
}
