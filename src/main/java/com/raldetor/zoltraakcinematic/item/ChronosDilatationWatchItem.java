/*
 * A wearable charm that raises cooldown reduction and black-hole spell power while worn, and on
 * right-click slows the enemies around its user. use does its work only on the server: it calls
 * triggerTimeDilationField with the player and then starts the item cooldown from config.
 * triggerTimeDilationField is static and takes any LivingEntity as caster. It plays two sounds,
 * then on a ServerLevel it spawns particles, collects the living entities inside a spherical
 * radius after filtering, and gives each one slowness and mining fatigue, shorter and weaker for
 * boss-class targets.
 */
package com.raldetor.zoltraakcinematic.item;

import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicConfig;
import com.raldetor.zoltraakcinematic.entity.boss.QualBossEntity;
import com.raldetor.zoltraakcinematic.registry.ModCinematicAttributes;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.damage.DamageSources;
import io.redspace.ironsspellbooks.item.curios.CurioBaseItem;
import io.redspace.ironsspellbooks.item.weapons.AttributeContainer;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * 時の懐中時計（Chronos Dilatation Watch）
 *
 * ■ 効果
 * - 右クリックで周囲にクロノスフィールドを発生させ、範囲内の敵に
 *   移動速度低下＋採掘速度低下を適用する。
 * - クールダウン短縮 + ブラックホール呪文威力アップ
 */
public class ChronosDilatationWatchItem extends CurioBaseItem {

    /**
     * Slot name passed to withAttributes, which ties the modifiers below to the charm curio slot.
     */
    public static final String CHARM_SLOT = "charm";

    public ChronosDilatationWatchItem() {
        // ADD_MULTIPLIED_BASE adds amount times the attribute's base value, so 0.10 adds 10% of
        // base cooldown reduction and 0.25 adds 25% of base black-hole spell power.
        super(new Properties()
                .stacksTo(1)
                .rarity(Rarity.EPIC)
                .fireResistant());

        // CDR ＋ ブラックホール呪文威力
        withAttributes(CHARM_SLOT,
                new AttributeContainer(
                        AttributeRegistry.COOLDOWN_REDUCTION,
                        0.10,
                        AttributeModifier.Operation.ADD_MULTIPLIED_BASE)
                ,new AttributeContainer(
                ModCinematicAttributes.BLACK_HOLE_SPELL_POWER,
                0.25,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE)
        );
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // The client side only returns the result, so the field and cooldown are never applied
        // twice.
        if (!level.isClientSide) {
            triggerTimeDilationField(level, player);

            int cdSec = ZoltraakCinematicConfig.getChronosWatchCooldownSec();
            // The config is in seconds and the game runs at 20 ticks per second, so 30 becomes 600
            // ticks; a config of 0 or less gives at most 0 here, which is then raised to 20.
            int cdTicks = cdSec * 20;
            player.getCooldowns().addCooldown(this, Math.max(20, cdTicks)); // 最低1秒
        }

        // sidedSuccess returns SUCCESS on the client and CONSUME on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    /**
     * 周囲のMobに時間操作を付与。
     *
     * ・移動速度低下（MOVEMENT_SLOWDOWN）
     * ・採掘速度低下（DIG_SLOWDOWN）
     * ・ボス・高HP Mobは効果弱体化（時間干渉耐性）
     */
    public static void triggerTimeDilationField(Level level, LivingEntity caster) {
        double radius = ZoltraakCinematicConfig.getChronosWatchRadius();
        int durationTicks = ZoltraakCinematicConfig.getChronosWatchDurationTicks();

        // The sounds come before the ServerLevel check, so they still play when this is called
        // with a client level.
        level.playSound(
                null,
                caster.getX(), caster.getY(), caster.getZ(),
                SoundEvents.BELL_RESONATE,
                SoundSource.PLAYERS,
                2.0f,
                0.6f
        );
        level.playSound(
                null,
                caster.getX(), caster.getY(), caster.getZ(),
                SoundEvents.BEACON_DEACTIVATE,
                SoundSource.PLAYERS,
                1.2f,
                1.6f
        );

        // Particles and effects need a server level, so on a client the method ends after the
        // sounds.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // Sends 60 portal particles centred one block above the caster, with a horizontal spread
        // of 40% of the radius; radius 8 gives 3.2.
        serverLevel.sendParticles(
                ParticleTypes.PORTAL,
                caster.getX(),
                caster.getY() + 1.0,
                caster.getZ(),
                60,
                radius * 0.4,
                0.8,
                radius * 0.4,
                0.2
        );

        // The inflated box only pre-filters candidates; the distSq test below trims its corners,
        // so the real area is a sphere around the caster's position.
        AABB area = caster.getBoundingBox().inflate(radius);
        double radiusSq = radius * radius;
        boolean protectAllies = ZoltraakCinematicConfig.isProtectAllies();

        List<LivingEntity> targets = level.getEntitiesOfClass(
                LivingEntity.class,
                area,
                e -> {
                    if (e == caster) return false;
                    if (!e.isAlive()) return false;
                    if (e instanceof ArmorStand) return false;

                    // Creative and spectator players are skipped; when the caster is a player,
                    // canHarmPlayer also applies the PvP and team rules.
                    if (e instanceof Player p) {
                        if (p.isCreative() || p.isSpectator()) return false;
                        if (caster instanceof Player self) {
                            if (!self.canHarmPlayer(p)) return false;
                        }
                    }

                    double distSq = e.distanceToSqr(caster);
                    if (distSq > radiusSq) return false;

                    // With protectAllies on, entities that the spell library counts as friendly to
                    // the caster are left out.
                    if (protectAllies && DamageSources.isFriendlyFireBetween(caster, e)) {
                        return false;
                    }

                    return true;
                }
        );

        for (LivingEntity target : targets) {
            // A target counts as a boss if it is a QualBossEntity or if it has at least 150 max
            // health, whatever its type.
            boolean isBossClass = (target instanceof QualBossEntity) || (target.getMaxHealth() >= 150f);

            // With durationTicks 200 a boss gets 100 ticks; with 60 it gets max(40, 30) = 40, so a
            // boss never gets less than 40 ticks, and with a config under 40 that is longer than a
            // normal mob's duration.
            int tickDur = isBossClass
                    ? Math.max(40, durationTicks / 2)  // ボスは短め
                    : durationTicks;                   // 通常Mobはフル

            // Amplifiers count from zero, so 3 is level IV and 1 is level II.
            int amp = isBossClass ? 1 : 3; // ボスは少しだけ弱め

            // The flags mean not ambient, particles visible and icon shown.
            target.addEffect(new MobEffectInstance(
                    MobEffects.MOVEMENT_SLOWDOWN,
                    tickDur,
                    amp,
                    false,
                    true,
                    true
            ));

            target.addEffect(new MobEffectInstance(
                    MobEffects.DIG_SLOWDOWN,
                    tickDur,
                    amp,
                    false,
                    true,
                    true
            ));
        }
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            TooltipContext context,
            List<Component> tooltipComponents,
            TooltipFlag tooltipFlag
    ) {
        // The parent's lines come first and the purple description is added after them.
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);

        tooltipComponents.add(
                Component.translatable("item.zoltraak_cinematic.chronos_dilatation_watch.desc")
                        .withStyle(ChatFormatting.DARK_PURPLE)
        );
    }
}
