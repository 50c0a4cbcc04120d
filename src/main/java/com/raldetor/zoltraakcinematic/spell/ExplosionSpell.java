/*
 * Defines a one-level, legendary fire spell with a long cast. When the cast completes on the
 * server, it spawns an ExplosionMagicEntity that runs from the caster's staff anchor to an aimed
 * point. computeTargetPosition finds that point with a ray along the look vector, capped at
 * CAST_RANGE, then a downward ray to find ground. After the inherited cast handling runs, casters
 * who are not in creative mode can lose all their mana and gain debuffs, each switched by config.
 * computeBlastDamage turns spell power into config-scaled damage for the tooltip.
 */
package com.raldetor.zoltraakcinematic.spell;

import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicConfig;
import com.raldetor.zoltraakcinematic.entity.ExplosionMagicEntity;
import com.raldetor.zoltraakcinematic.entity.ZoltraakCinematicBeamEntity;
import com.raldetor.zoltraakcinematic.platform.Services;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastResult;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellAnimations;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import io.redspace.ironsspellbooks.api.util.Utils;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ExplosionSpell extends AbstractSpell {
    /**
     * Registry id returned by getSpellResource.
     */
    private final ResourceLocation spellId = ResourceLocation.fromNamespaceAndPath("zoltraak_cinematic", "explosion");
    /**
     * Defaults of legendary minimum rarity, fire school, a single level and a 120 second cooldown,
     * built once per instance.
     */
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.LEGENDARY)
            .setSchoolResource(SchoolRegistry.FIRE_RESOURCE)
            .setMaxLevel(1)
            .setCooldownSeconds(120.0)
            .build();

    /**
     * Maximum aim distance in blocks, used for targeting and shown in the tooltip.
     */
    public static final double CAST_RANGE = 72.0;

    /**
     * Flat 1000 mana with no per-level growth, and spell power of 600 base plus 20 per level; the
     * castTime set here is bypassed because getCastTime reads config.
     */
    public ExplosionSpell() {
        this.baseManaCost = 1000;
        this.manaCostPerLevel = 0;
        this.baseSpellPower = 600;
        this.spellPowerPerLevel = 20;
        this.castTime = 110;
    }

    /**
     * Ignores spellLevel; a configured value of 10 ticks is raised to 20.
     */
    @Override
    public int getCastTime(int spellLevel) {
        // Configured cast time, never shorter than one second.
        return Math.max(20, ZoltraakCinematicConfig.getExplosionCastTimeTicks());
    }

    @Override
    public ResourceLocation getSpellResource() {
        return spellId;
    }

    @Override
    public DefaultConfig getDefaultConfig() {
        return defaultConfig;
    }

    @Override
    public CastType getCastType() {
        // Long cast: the spell charges before onCast fires.
        return CastType.LONG;
    }

    @Override
    public Optional<SoundEvent> getCastStartSound() {
        // Cast start and cast finish both play no sound.
        return Optional.empty();
    }

    @Override
    public Optional<SoundEvent> getCastFinishSound() {
        return Optional.empty();
    }

    @Override
    public AnimationHolder getCastStartAnimation() {
        return SpellAnimations.CHARGE_ANIMATION;
    }

    @Override
    public AnimationHolder getCastFinishAnimation() {
        return SpellAnimations.FINISH_ANIMATION;
    }

    /**
     * Null or non-creative players fall through to the inherited checks.
     */
    @Override
    public CastResult canBeCastedBy(int spellLevel, CastSource source, MagicData playerMagicData, Player player) {
        // Creative players can always cast.
        if (player != null && player.isCreative()) {
            return new CastResult(CastResult.Type.SUCCESS);
        }
        return super.canBeCastedBy(spellLevel, source, playerMagicData, player);
    }

    @Override
    public void onServerCastTick(Level level, int spellLevel, LivingEntity entity, MagicData playerMagicData) {
        super.onServerCastTick(level, spellLevel, entity, playerMagicData);

        // Keep creative players topped up with mana while casting.
        if (entity instanceof Player player && player.isCreative() && playerMagicData != null) {
            // The target is twice the mana cost, so a creative caster's mana is only raised, never
            // lowered.
            float required = this.getManaCost(spellLevel) * 2.0F;
            if (playerMagicData.getMana() < required) {
                playerMagicData.setMana(required);
            }
        }
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        // Spawning happens only on the server; partial tick 1.0 uses current-tick positions for
        // both the staff anchor and the aim.
        if (!level.isClientSide && level instanceof ServerLevel serverLevel) {
            Vec3 muzzle = ZoltraakCinematicBeamEntity.getStaffAnchorPos(entity, 1.0F);
            Vec3 target = computeTargetPosition(serverLevel, entity, 1.0F, CAST_RANGE);
            float spellPower = this.getSpellPower(spellLevel, entity);
            serverLevel.addFreshEntity(new ExplosionMagicEntity(serverLevel, entity, muzzle, target, spellPower));
        }

        // The inherited onCast runs after the spawn on both sides; the client returns right after
        // it.
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);

        if (level.isClientSide) {
            return;
        }

        // Creative players are exempt from mana drain and exhaustion.
        boolean creative = entity instanceof Player player && player.isCreative();
        if (!creative) {
            // Drain sets mana to zero rather than subtracting the cost; the sync keeps the
            // player's client value in step, and non-player casters skip it.
            if (ZoltraakCinematicConfig.isExplosionDrainMana() && playerMagicData != null) {
                playerMagicData.setMana(0.0F);
                if (entity instanceof ServerPlayer serverPlayer) {
                    Services.PLATFORM.syncPlayerMana(serverPlayer, playerMagicData);
                }
            }
            if (ZoltraakCinematicConfig.isExplosionExhaustionEnabled()) {
                // Duration is at least 20 ticks; amplifiers 4, 2 and 2 give Slowness V, Weakness
                // III and Mining Fatigue III, non-ambient, with particles and icon shown.
                int ticks = Math.max(20, ZoltraakCinematicConfig.getExplosionExhaustionTicks());
                entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 4, false, true, true));
                entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, ticks, 2, false, true, true));
                entity.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, ticks, 2, false, true, true));
            }
        }
    }

    /**
     * Casts from the eyes along the look vector up to maxDistance; Fluid.ANY makes water and lava
     * surfaces stop the ray, as solid block colliders do.
     */
    public static Vec3 computeTargetPosition(Level level, LivingEntity entity, float partialTick, double maxDistance) {
        Vec3 start = entity.getEyePosition(partialTick);
        Vec3 look = ZoltraakCinematicBeamEntity.getAccurateLookVector(entity, partialTick);
        Vec3 end = start.add(look.scale(maxDistance));
        HitResult block = level.clip(new ClipContext(
                start,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.ANY,
                entity
        ));
        if (block.getType() != HitResult.Type.MISS) {
            return block.getLocation();
        }

        // Nothing in the line of sight: drop down from the end point to find the ground.
        Vec3 clampedDown = end.subtract(0.0, 40.0, 0.0);
        HitResult below = level.clip(new ClipContext(
                end,
                clampedDown,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.ANY,
                entity
        ));
        if (below.getType() != HitResult.Type.MISS) {
            return below.getLocation();
        }

        return end;
    }

    /**
     * With spellPower 600 and a damage scale of 1.0, this gives 120 + 1080 = 1200.
     */
    public static float computeBlastDamage(float spellPower) {
        double base = 120.0 + (spellPower * 1.8);
        return (float) (base * ZoltraakCinematicConfig.getExplosionDamageScale());
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // Damage uses the caster's current spell power, radius comes from config and distance from
        // CAST_RANGE, each truncated to one decimal place.
        float damage = computeBlastDamage(this.getSpellPower(spellLevel, caster));
        return List.of(
                Component.translatable("ui.irons_spellbooks.damage", Utils.stringTruncation(damage, 1)),
                Component.translatable("ui.irons_spellbooks.radius", Utils.stringTruncation((float) ZoltraakCinematicConfig.getExplosionRadius(), 1)),
                Component.translatable("ui.irons_spellbooks.distance", Utils.stringTruncation(CAST_RANGE, 1))
        );
    }

}
