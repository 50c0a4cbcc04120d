// Stand-in for the spell library's io.redspace.ironsspellbooks.api.spells.AbstractSpell (not the real class): a spell's numbers, checks and cast hooks.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.magic.MagicManager;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import io.redspace.ironsspellbooks.api.util.Utils;
import java.util.List;
import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class AbstractSpell {
    protected int baseManaCost;
    protected int manaCostPerLevel;
    protected int baseSpellPower;
    protected int spellPowerPerLevel;
    protected int castTime;

    public abstract ResourceLocation getSpellResource();

    public abstract DefaultConfig getDefaultConfig();

    public abstract CastType getCastType();

    public String getSpellId() { return getSpellResource().toString(); }

    public SchoolType getSchoolType() { return SchoolRegistry.getSchool(getDefaultConfig().schoolResource); }

    public int getManaCost(int spellLevel) { return baseManaCost + manaCostPerLevel * (spellLevel - 1); }

    public int getCastTime(int spellLevel) { return castTime; }

    // Cast time shortened by the caster's cast time reduction (1.2 casts in 1/1.2 of the time).
    public int getEffectiveCastTime(int spellLevel, LivingEntity caster) {
        if (getCastType() == CastType.INSTANT) return 0;
        double reduction = Math.max(0.1, Utils.attributeValue(caster, AttributeRegistry.CAST_TIME_REDUCTION));
        return (int) Math.round(getCastTime(spellLevel) / reduction);
    }

    /**
     * This stub reads the cooldown from the default config, unlike the spell library, which reads
     * the server config.
     */
    public int getSpellCooldown() { return (int) Math.round(getDefaultConfig().cooldownInSeconds * 20); }

    // Cooldown shortened by the caster's cooldown reduction, the same way as the cast time.
    public int getEffectiveCooldown(LivingEntity caster) {
        double reduction = Math.max(0.1, Utils.attributeValue(caster, AttributeRegistry.COOLDOWN_REDUCTION));
        return (int) Math.round(getSpellCooldown() / reduction);
    }

    // (base + perLevel x (level - 1)) x the caster's spell power x its power in this spell's school.
    public float getSpellPower(int spellLevel, Entity caster) {
        double power = baseSpellPower + spellPowerPerLevel * (spellLevel - 1);
        SchoolType school = getSchoolType();
        double schoolPower = school == null ? 1.0 : Utils.attributeValue(caster, school.getPowerAttribute());
        return (float) (power * Utils.attributeValue(caster, AttributeRegistry.SPELL_POWER) * schoolPower);
    }

    public Optional<SoundEvent> getCastStartSound() { return Optional.empty(); }

    public Optional<SoundEvent> getCastFinishSound() { return Optional.empty(); }

    public AnimationHolder getCastStartAnimation() { return AnimationHolder.none(); }

    public AnimationHolder getCastFinishAnimation() { return AnimationHolder.none(); }

    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) { return List.of(); }

    public CastResult canBeCastedBy(int spellLevel, CastSource castSource, MagicData playerMagicData, Player player) {
        if (castSource.respectsCooldown() && playerMagicData.getPlayerCooldowns().isOnCooldown(this)) {
            return new CastResult(CastResult.Type.FAILURE, Component.translatable("ui.irons_spellbooks.cast_error_cooldown"));
        }
        if (castSource.consumesMana() && playerMagicData.getMana() < getManaCost(spellLevel)) {
            return new CastResult(CastResult.Type.FAILURE, Component.translatable("ui.irons_spellbooks.cast_error_mana"));
        }
        return new CastResult(CastResult.Type.SUCCESS);
    }

    // Server side: checks the player may cast, then starts the cast (an instant spell is cast at once).
    public boolean attemptInitiateCast(ItemStack stack, int spellLevel, Level level, Player player, CastSource castSource,
                                       boolean triggerCooldown, String castingEquipmentSlot) {
        if (level.isClientSide || !(player instanceof ServerPlayer)) return false;
        MagicData magicData = MagicData.getPlayerMagicData(player);
        if (magicData.isCasting()) return false;
        if (!canBeCastedBy(spellLevel, castSource, magicData, player).isSuccess()) return false;
        MagicManager.startCast(player, this, spellLevel, castSource, triggerCooldown, castingEquipmentSlot);
        return true;
    }

    // Finishes a cast on the server: takes mana, sets the cooldown, runs onCast and ends the cast state.
    public void castSpell(Level level, int spellLevel, LivingEntity caster, CastSource castSource, boolean triggerCooldown) {
        MagicManager.finishCast(level, this, spellLevel, caster, castSource, triggerCooldown);
    }

    public void onServerCastTick(Level level, int spellLevel, LivingEntity entity, MagicData playerMagicData) {
    }

    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        getCastFinishSound().ifPresent(sound ->
                level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), sound, SoundSource.PLAYERS, 1.0f, 1.0f));
    }

    // Client side: called on the casting player's client when its cast starts.
    public void onClientPreCast(Level level, int spellLevel, LivingEntity entity, InteractionHand hand, MagicData playerMagicData) {
    }
}
