/*
 * Tests the defense barrier and flight handling on a fresh server, client and player for each
 * test. The player stands at (0.5, 1, 0.5) facing +z, and key presses are sent through
 * Services.PLATFORM as the client would send them. Barrier tests hit the player from a point in
 * front or behind with hitFrom, then compare player health with barrier health, and check the
 * client-side slot and a rendered frame. Flight tests cover the effect required for the toggle,
 * mana drain each second in the air, the creative-mode case and the slow-falling fallback when
 * mana runs out. FlightEvents.manaPerSecond is also checked directly against its level, speed and
 * height curves.
 */
package com.raldetor.zoltraakcinematic.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raldetor.zoltraakcinematic.TestHost;
import com.raldetor.zoltraakcinematic.ZoltraakDamage;
import com.raldetor.zoltraakcinematic.client.renderer.DefenseBarrierRenderer;
import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicConfig;
import com.raldetor.zoltraakcinematic.platform.Services;
import com.raldetor.zoltraakcinematic.registry.ModCinematicMobEffects;

import com.mojang.blaze3d.pipeline.RenderTarget;

import io.redspace.ironsspellbooks.api.magic.MagicData;

import java.nio.ByteBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

class DefenseAndFlightTest {
    private MinecraftServer server;
    private Minecraft mc;
    private ServerPlayer player;

    @BeforeEach
    void setUp() {
        server = TestHost.newServer(8);
        mc = TestHost.client(server);
        player = TestHost.player(server);
        // Facing +z (yaw 0).
        player.moveTo(0.5, 1.0, 0.5, 0.0F, 0.0F);
    }

    @AfterEach
    void tearDown() {
        // Logging out drops the barrier and flight kept by player UUID.
        server.removePlayer(player);
    }

    /** Renders one frame and reads back the main render target. */
    private ByteBuffer frame() {
        mc.renderFrame(0.0F);
        RenderTarget target = mc.getMainRenderTarget();
        // Four bytes per pixel, one each for red, green, blue and alpha.
        ByteBuffer pixels = BufferUtils.createByteBuffer(target.width * target.height * 4);
        // Binds the main target for reading so glReadPixels copies this frame and not whatever
        // framebuffer was bound last.
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, target.frameBufferId);
        GL11.glReadPixels(0, 0, target.width, target.height, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        return pixels;
    }

    /** A hit from a point at dz blocks along z from the player (positive = in front). */
    private void hitFrom(double dz, float amount) {
        // The hit comes from a point at height 1.5 offset dz along z, so the barrier can tell
        // front hits from back hits by the source position.
        DamageSource source = new DamageSource(player.damageSources().generic().typeHolder(), new Vec3(0.5, 1.5, 0.5 + dz));
        // Clears the hurt cooldown so that hits one after another in the same tick are not
        // ignored.
        player.invulnerableTime = 0;
        player.hurt(source, amount);
    }

    @Test
    void defenseKeyGivesTheSenderABarrierThatAbsorbsHitsAndReachesTheClient() {
        ByteBuffer before = frame();
        Services.PLATFORM.sendDefenseCastToServer(DefenseEvents.SLOT_DOME);

        DefenseEvents.Barrier barrier = DefenseEvents.getBarrier(player);
        assertEquals(DefenseEvents.SLOT_DOME, barrier.slot);
        assertEquals(DefenseEvents.DOME_BASE_HEALTH, barrier.maxHealth);
        // The client learns of it and draws it.
        assertEquals(DefenseEvents.SLOT_DOME, DefenseBarrierRenderer.getClientSlot(mc.player.getId()));
        // ByteBuffer.equals compares pixel contents, so the frames differ only if the barrier
        // changed the picture.
        assertNotEquals(before, frame());

        // The dome absorbs the whole hit from behind: player health stays at 20 and the dome loses
        // 8.
        hitFrom(-3.0, 8.0F);
        assertEquals(20.0F, player.getHealth());
        assertEquals(DefenseEvents.DOME_BASE_HEALTH - 8.0F, barrier.health);

        // It lasts durationTicks, then is gone on both sides.
        TestHost.tick(server, ZoltraakCinematicConfig.getBarrierDurationTicks());
        assertNull(DefenseEvents.getBarrier(player));
        assertEquals(-1, DefenseBarrierRenderer.getClientSlot(mc.player.getId()));
    }

