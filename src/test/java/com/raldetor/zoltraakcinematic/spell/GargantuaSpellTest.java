/*
 * Exercises the Gargantua spell end to end on TestHost servers: either a scroll cast or a directly
 * spawned GargantuaEntity is ticked forward, and each test then checks where the hole opens, how
 * it pulls and hurts Dummy mobs, when it tears and restores floor blocks, and when it blasts and
 * is removed. Dummy is a 1000-health mob type set up once in a static block, so mob() can spawn it
 * anywhere. hurt() and floorHoles() read the results back. Timings are counted against
 * GargantuaEntity's OPEN_TICKS, TIDAL_INTERVAL_TICKS, BLAST_TICK and LIFETIME_TICKS constants.
 * Tests that change the static ZoltraakCinematicConfig values rely on restoreConfig to reset them
 * after each test.
 */
package com.raldetor.zoltraakcinematic.spell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raldetor.zoltraakcinematic.TestHost;
import com.raldetor.zoltraakcinematic.client.cinematic.CinematicRigController;
import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicConfig;
import com.raldetor.zoltraakcinematic.entity.GargantuaEntity;
import com.raldetor.zoltraakcinematic.registry.ModCinematicAttributes;
import com.raldetor.zoltraakcinematic.registry.ModCinematicItems;
import com.raldetor.zoltraakcinematic.registry.ModCinematicSpells;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The caster "Dev" stands at (0.5, 1, 0.5) facing +Z on a stone floor at y = 0, so a cast opens the
 * hole at (0.5, 26.62, 48.5).
 */
class GargantuaSpellTest {

    /**
     * A concrete PathfinderMob with no behaviour of its own, so the tests have a real living
     * entity to pull, damage and weigh.
     */
    static final class Dummy extends PathfinderMob {
        Dummy(EntityType<? extends PathfinderMob> type, Level level) {
            super(type, level);
        }
    }

    /**
     * Built here with a 0.6 by 1.95 hitbox instead of coming from the mod's registries, so it
     * exists only for these tests.
     */
    static final EntityType<Dummy> DUMMY =
            EntityType.Builder.<Dummy>of(Dummy::new, MobCategory.MONSTER).sized(0.6f, 1.95f).build("gargantua_dummy");

