// Stand-in for the spell library's io.redspace.ironsspellbooks.capabilities.magic.PlayerCooldowns (not the real class): spell cooldowns counted in ticks.
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import java.util.HashMap;
import java.util.Map;

public class PlayerCooldowns {
    private final Map<String, int[]> cooldowns = new HashMap<>(); // spell id -> {total, remaining}

    public void addCooldown(AbstractSpell spell, int ticks) { addCooldown(spell.getSpellId(), ticks); }

    public void addCooldown(String spellId, int ticks) {
        if (ticks > 0) cooldowns.put(spellId, new int[]{ticks, ticks});
    }

    public boolean isOnCooldown(AbstractSpell spell) { return cooldowns.containsKey(spell.getSpellId()); }

    public float getCooldownPercent(AbstractSpell spell) {
        int[] c = cooldowns.get(spell.getSpellId());
        return c == null ? 0f : c[1] / (float) c[0];
    }

    public void tick(int ticks) {
        cooldowns.values().removeIf(c -> (c[1] -= ticks) <= 0);
    }

    public void clearCooldowns() { cooldowns.clear(); }
}
