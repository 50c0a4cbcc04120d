// Stand-in for the spell library's io.redspace.ironsspellbooks.api.spells.SpellData (not the real class): a spell at a level.
package io.redspace.ironsspellbooks.api.spells;

public class SpellData {
    /**
     * EMPTY holds a null spell in this stub, unlike the spell library's, which holds its none
     * spell.
     */
    public static final SpellData EMPTY = new SpellData(null, 0);

    private final AbstractSpell spell;
    private final int level;

    public SpellData(AbstractSpell spell, int level) {
        this.spell = spell;
        this.level = level;
    }

    public AbstractSpell getSpell() { return spell; }
    public int getLevel() { return level; }
}