    static {
        // Runs once when the class loads, before mob() creates any Dummy; the 1000 max health
        // keeps tidal and blast damage from killing the mob, so the health loss stays measurable.
        DefaultAttributes.put(DUMMY, Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 1000.0).build());
    }

    /**
     * Every entity query uses this box, which is wide enough to hold every spawn in these tests
     * (the far mob at z = -60.5, the hole at z = 48.5).
     */
    private static final AABB WORLD = new AABB(-200, -64, -200, 200, 320, 200);

    /**
     * The mob spawns at full health, so hurt() starts out false for it.
     */
    private static Dummy mob(ServerLevel level, double x, double y, double z) {
        Dummy d = DUMMY.create(level);
        d.setPos(x, y, z);
        level.addFreshEntity(d);
        return d;
    }

    /**
     * Any loss counts, including death, because a dead entity's health is also below its maximum.
     */
    private static boolean hurt(LivingEntity d) {
        return d.getHealth() < d.getMaxHealth();
    }

    /** Spawns a hole directly, as the spell does. */
    private static GargantuaEntity hole(MinecraftServer server, Vec3 centre) {
        // Skips the cast, so neither the night-time setting nor the caster's black-hole power
        // attribute plays any part in the result.
        GargantuaEntity hole = new GargantuaEntity(server.overworld(), TestHost.player(server), centre, new Vec3(0, 1, 0), 100f);
        server.overworld().addFreshEntity(hole);
        return hole;
    }

    /** Air blocks in the floor (y = 0) within the given radius of the origin. */
    private static int floorHoles(ServerLevel level, int radius) {
        // Only the y = 0 layer is scanned, as a (2r+1) by (2r+1) square; radius 30 checks 61 × 61
        // = 3721 positions.
        int holes = 0;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                if (level.getBlockState(new BlockPos(x, 0, z)).isAir()) holes++;
            }
        }
        return holes;
    }

    @AfterEach
    void restoreConfig() {
        // The config is static and outlives a test, so later tests would otherwise see the values
        // a test like tornBlocksComeBackOnlyWithReconstructBlocks left behind.
        ZoltraakCinematicConfig.RECONSTRUCT_BLOCKS.set(ZoltraakCinematicConfig.RECONSTRUCT_BLOCKS.getDefault());
        ZoltraakCinematicConfig.SET_NIGHT_TIME.set(ZoltraakCinematicConfig.SET_NIGHT_TIME.getDefault());
    }

    @Test
    void scrollCastOpensTheHoleThatPullsTearsHurtsAndBlasts() {
        // 72 matches the radius that floorHoles scans below.
        MinecraftServer server = TestHost.newServer(72);
        ServerLevel level = server.overworld();
        ServerPlayer caster = TestHost.player(server);
        caster.getAttribute(ModCinematicAttributes.BLACK_HOLE_SPELL_POWER).setBaseValue(1.1);
        // below stands 25.62 blocks straight under the hole centre (0.5, 26.62, 48.5). far is
        // sqrt(25.62² + 109²) ≈ 112 blocks away.
        Dummy below = mob(level, 0.5, 1, 48.5);
        // More than pullRadius (100) from the centre.
        Dummy far = mob(level, 0.5, 1, -60.5);

        caster.setItemInHand(InteractionHand.MAIN_HAND, ModCinematicItems.GARGANTUA_SCROLL.get().getDefaultInstance());
        // Using the scroll starts a timed cast rather than a finished one, so isCasting is true
        // and the hole appears only after getCastTime(1) ticks.
        caster.getItemInHand(InteractionHand.MAIN_HAND).use(level, caster, InteractionHand.MAIN_HAND);
        assertTrue(MagicData.getPlayerMagicData(caster).isCasting());
        GargantuaSpell spell = ModCinematicSpells.GARGANTUA.get();
        TestHost.tick(server, spell.getCastTime(1));

        List<GargantuaEntity> holes = level.getEntitiesOfClass(GargantuaEntity.class, WORLD);
        assertEquals(1, holes.size());
        GargantuaEntity hole = holes.get(0);
        Vec3 centre = GargantuaSpell.computeTargetPosition(level, caster, 1f);
        assertEquals(0.0, hole.position().distanceTo(centre), 1.0e-6);
        assertEquals(new Vec3(0.5, 26.62, 48.5).distanceTo(centre), 0.0, 1.0e-3);
        assertEquals(0.0, hole.spinAxis().distanceTo(GargantuaSpell.computeSpinAxis(caster, centre, 1f)), 1.0e-6);
        // The library's power 100 times the black-hole power 1.1.
        assertEquals(110f, hole.getPower(), 1.0e-3);
        // Night was set at the cast; the clock has run on since.
        assertEquals(18000L + hole.tickCount, level.getDayTime() % 24000L);

        // Subtracting the ticks the hole has already lived stops the run one tick short of
        // BLAST_TICK, so the checks below see the state just before the blast.
        TestHost.tick(server, GargantuaEntity.BLAST_TICK - 1 - hole.tickCount);
        // Lifted off the floor toward the centre and torn at by the tides.
        assertTrue(below.getY() > 10.0 || below.isDeadOrDying());
        // below is hurt while far is not; far's position is also exactly unchanged, which shows
        // the pull adds no motion at all beyond the pull radius.
        assertTrue(hurt(below));
        assertFalse(hurt(far));
        assertEquals(new Vec3(0.5, 1, -60.5), far.position());
        // The caster is about sqrt(25.62² + 48²) ≈ 54 blocks from the centre, inside the pull
        // radius, yet still unhurt.
        assertFalse(hurt(caster));
        // torn counts air in the 145 × 145 floor square; it must be above zero and no more than
        // the debris cap from config.
        int torn = floorHoles(level, 72);
        assertTrue(torn > 0 && torn <= ZoltraakCinematicConfig.getMaxDebrisBlocks());
        assertFalse(hole.isBlasting(0f));

        // Placed just before the blast: 20 blocks off, outside the tidal radius, inside the blast.
        Dummy late = mob(level, 0.5, centre.y - 20.0, centre.z);
        // This one tick brings the hole to BLAST_TICK.
        TestHost.tick(server, 1);
        assertTrue(hole.isBlasting(0f));
        // The loss must equal computeBlastDamage(110) to within 0.01, so the mob 20 blocks off
        // takes the full blast value. It was placed after the tidal ticks, so it has no earlier
        // damage.
        assertEquals(late.getMaxHealth() - GargantuaSpell.computeBlastDamage(110f), late.getHealth(), 1.0e-2);
        // By the blast tick, no falling-block debris entities are left anywhere in WORLD.
        assertTrue(level.getEntitiesOfClass(FallingBlockEntity.class, WORLD).isEmpty());

        // Together with the ticks above, this brings the hole's life to exactly LIFETIME_TICKS,
        // and by then it must be removed.
        TestHost.tick(server, GargantuaEntity.LIFETIME_TICKS - GargantuaEntity.BLAST_TICK);
        assertTrue(hole.isRemoved());
        // far, about 112 blocks off, also escapes the blast itself.
        assertFalse(hurt(far));
    }

    @Test
    void theCastersClientPlaysTheIncantationThenTheSingularity() {
        // Only mc.runTick is called below, yet the hole must show up in mc.level, so the test
        // relies on the client tick also advancing the cast.
        MinecraftServer server = TestHost.newServer(8);
        Minecraft mc = TestHost.client(server);
        ServerPlayer caster = TestHost.player(server);
        caster.setItemInHand(InteractionHand.MAIN_HAND, ModCinematicItems.GARGANTUA_SCROLL.get().getDefaultInstance());
        caster.getItemInHand(InteractionHand.MAIN_HAND).use(server.overworld(), caster, InteractionHand.MAIN_HAND);
        mc.runTick();
        // One client tick after the scroll is used, the incantation rig is already playing.
        assertTrue(CinematicRigController.isPlaying());

        // The incantation spans the cast time; the singularity track runs on well past it.
        for (int i = 0; i < ModCinematicSpells.GARGANTUA.get().getCastTime(1) + 40; i++) mc.runTick();
        // After the cast time plus 40 more ticks, the hole exists on the client and the rig is
        // still playing.
        assertFalse(mc.level.getEntitiesOfClass(GargantuaEntity.class, WORLD, e -> true).isEmpty());
        assertTrue(CinematicRigController.isPlaying());
    }

    @Test
    void pullFallsWithDistanceAndEndsAtThePullRadius() {
        // No server is needed, because pullAcceleration is static and reads only config.
        TestHost.start();
        double radius = ZoltraakCinematicConfig.getPullRadius();
        double strength = ZoltraakCinematicConfig.getPullStrength();
        // The pull falls off linearly: strength × (1 - d / radius). At a quarter of the radius
        // that is 0.75 × strength. At the radius and beyond it is exactly 0, with no tolerance
        // allowed.
        assertEquals(strength, GargantuaEntity.pullAcceleration(0.0), 1.0e-9);
        assertEquals(strength * 0.75, GargantuaEntity.pullAcceleration(radius * 0.25), 1.0e-9);
        assertEquals(strength * 0.25, GargantuaEntity.pullAcceleration(radius * 0.75), 1.0e-9);
        assertEquals(0.0, GargantuaEntity.pullAcceleration(radius), 0.0);
        assertEquals(0.0, GargantuaEntity.pullAcceleration(radius + 5.0), 0.0);
    }

    @Test
    void tidalDamageIsAFractionOfMaxHealthEveryEightTicks() {
        MinecraftServer server = TestHost.newServer(4);
        ServerLevel level = server.overworld();
        // Both mobs are 5 blocks from the centre (3 across, 4 down), so only their max health
        // differs.
        Vec3 centre = new Vec3(0.5, 40, 0.5);
        Dummy small = mob(level, 3.5, 36, 0.5);
        small.getAttribute(Attributes.MAX_HEALTH).setBaseValue(20.0);
        // Health is set directly so the mob starts exactly full at the new maximum of 20.
        small.setHealth(20f);
        Dummy big = mob(level, -2.5, 36, 0.5);
        hole(server, centre);

        // One tick short of the interval, nothing has been damaged yet; the next tick applies the
        // first tidal hit.
        TestHost.tick(server, GargantuaEntity.TIDAL_INTERVAL_TICKS - 1);
        assertFalse(hurt(small) || hurt(big));
        TestHost.tick(server, 1);
        double fraction = ZoltraakCinematicConfig.getTidalDamage();
        // The damage scales with max health: with a fraction of 0.05, for example, the mobs would
        // fall to 19 and 950.
        assertEquals(20f * (1 - fraction), small.getHealth(), 1.0e-3);
        assertEquals(1000f * (1 - fraction), big.getHealth(), 1.0e-2);
    }

    @Test
    void noBlocksAreTornWithMobGriefingOff() {
        MinecraftServer server = TestHost.newServer(30);
        ServerLevel level = server.overworld();
        // With mob griefing off, the hole must leave the floor intact.
        level.getGameRules().getRule(GameRules.RULE_MOBGRIEFING).set(false, server);
        hole(server, new Vec3(0.5, 12, 0.5));

        // Runs through the whole opening phase, where blocks would otherwise start to be torn.
        TestHost.tick(server, GargantuaEntity.OPEN_TICKS);

        assertEquals(0, floorHoles(level, 30));
        assertTrue(level.getEntitiesOfClass(FallingBlockEntity.class, WORLD).isEmpty());
    }

    @Test
    void tornBlocksComeBackOnlyWithReconstructBlocks() {
        // Each pass builds a fresh server, so the floor torn in the first pass does not carry over
        // into the second.
        for (boolean reconstruct : new boolean[] {false, true}) {
            ZoltraakCinematicConfig.RECONSTRUCT_BLOCKS.set(reconstruct);
            MinecraftServer server = TestHost.newServer(30);
            ServerLevel level = server.overworld();
            GargantuaEntity hole = hole(server, new Vec3(0.5, 12, 0.5));

            // By BLAST_TICK the floor is torn whether or not reconstruction is on.
            TestHost.tick(server, GargantuaEntity.BLAST_TICK);
            assertTrue(floorHoles(level, 30) > 0);
            TestHost.tick(server, GargantuaEntity.LIFETIME_TICKS - GargantuaEntity.BLAST_TICK);
            assertTrue(hole.isRemoved());
            // At removal, the floor is whole again only when RECONSTRUCT_BLOCKS was set.
            assertEquals(reconstruct, floorHoles(level, 30) == 0);
        }
    }

    @Test
    void nightIsSetOnlyWithSetNightTime() {
        MinecraftServer server = TestHost.newServer(4);
        ServerLevel level = server.overworld();
        ServerPlayer caster = TestHost.player(server);
        GargantuaSpell spell = ModCinematicSpells.GARGANTUA.get();
        MagicData data = MagicData.getPlayerMagicData(caster);

        ZoltraakCinematicConfig.SET_NIGHT_TIME.set(false);
        level.setDayTime(20000L);
        // Calling onCast directly applies the cast at once, with no cast time.
        spell.onCast(level, 1, caster, CastSource.SCROLL, data);
        assertEquals(20000L, level.getDayTime());

        // Past today's night time already: the clock runs on to the next night, never back.
        ZoltraakCinematicConfig.SET_NIGHT_TIME.set(true);
        spell.onCast(level, 1, caster, CastSource.SCROLL, data);
        // With the 18000 night time that the cast test checks against, this comes to 42000.
        assertEquals(24000L + ZoltraakCinematicConfig.getNightTimeTicks(), level.getDayTime());
    }
}
