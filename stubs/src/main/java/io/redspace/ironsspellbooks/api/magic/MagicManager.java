// Stand-in for the spell library's io.redspace.ironsspellbooks.api.magic.MagicManager (not the real class): the server cast path, mana regeneration and cooldown ticking.
package io.redspace.ironsspellbooks.api.magic;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.network.SyncManaPacket;
import io.redspace.ironsspellbooks.network.SyncSpellStatePacket;
import io.redspace.ironsspellbooks.setup.Messages;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class MagicManager {
    // Every this many ticks a player regains 1% of max mana times its mana regen.
    public static final int MANA_REGEN_INTERVAL_TICKS = 10;
    public static final float MANA_REGEN_FRACTION = 0.01f;

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player && !player.level().isClientSide) {
            tickPlayer(player);
        }
    }

    public static void tickPlayer(ServerPlayer player) {
        MagicData data = MagicData.getPlayerMagicData(player);
        data.getPlayerCooldowns().tick(1);
        if (player.tickCount % MANA_REGEN_INTERVAL_TICKS == 0 && data.getMana() < data.getMaxMana()) {
            float regen = data.getMaxMana() * MANA_REGEN_FRACTION * (float) Utils.attributeValue(player, AttributeRegistry.MANA_REGEN);
            data.setMana(Math.min(data.getMaxMana(), data.getMana() + regen));
            Messages.sendToPlayer(new SyncManaPacket(data), player);
        }
        tickCast(player, data);
    }

    // Advances a long cast by one tick; when it runs out the spell is cast.
    public static void tickCast(LivingEntity caster, MagicData data) {
        if (!data.isCasting() || data.getCastingSpell().getSpell().getCastType() == CastType.INSTANT) return;
        AbstractSpell spell = data.getCastingSpell().getSpell();
        int spellLevel = data.getCastingSpellLevel();
        data.handleCastDuration();
        spell.onServerCastTick(caster.level(), spellLevel, caster, data);
        if (data.isCasting() && data.getCastDurationRemaining() <= 0) {
            spell.castSpell(caster.level(), spellLevel, caster, data.getCastSource(), data.isTriggerCooldown());
        }
    }

    // Starts a cast for a player or a mob; the caller has made its checks.
    public static void startCast(LivingEntity caster, AbstractSpell spell, int spellLevel, CastSource castSource,
                                 boolean triggerCooldown, String castingEquipmentSlot) {
        MagicData data = MagicData.getPlayerMagicData(caster);
        int castTime = spell.getEffectiveCastTime(spellLevel, caster);
        data.initiateCast(spell, spellLevel, castTime, castSource, castingEquipmentSlot, triggerCooldown);
        spell.getCastStartSound().ifPresent(sound -> caster.level().playSound(null, caster.getX(), caster.getY(), caster.getZ(),
                sound, SoundSource.PLAYERS, 1.0f, 1.0f));
        Messages.sendToAllPlayers(caster.level(), new SyncSpellStatePacket(caster.getId(), spell.getSpellId(), spellLevel, true, castTime, 0));
        if (spell.getCastType() == CastType.INSTANT) {
            spell.castSpell(caster.level(), spellLevel, caster, castSource, triggerCooldown);
        }
    }

    public static void finishCast(Level level, AbstractSpell spell, int spellLevel, LivingEntity caster,
                                  CastSource castSource, boolean triggerCooldown) {
        MagicData data = MagicData.getPlayerMagicData(caster);
        int cooldown = 0;
        boolean cast = true;
        if (caster instanceof ServerPlayer player) {
            boolean payMana = castSource.consumesMana() && !player.isCreative();
            if (payMana && data.getMana() < spell.getManaCost(spellLevel)) {
                cast = false;
            } else {
                if (payMana) {
                    data.setMana(data.getMana() - spell.getManaCost(spellLevel));
                    Messages.sendToPlayer(new SyncManaPacket(data), player);
                }
                if (triggerCooldown) {
                    cooldown = spell.getEffectiveCooldown(player);
                    data.getPlayerCooldowns().addCooldown(spell, cooldown);
                }
            }
        }
        if (cast) spell.onCast(level, spellLevel, caster, castSource, data);
        data.resetCastingState();
        Messages.sendToAllPlayers(level, new SyncSpellStatePacket(caster.getId(), spell.getSpellId(), spellLevel, false, 0, cooldown));
    }
}
