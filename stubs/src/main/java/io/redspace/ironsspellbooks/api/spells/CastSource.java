// Stand-in for the spell library's io.redspace.ironsspellbooks.api.spells.CastSource (not the real class): where a cast comes from, and whether it costs mana and respects cooldowns.
package io.redspace.ironsspellbooks.api.spells;

public enum CastSource {
    SPELLBOOK(true, true),
    SCROLL(false, false),
    MOB(false, false),
    COMMAND(false, false);

    private final boolean consumesMana;
    private final boolean respectsCooldown;

    CastSource(boolean consumesMana, boolean respectsCooldown) {
        this.consumesMana = consumesMana;
        this.respectsCooldown = respectsCooldown;
    }

    public boolean consumesMana() { return consumesMana; }
    public boolean respectsCooldown() { return respectsCooldown; }
}