    @Test
    void directionalShieldCoversTheFrontOnly() {
        Services.PLATFORM.sendDefenseCastToServer(DefenseEvents.SLOT_SHIELD);
        DefenseEvents.Barrier barrier = DefenseEvents.getBarrier(player);

        // A hit 3 blocks in front is absorbed; the same hit from behind takes the player from 20
        // to 15.
        hitFrom(3.0, 5.0F);
        assertEquals(20.0F, player.getHealth());
        hitFrom(-3.0, 5.0F);
        assertEquals(15.0F, player.getHealth());
        // Only the front hit came off the shield's health.
        assertEquals(DefenseEvents.SHIELD_BASE_HEALTH - 5.0F, barrier.health);
    }

    @Test
    void shieldDeflectsArrowsWithoutLosingHealth() {
        Services.PLATFORM.sendDefenseCastToServer(DefenseEvents.SLOT_SHIELD);
        Arrow arrow = new Arrow(EntityType.ARROW, player.level());
        // The arrow starts 6 blocks in front flying toward the player along -z, well within the 10
        // ticks that follow.
        arrow.setPos(0.5, 1.5, 6.5);
        arrow.shoot(0.0, 0.0, -1.0, 1.5F, 0.0F);
        player.level().addFreshEntity(arrow);

        TestHost.tick(server, 10);
        // Neither the player nor the shield took the hit: it was turned away.
        assertEquals(20.0F, player.getHealth());
        assertEquals(DefenseEvents.SHIELD_BASE_HEALTH, DefenseEvents.getBarrier(player).health);
    }

    @Test
    void damagePastTheBarrierHealthGoesThroughAndBreaksIt() {
        Services.PLATFORM.sendDefenseCastToServer(DefenseEvents.SLOT_DOME);

        // The dome absorbs up to its health and the 6 points beyond it reach the player: 20 − 6 =
        // 14. The barrier then breaks on both sides.
        hitFrom(3.0, DefenseEvents.DOME_BASE_HEALTH + 6.0F);
        assertEquals(14.0F, player.getHealth());
        assertNull(DefenseEvents.getBarrier(player));
        assertEquals(-1, DefenseBarrierRenderer.getClientSlot(mc.player.getId()));
    }

    @Test
    void bypassingDamageIgnoresTheBarrier() {
        Services.PLATFORM.sendDefenseCastToServer(DefenseEvents.SLOT_DOME);

        // Inside runBypassingBarriers the full 4 points reach the player and the dome keeps all
        // its health.
        ZoltraakDamage.runBypassingBarriers(() -> hitFrom(3.0, 4.0F));
        assertEquals(16.0F, player.getHealth());
        assertEquals(DefenseEvents.DOME_BASE_HEALTH, DefenseEvents.getBarrier(player).health);
    }

    @Test
    void flightKeyTogglesFlightOnlyWithTheEffectAndDrainsManaEachSecondInTheAir() {
        // Without the flight effect, the toggle does nothing.
        Services.PLATFORM.sendFlightToggleToServer();
        assertFalse(player.getAbilities().flying);

        // Amplifier 2 is level 3 of the effect.
        player.addEffect(new MobEffectInstance(ModCinematicMobEffects.FLIGHT, 1200, 2));
        MagicData data = MagicData.getPlayerMagicData(player);
        data.setMana(100.0F);
        mc.runTick(); // lands on the floor
        Services.PLATFORM.sendFlightToggleToServer();
        assertTrue(player.getAbilities().flying);

        // Standing on the floor, the client stops flying (the game's rule): allowed, and free.
        for (int i = 0; i < 20; i++) mc.runTick();
        assertFalse(player.getAbilities().flying);
        assertTrue(player.getAbilities().mayfly);
        assertEquals(100.0F, data.getMana());
        // Toggling while on the ground and not flying removes the permission to fly.
        Services.PLATFORM.sendFlightToggleToServer();
        assertFalse(player.getAbilities().mayfly);

        // Level 3, hovering low in the air: 30 - 3 x 2 = 24 a second, shown on the action bar.
        player.moveTo(0.5, 5.0, 0.5, 0.0F, 0.0F);
        Services.PLATFORM.sendFlightToggleToServer();
        TestHost.tick(server, 20);
        // One second (20 ticks) at level 3 costs 24 mana: 100 − 24 = 76.
        assertEquals(76.0F, data.getMana(), 1.0E-4);
        assertTrue(player.lastActionBarMessage.getString().contains("24.0"));

        // Toggling again ends both flying and the permission to fly.
        Services.PLATFORM.sendFlightToggleToServer();
        assertFalse(player.getAbilities().flying);
        assertFalse(player.getAbilities().mayfly);
    }

