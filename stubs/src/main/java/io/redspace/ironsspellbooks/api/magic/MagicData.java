// Stand-in for the spell library's io.redspace.ironsspellbooks.api.magic.MagicData (not the real class): a caster's mana, cast state and cooldowns on the server.
package io.redspace.ironsspellbooks.api.magic;

import com.google.common.collect.MapMaker;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.capabilities.magic.PlayerCooldowns;
import io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData;
import java.util.Map;
import net.minecraft.world.entity.LivingEntity;

public class MagicData {
    // Keyed by the entity object, so the server's and the client's copy of one player keep apart.
    private static final Map<LivingEntity, MagicData> DATA = new MapMaker().weakKeys().makeMap();

    private final LivingEntity owner;
    private final PlayerCooldowns cooldowns = new PlayerCooldowns();
    private final SyncedSpellData syncedData;
    private float mana = Float.NaN;
    private SpellData castingSpell = SpellData.EMPTY;
    private int castDurationRemaining;
    private CastSource castSource;
    private boolean triggerCooldown;

    private MagicData(LivingEntity owner) {
        this.owner = owner;
        this.syncedData = new SyncedSpellData();
    }

    public static MagicData getPlayerMagicData(LivingEntity entity) {
        return DATA.computeIfAbsent(entity, MagicData::new);
    }

    // A caster starts with full mana.
    public float getMana() {
        if (Float.isNaN(mana)) mana = getMaxMana();
        return mana;
    }

    public void setMana(float mana) { this.mana = Math.max(0f, mana); }

    public float getMaxMana() { return (float) Utils.attributeValue(owner, AttributeRegistry.MAX_MANA); }

    public boolean isCasting() { return castingSpell != SpellData.EMPTY; }

    public SpellData getCastingSpell() { return castingSpell; }

    public int getCastingSpellLevel() { return castingSpell.getLevel(); }

    public int getCastDurationRemaining() { return castDurationRemaining; }

    public CastSource getCastSource() { return castSource; }

    public boolean isTriggerCooldown() { return triggerCooldown; }

    public PlayerCooldowns getPlayerCooldowns() { return cooldowns; }

    /**
     * This stub ignores castingEquipmentSlot, while the library's MagicData keeps it for the cast.
     */
    public void initiateCast(AbstractSpell spell, int spellLevel, int castDuration, CastSource castSource,
                             String castingEquipmentSlot, boolean triggerCooldown) {
        this.castingSpell = new SpellData(spell, spellLevel);
        this.castDurationRemaining = castDuration;
        this.castSource = castSource;
        this.triggerCooldown = triggerCooldown;
        syncedData.setCasting(spell.getSpellId(), spellLevel);
    }

    public void handleCastDuration() {
        if (castDurationRemaining > 0) castDurationRemaining--;
    }

    public void resetCastingState() {
        castingSpell = SpellData.EMPTY;
        castDurationRemaining = 0;
        castSource = null;
        syncedData.setCasting("", 0);
    }
}
