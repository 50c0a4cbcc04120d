// Stand-in for the spell library's io.redspace.ironsspellbooks.api.spells.SpellSlot (not the real class).
package io.redspace.ironsspellbooks.api.spells;

public record SpellSlot(SpellData spellData, int index) {
}
