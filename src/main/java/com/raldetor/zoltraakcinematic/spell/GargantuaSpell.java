/*
 * Makes Gargantua, a long-cast spell of the spell library. After the charge-up onCast spawns a
 * GargantuaEntity on the server at the point computeTargetPosition gives, with the disc axis from
 * computeSpinAxis, and may move the time to night. The caster's own client plays the incantation
 * camera in onClientPreCast through ClientSide. Spell power combines the library's value with the
 * BLACK_HOLE_SPELL_POWER attribute, and computeBlastDamage turns it into the figure the tooltip
 * shows.
 */
package com.raldetor.zoltraakcinematic.spell;

import com.raldetor.zoltraakcinematic.client.cinematic.GargantuaCutscenes;
import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicClientConfig;
import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicConfig;
import com.raldetor.zoltraakcinematic.entity.GargantuaEntity;
import com.raldetor.zoltraakcinematic.registry.ModCinematicAttributes;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellAnimations;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import io.redspace.ironsspellbooks.api.util.Utils;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Long-cast, single-level legendary spell that opens the Gargantua black hole in the air ahead of
 * the caster and turns the world to night.
 */
public class GargantuaSpell extends AbstractSpell {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("zoltraak_cinematic", "gargantua");

    /**
     * Single level, legendary at minimum, Ender school, 180-second cooldown.
     */
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.LEGENDARY)
            .setSchoolResource(SchoolRegistry.ENDER_RESOURCE)
            .setMaxLevel(1)
            .setCooldownSeconds(180.0)
            .build();

    /** Horizontal distance in blocks from the caster's eye to the hole; also the tooltip distance. */
    public static final double TARGET_DISTANCE = 48.0;
    /** Height in blocks of the hole above the caster's eye. */
    public static final double TARGET_HEIGHT = 24.0;
    /** Tilt of the disc normal from straight up, toward the caster, in degrees. */
    public static final double SPIN_TILT_DEGREES = 15.0;

    /**
     * Fixed cost and power for the one level: 1000 mana, power 100, a charge-up of 100 ticks (five
     * seconds).
     */
    public GargantuaSpell() {
        this.baseManaCost = 1000;
        this.manaCostPerLevel = 0;
        // Power 100 at level 1 is the unit the blast damage is scaled by.
        this.baseSpellPower = 100;
        this.spellPowerPerLevel = 0;
        this.castTime = 100;
    }

    @Override
    public ResourceLocation getSpellResource() {
        return ID;
    }

    @Override
    public DefaultConfig getDefaultConfig() {
        return defaultConfig;
    }

    @Override
    public CastType getCastType() {
        return CastType.LONG;
    }

    @Override
    public Optional<SoundEvent> getCastStartSound() {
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
     * The library's spell power times the caster's black-hole spell power (base 1.0). Casters
     * without that attribute, such as most mobs, keep the library's value.
     */
    @Override
    public float getSpellPower(int spellLevel, Entity sourceEntity) {
        // The library's result is taken first and only scaled afterwards.
        float power = super.getSpellPower(spellLevel, sourceEntity);
        // The null check covers entities that lack the attribute, so the library's value stays as
        // it is.
        if (sourceEntity instanceof LivingEntity living
                && living.getAttribute(ModCinematicAttributes.BLACK_HOLE_SPELL_POWER) != null) {
            power *= (float) living.getAttributeValue(ModCinematicAttributes.BLACK_HOLE_SPELL_POWER);
        }
        return power;
    }

    @Override
    public void onClientPreCast(Level level, int spellLevel, LivingEntity entity, InteractionHand hand, MagicData playerMagicData) {
        super.onClientPreCast(level, spellLevel, entity, hand, playerMagicData);
        // The incantation camera covers the charge-up; client classes are reached only here.
        if (level.isClientSide) {
            ClientSide.playIncantation(entity, getCastTime(spellLevel));
        }
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        // The hole is spawned on the server only, with the same target and axis the preview shows.
        if (!level.isClientSide && level instanceof ServerLevel serverLevel) {
            // Partial tick 1.0 uses the caster's current pose, the one the preview shows at the
            // end of its frame.
            Vec3 target = computeTargetPosition(serverLevel, entity, 1.0F);
            Vec3 axis = computeSpinAxis(entity, target, 1.0F);
            float spellPower = getSpellPower(spellLevel, entity);
            serverLevel.addFreshEntity(new GargantuaEntity(serverLevel, entity, target, axis, spellPower));

            if (ZoltraakCinematicConfig.isSetNightTimeEnabled()) {
                // Moves forward to the configured time of day, into the next day if it has
                // already passed today, so time never runs backwards.
                long dayTime = serverLevel.getDayTime();
                // Goes back to the start of the current day, then adds the configured tick: day
                // time 30000 and night 13000 give 24000 + 13000 = 37000.
                long night = dayTime - Math.floorMod(dayTime, 24000L) + ZoltraakCinematicConfig.getNightTimeTicks();
                // If the target has passed, as with day time 40000 giving 37000, a day is added,
                // which gives 61000.
                if (night < dayTime) {
                    night += 24000L;
                }
                serverLevel.setDayTime(night);
            }
        }

        // The superclass runs after the spawn on both sides.
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    /**
     * Where the hole forms: TARGET_DISTANCE ahead of the eye along the flat look direction and
     * TARGET_HEIGHT above it, kept below the build limit. Pure arithmetic, so it is cheap enough
     * for the preview to call every frame on either side.
     */
    public static Vec3 computeTargetPosition(Level level, LivingEntity entity, float partialTick) {
        Vec3 eye = entity.getEyePosition(partialTick);
        Vec3 forward = flatForward(entity, partialTick);
        // Example: looking east from eye y 64 gives a point 48 blocks east at y 88.
        Vec3 target = eye.add(forward.scale(TARGET_DISTANCE)).add(0.0, TARGET_HEIGHT, 0.0);
        // The hole's center is kept at least HOLE_RADIUS below the build limit, so the top of the
        // hole stays below that limit.
        double maxY = level.getMaxBuildHeight() - GargantuaEntity.HOLE_RADIUS;
        return target.y > maxY ? new Vec3(target.x, maxY, target.z) : target;
    }

    /**
     * Unit normal of the accretion disc: straight up, tilted SPIN_TILT_DEGREES toward the caster
     * so the disc is seen slightly from above.
     */
    public static Vec3 computeSpinAxis(LivingEntity entity, Vec3 target, float partialTick) {
        Vec3 toCaster = entity.getEyePosition(partialTick).subtract(target);
        Vec3 flat = new Vec3(toCaster.x, 0.0, toCaster.z);
        // A caster right under the target leaves no horizontal direction, and the axis is then
        // straight up.
        if (flat.lengthSqr() < 1.0E-6) {
            return new Vec3(0.0, 1.0, 0.0);
        }
        double tilt = Math.toRadians(SPIN_TILT_DEGREES);
        // For 15 degrees the horizontal part is sin 15 = 0.259 toward the caster and the vertical
        // part is cos 15 = 0.966, still a unit vector.
        return flat.normalize().scale(Math.sin(tilt)).add(0.0, Math.cos(tilt), 0.0);
    }

    private static Vec3 flatForward(LivingEntity entity, float partialTick) {
        Vec3 look = entity.getViewVector(partialTick);
        Vec3 flat = new Vec3(look.x, 0.0, look.z);
        // Looking straight up or down leaves no horizontal direction; +Z is used then.
        return flat.lengthSqr() < 1.0E-6 ? new Vec3(0.0, 0.0, 1.0) : flat.normalize();
    }

    /** Final blast damage: the configured damage scaled by spell power, 100 giving 1x. */
    public static float computeBlastDamage(float spellPower) {
        // Config damage 200 at power 150 gives 300; at power 100 it gives exactly 200.
        return (float) (ZoltraakCinematicConfig.getBlastDamage() * spellPower / 100.0);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // The tooltip runs the same power and damage formula as the blast, so the caster's
        // attribute shows in it.
        float damage = computeBlastDamage(getSpellPower(spellLevel, caster));
        return List.of(
                Component.translatable("ui.irons_spellbooks.damage", Utils.stringTruncation(damage, 1)),
                Component.translatable("ui.irons_spellbooks.radius", Utils.stringTruncation(ZoltraakCinematicConfig.getBlastRadius(), 1)),
                Component.translatable("ui.irons_spellbooks.distance", Utils.stringTruncation(TARGET_DISTANCE, 1))
        );
    }

    /** Client-only calls, loaded only when a client level runs them. */
    private static final class ClientSide {
        /**
         * Only the local player who is casting, with the cutscene camera turned on in the client
         * config, gets the incantation.
         */
        static void playIncantation(LivingEntity caster, int chargeUpTicks) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == caster && ZoltraakCinematicClientConfig.isCutsceneCameraEnabled()) {
                GargantuaCutscenes.playIncantation(caster, chargeUpTicks);
            }
        }
    }
}