    @Test
    void switchingToCreativeEndsTheFlightRecordAndKeepsTheirOwnFlight() {
        player.moveTo(0.5, 10.0, 0.5, 0.0F, 0.0F);
        player.addEffect(new MobEffectInstance(ModCinematicMobEffects.FLIGHT, 1200, 0));
        MagicData data = MagicData.getPlayerMagicData(player);
        data.setMana(100.0F);
        Services.PLATFORM.sendFlightToggleToServer();
        player.setGameMode(GameType.CREATIVE);

        // A second has passed with no mana drawn, while creative's own flight stays on.
        TestHost.tick(server, 21);
        assertEquals(100.0F, data.getMana());
        assertTrue(player.getAbilities().mayfly);
        assertTrue(player.getAbilities().flying);
        // FlightEvents no longer tracks the player once creative mode takes over flight.
        assertFalse(FlightEvents.isFlightActive(player));
    }

    @Test
    void drainFollowsLevelAndMotionCurves() {
        // At level 1 with no speed or height, the base cost is 30 a second.
        assertEquals(30.0, FlightEvents.manaPerSecond(1, 0.0, 0.0), 1.0E-9);
        assertEquals(24.0, FlightEvents.manaPerSecond(3, 0.0, 0.0), 1.0E-9);
        // Twice the reference speed: 2^1.8 = 3.48, capped at maxSpeedScale 3.
        assertEquals(90.0, FlightEvents.manaPerSecond(1, 2 * FlightEvents.REFERENCE_SPEED, 0.0), 1.0E-9);
        // Twice the reference height: 24 x 2^1.7.
        assertEquals(24.0 * Math.pow(2.0, 1.7), FlightEvents.manaPerSecond(3, 0.0, 2 * FlightEvents.REFERENCE_HEIGHT), 1.0E-9);

        // With motion scaling off, only the level counts: 24 at level 3 whatever the speed and
        // height. The setting is turned back on in finally.
        ZoltraakCinematicConfig.SCALE_COST_WITH_MOTION.set(false);
        try {
            assertEquals(24.0, FlightEvents.manaPerSecond(3, 2 * FlightEvents.REFERENCE_SPEED, 2 * FlightEvents.REFERENCE_HEIGHT), 1.0E-9);
        } finally {
            ZoltraakCinematicConfig.SCALE_COST_WITH_MOTION.set(true);
        }
    }

    @Test
    void runningOutOfManaMidairEndsFlightWithSlowFalling() {
        player.moveTo(0.5, 10.0, 0.5, 0.0F, 0.0F);
        player.addEffect(new MobEffectInstance(ModCinematicMobEffects.FLIGHT, 1200, 0));
        // Level 1 costs 30 mana a second, so 5 runs out within the first second.
        MagicData.getPlayerMagicData(player).setMana(5.0F);
        Services.PLATFORM.sendFlightToggleToServer();

        TestHost.tick(server, 20);
        assertFalse(player.getAbilities().flying);
        assertEquals(0.0F, MagicData.getPlayerMagicData(player).getMana());
        // The slow falling effect lasts exactly the configured empty-mana safe ticks.
        assertEquals(ZoltraakCinematicConfig.getEmptyManaSafeTicks(),
                player.getEffect(MobEffects.SLOW_FALLING).getDuration());

        // Falling on, flight does not start again by itself before landing.
        TestHost.tick(server, 5);
        assertFalse(player.getAbilities().flying);
    }
}
