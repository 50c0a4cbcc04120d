// Stand-in for the spell library's io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData (not the real class): an entity's cast state as clients see it.
package io.redspace.ironsspellbooks.capabilities.magic;

public class SyncedSpellData {
    private String castingSpellId = "";

    public boolean isCasting() { return !castingSpellId.isEmpty(); }
    public String getCastingSpellId() { return castingSpellId; }

    public void setCasting(String spellId, int spellLevel) {
        this.castingSpellId = spellId == null ? "" : spellId;
    }
}
