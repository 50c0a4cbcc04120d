/*
 * Implements an instant-cast spell that, on the server, spawns a beam entity at the caster's staff
 * anchor, aimed along the caster's facing. The constructor sets the mana and power numbers that
 * AbstractSpell scales by level. onCast derives power and range, switches to the large beam mode
 * for a Qual boss in its cataclysmic phase or later, then adds the beam to the level.
 * getUniqueInfo builds tooltip lines from the same power figure and the normal beam range.
 */
package com.raldetor.zoltraakcinematic.spell;

import com.raldetor.zoltraakcinematic.client.renderer.ZoltraakMode;
import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicConfig;
import com.raldetor.zoltraakcinematic.entity.ZoltraakCinematicBeamEntity;
import com.raldetor.zoltraakcinematic.entity.boss.QualBossEntity;
import com.raldetor.zoltraakcinematic.registry.ModCinematicSchools;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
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
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class CorruptedZoltraakSpell extends AbstractSpell {
    /**
     * Registry id of the spell, returned by getSpellResource.
     */
    private final ResourceLocation spellId = ResourceLocation.fromNamespaceAndPath("zoltraak_cinematic", "corrupted_zoltraak");

    /**
     * Defaults applied unless config overrides them: epic minimum rarity, ten levels, a 4.5 second
     * cooldown, and the school resource from ModCinematicSchools.
     */
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.EPIC)
            .setSchoolResource(ModCinematicSchools.ORDINARY_MAGIC_RESOURCE)
            .setMaxLevel(10)
            .setCooldownSeconds(4.5)
            .build();

    /**
     * These fields feed AbstractSpell's mana cost and spell power calculations; castTime 0 matches
     * the INSTANT cast type.
     */
    public CorruptedZoltraakSpell() {
        this.baseManaCost = 250;
        this.manaCostPerLevel = 7;
        this.baseSpellPower = 100;
        this.spellPowerPerLevel = 9;
        this.castTime = 0;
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
        return CastType.INSTANT;
    }

    @Override
    public Optional<SoundEvent> getCastStartSound() {
        return Optional.empty();
    }

    @Override
    public AnimationHolder getCastStartAnimation() {
        return SpellAnimations.ONE_HANDED_RAY_SHOOT;
    }

    @Override
    public CastResult canBeCastedBy(int spellLevel, CastSource source, MagicData data, Player player) {
        // Creative players get SUCCESS without any of the superclass checks; a null player falls
        // through to them.
        if (player != null && player.isCreative()) {
            return new CastResult(CastResult.Type.SUCCESS);
        }

        return super.canBeCastedBy(spellLevel, source, data, player);
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource source, MagicData data) {
        // Only the server spawns the beam; on the client this branch is skipped and only
        // super.onCast runs.
        if (!level.isClientSide && level instanceof ServerLevel serverLevel) {
            float spellPower = getSpellPower(spellLevel, entity);
            Vec3 staffAnchorPos = ZoltraakCinematicBeamEntity.getStaffAnchorPos(entity);
            // Qual in phase 4+ has a chance to fire the great beam
            boolean greatBeam = entity instanceof QualBossEntity qualBoss
                    && qualBoss.getPhase() >= QualBossEntity.CATACLYSMIC_PHASE
                    && qualBoss.getRandom().nextFloat() < 0.45f;

            // The great beam takes its own configured range. Because the instanceof test comes
            // first, casters other than the boss never reach the random roll, so they never fire
            // the great beam.
            double range = greatBeam
                    ? ZoltraakCinematicConfig.getGreatBeamRange()
                    : ZoltraakCinematicConfig.getBeamRange();

            // Range is narrowed to float for the entity constructor; spellPower is passed
            // unchanged.
            ZoltraakCinematicBeamEntity beam = new ZoltraakCinematicBeamEntity(
                    serverLevel,
                    entity,
                    spellPower,
                    (float) range,
                    1
            );
            // Only the great beam sets a mode; other casts keep whatever mode the entity starts
            // with.
            if (greatBeam) {
                beam.setMode(ZoltraakMode.LARGE);
            }
            // Position and rotation are set before addFreshEntity so the entity enters the level
            // already placed. Yaw is wrapped into -180..180 (for example, 370 becomes 10) and
            // pitch is clamped to ±90.
            beam.setPos(staffAnchorPos.x, staffAnchorPos.y, staffAnchorPos.z);
            beam.setYRot(Mth.wrapDegrees(entity.getYRot()));
            beam.setXRot(Mth.clamp(entity.getXRot(), -90F, 90F));

            serverLevel.addFreshEntity(beam);
        }

        // Runs on both sides after any spawn, so the superclass's own cast handling always
        // follows.
        super.onCast(level, spellLevel, entity, source, data);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity entity) {
        // Power is truncated to one decimal. The distance line always shows the normal beam range,
        // and the radius line shows a fixed 12.0 rather than a config value.
        return List.of(
                Component.translatable(
                        "ui.irons_spellbooks.damage",
                        Utils.stringTruncation(getSpellPower(spellLevel, entity), 1)
                ),
                Component.translatable(
                        "ui.irons_spellbooks.distance",
                        ZoltraakCinematicConfig.getBeamRange()
                ),
                Component.translatable(
                        "ui.irons_spellbooks.radius",
                        12.0
                ),
                Component.translatable(
                        "spell.zoltraak_cinematic.corrupted_zoltraak.perk"
                )
        );
    }
}
