// Stand-in for the spell library's io.redspace.ironsspellbooks.player.ClientMagicData (not the real class): the client's view of its player's mana, cast and cooldowns, and of every entity's cast.
package io.redspace.ironsspellbooks.player;

import io.redspace.ironsspellbooks.api.magic.SpellSelectionManager;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.capabilities.magic.PlayerCooldowns;
import io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData;
import io.redspace.ironsspellbooks.network.SyncSpellStatePacket;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;

public class ClientMagicData {
    private static final Map<Integer, SyncedSpellData> SYNCED = new HashMap<>();
    private static final PlayerCooldowns COOLDOWNS = new PlayerCooldowns();
    private static float mana;
    private static String castingSpellId = "";
    private static int castDuration;
    private static int castDurationRemaining;
    private static int selectedSpellIndex;

    public static float getMana() { return mana; }

    public static void setMana(float value) { mana = value; }

    public static boolean isCasting() { return !castingSpellId.isEmpty(); }

    public static String getCastingSpellId() { return castingSpellId; }

    public static float getCastCompletionPercent() {
        return castDuration <= 0 ? 0f : 1f - castDurationRemaining / (float) castDuration;
    }

    public static PlayerCooldowns getCooldowns() { return COOLDOWNS; }

    public static SpellSelectionManager getSpellSelectionManager() {
        Minecraft mc = Minecraft.getInstance();
        return mc == null || mc.player == null ? null : new SpellSelectionManager(mc.player, selectedSpellIndex);
    }

    public static SyncedSpellData getSyncedSpellData(LivingEntity entity) {
        return SYNCED.computeIfAbsent(entity.getId(), id -> new SyncedSpellData());
    }

    public static void handleSpellState(SyncSpellStatePacket packet) {
        SyncedSpellData synced = SYNCED.computeIfAbsent(packet.entityId(), id -> new SyncedSpellData());
        boolean wasCasting = synced.isCasting();
        synced.setCasting(packet.casting() ? packet.spellId() : "", packet.spellLevel());
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc == null ? null : mc.player;
        if (player == null || player.getId() != packet.entityId()) return;
        if (packet.casting()) {
            castingSpellId = packet.spellId();
            castDuration = packet.castDuration();
            castDurationRemaining = packet.castDuration();
            AbstractSpell spell = SpellRegistry.getSpell(packet.spellId());
            if (!wasCasting && spell != null) {
                spell.onClientPreCast(player.level(), packet.spellLevel(), player, InteractionHand.MAIN_HAND, null);
            }
        } else {
            castingSpellId = "";
            castDuration = 0;
            castDurationRemaining = 0;
            if (packet.cooldownTicks() > 0) COOLDOWNS.addCooldown(packet.spellId(), packet.cooldownTicks());
        }
    }

    // Client tick: counts the local cast and the cooldowns down.
    public static void tick() {
        COOLDOWNS.tick(1);
        if (castDurationRemaining > 0) castDurationRemaining--;
    }

    // Leaving a world: forget everything.
    public static void reset() {
        SYNCED.clear();
        COOLDOWNS.clearCooldowns();
        mana = 0;
        castingSpellId = "";
        castDuration = 0;
        castDurationRemaining = 0;
    }
}
