// Stand-in for the spell library's io.redspace.ironsspellbooks.api.spells.SpellRarity (not the real class).
package io.redspace.ironsspellbooks.api.spells;

public enum SpellRarity {
    COMMON, UNCOMMON, RARE, EPIC, LEGENDARY
}
