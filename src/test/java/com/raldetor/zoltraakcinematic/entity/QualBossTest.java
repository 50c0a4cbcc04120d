/*
 * Tests the Qual boss and its barrage bolts on a live server built per test by TestHost. Each test
 * spawns Qual through its registered entity type or the spawn egg, then advances time with
 * TestHost.tick or the client's runTick. It checks casting state and its copy on the client,
 * health scaling with nearby players, phase thresholds, sealing when no player is near, and how
 * bolts home, damage and expire. Config values a test changes are set back to fixed values in
 * finally blocks, because ZoltraakCinematicConfig values are static and would otherwise carry into
 * later tests. Dummy is a plain mob with 100 max health that serves as bolt target and bystander.
 */
package com.raldetor.zoltraakcinematic.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raldetor.zoltraakcinematic.TestHost;
import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicConfig;
import com.raldetor.zoltraakcinematic.entity.boss.QualBossEntity;
import com.raldetor.zoltraakcinematic.registry.ModCinematicEntities;
import com.raldetor.zoltraakcinematic.registry.ModCinematicItems;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Qual and its barrage in a stand-in world; the player "Dev" stands at (0.5, 1, 0.5). */
class QualBossTest {

    /**
     * Adds nothing to PathfinderMob; it only gives the tests a mob type with known size and
     * health.
     */
    static final class Dummy extends PathfinderMob {
        Dummy(EntityType<? extends PathfinderMob> type, Level level) {
            super(type, level);
        }
    }

    /**
     * Built directly with an id string and never registered, so tests create it through
     * DUMMY.create.
     */
    static final EntityType<Dummy> DUMMY =
            EntityType.Builder.<Dummy>of(Dummy::new, MobCategory.MONSTER).sized(0.6f, 1.95f).build("qual_test_dummy");

    static {
        // Runs in the static initializer so the attribute map exists before any Dummy is
        // constructed, since a living entity reads its attributes from this map.
        DefaultAttributes.put(DUMMY, Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 100.0).build());
    }

    /**
     * Box for entity queries, large enough to hold everything the tests place, including Dev moved
     * to z = 40.5 and the player at x = 200.5.
     */
    private static final AABB WORLD = new AABB(-300, -64, -300, 300, 320, 300);

    /**
     * Spawns Qual at height 1 with yaw and pitch 0 and adds it as a fresh entity.
     */
    private static QualBossEntity qual(ServerLevel level, double x, double z) {
        QualBossEntity qual = ModCinematicEntities.QUAL_BOSS.get().create(level);
        qual.moveTo(x, 1, z, 0, 0);
        level.addFreshEntity(qual);
        return qual;
    }

    private static Dummy dummy(ServerLevel level, double x, double z) {
        Dummy d = DUMMY.create(level);
        d.setPos(x, 1, z);
        level.addFreshEntity(d);
        return d;
    }

    private static ServerPlayer addPlayer(MinecraftServer server, String name, double x, double z) {
        // The UUID is derived from the name bytes, so the same name always gives the same UUID.
        ServerPlayer p = server.addPlayer(name, UUID.nameUUIDFromBytes(name.getBytes()));
        p.teleportTo(x, 1, z);
        return p;
    }

    @Test
    void spawnedFromTheEggQualCastsVolleysRestsAndTeleportsToAFarTarget() {
        MinecraftServer server = TestHost.newServer(48);
        ServerLevel level = server.overworld();
        ServerPlayer dev = TestHost.player(server);
        // Dev survives the beams, so the fight goes on.
        dev.setInvulnerable(true);
        // The rest is shortened to 60..80 ticks so the 200-tick loop below sees a whole
        // volley-and-rest cycle.
        ZoltraakCinematicConfig.QUAL_REST_MIN_TICKS.set(60);
        ZoltraakCinematicConfig.QUAL_REST_MAX_TICKS.set(80);
        try {
            Minecraft mc = TestHost.client(server);
            dev.setXRot(60);
            dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModCinematicItems.QUAL_SPAWN_EGG.get()));
            dev.useItem(InteractionHand.MAIN_HAND);
            List<QualBossEntity> spawned = level.getEntitiesOfClass(QualBossEntity.class, WORLD);
            assertEquals(1, spawned.size());
            QualBossEntity qual = spawned.get(0);
            // The empty hand shows the egg was used up by spawning.
            assertTrue(dev.getMainHandItem().isEmpty());

            // One tick: Qual targets Dev and casts Corrupted Zoltraak at it.
            mc.runTick();
            assertEquals(QualBossEntity.CASTING_SPELL, qual.getCastingState());
            assertEquals(1, level.getEntitiesOfClass(ZoltraakCinematicBeamEntity.class, WORLD).size());
            // The client's copy, looked up by entity id, must show the same casting state after
            // one tick.
            QualBossEntity seen = (QualBossEntity) mc.level.getEntity(qual.getId());
            assertEquals(QualBossEntity.CASTING_SPELL, seen.getCastingState());

            // Then 4 volleys of 6 bolts every fireIntervalTicks, then a rest of 60..80 ticks.
            Set<Integer> bolts = new HashSet<>();
            List<Integer> volleyTicks = new ArrayList<>();
            List<Integer> volleySizes = new ArrayList<>();
            int restStart = -1, nextCast = -1;
            // Stops at the first cast after the rest, or after 199 ticks at most.
            for (int t = 1; t < 200 && nextCast < 0; t++) {
                int before = qual.getCastingState();
                mc.runTick();
                int fresh = 0;
                for (ZoltraakBarrageProjectileEntity b : level.getEntitiesOfClass(ZoltraakBarrageProjectileEntity.class, WORLD)) {
                    if (bolts.add(b.getId())) fresh++;
                }
                if (fresh > 0) {
                    volleyTicks.add(t);
                    volleySizes.add(fresh);
                    assertEquals(QualBossEntity.CASTING_BARRAGE, qual.getCastingState());
                    mc.renderFrame(0.5F);
                }
                // A change from barrage to idle within this tick marks where the rest starts.
                if (before == QualBossEntity.CASTING_BARRAGE && qual.getCastingState() == QualBossEntity.CASTING_IDLE) {
                    restStart = t;
                    // Dev walks away during the rest: the next attack starts with a teleport.
                    dev.teleportTo(0.5, 1, 40.5);
                }
                // restStart is at least 1 once set, so this only fires for a cast after the rest.
                if (restStart > 0 && qual.getCastingState() == QualBossEntity.CASTING_SPELL) nextCast = t;
            }
            // Exactly four volleys of six bolts each.
            assertEquals(List.of(6, 6, 6, 6), volleySizes);
            int interval = ZoltraakCinematicConfig.getBarrageFireInterval();
            for (int i = 1; i < volleyTicks.size(); i++) {
                // Each gap between volley ticks must equal the configured fire interval.
                assertEquals(interval, volleyTicks.get(i) - volleyTicks.get(i - 1));
            }
            // The rest is measured from the tick Qual went idle to the tick it cast again.
            assertTrue(nextCast - restStart >= 60 && nextCast - restStart <= 80, "rest " + (nextCast - restStart));
            assertEquals(QualBossEntity.TELEPORT_FLASH_TICKS, qual.getTeleportFlashTicks());
            // Qual lands TELEPORT_LANDING_DISTANCE from Dev's new spot, within half a block.
            assertEquals(QualBossEntity.TELEPORT_LANDING_DISTANCE, qual.distanceTo(dev), 0.5);
            mc.runTick();
            // One tick later the client copy's flash counter has dropped by one, so it is synced
            // and counting down.
            assertEquals(QualBossEntity.TELEPORT_FLASH_TICKS - 1, seen.getTeleportFlashTicks());
        } finally {
            // Set back to fixed values so later tests in this JVM do not inherit the short rest.
            ZoltraakCinematicConfig.QUAL_REST_MIN_TICKS.set(200);
            ZoltraakCinematicConfig.QUAL_REST_MAX_TICKS.set(240);
        }
    }

    @Test
    void maxHealthIsBaseHealthPlusHealthPerPlayerForEachPlayerWithinResetDistance() {
        MinecraftServer server = TestHost.newServer(8);
        ServerLevel level = server.overworld();
        addPlayer(server, "Ally", 2.5, 0.5);
        // Faraway, 200 blocks off, is expected to fall outside the reset distance and not add
        // health.
        addPlayer(server, "Faraway", 200.5, 0.5);
        ZoltraakCinematicConfig.QUAL_BASE_HEALTH.set(300.0);
        ZoltraakCinematicConfig.QUAL_HEALTH_PER_PLAYER.set(150.0);
        try {
            QualBossEntity qual = qual(level, 0.5, 6.5);
            TestHost.tick(server, 1);
            // 600 = 300 + 150 × 2: the two players near the spawn count, Faraway does not.
            assertEquals(600.0F, qual.getMaxHealth(), 1.0e-3);
            // Current health also equals the new maximum, so Qual starts at full health.
            assertEquals(600.0F, qual.getHealth(), 1.0e-3);
            assertEquals(ZoltraakCinematicConfig.getQualArmor(), qual.getAttributeValue(Attributes.ARMOR), 1.0e-6);
            assertEquals(ZoltraakCinematicConfig.getQualArmorToughness(), qual.getAttributeValue(Attributes.ARMOR_TOUGHNESS), 1.0e-6);
        } finally {
            ZoltraakCinematicConfig.QUAL_BASE_HEALTH.set(2000.0);
            ZoltraakCinematicConfig.QUAL_HEALTH_PER_PLAYER.set(200.0);
        }
    }

    @Test
    void phaseFollowsHealthAndPhaseFourChargesBeforeCasting() {
        MinecraftServer server = TestHost.newServer(8);
        ServerLevel level = server.overworld();
        TestHost.player(server).setInvulnerable(true);
        QualBossEntity qual = qual(level, 0.5, 6.5);
        // With AI off, health can be set freely without Qual casting or moving.
        qual.setNoAi(true);
        TestHost.tick(server, 1);
        float max = qual.getMaxHealth();
        // The phase changes exactly at 0.75, 0.5 and 0.25 of max health; the fractions just above
        // each boundary stay in the earlier phase. For example, max × 0.76 is phase 1 and max ×
        // 0.75 is phase 2.
        float[] fractions = {1.0F, 0.76F, 0.75F, 0.51F, 0.5F, 0.26F, 0.25F, 0.01F};
        int[] phases = {1, 1, 2, 2, 3, 3, 4, 4};
        for (int i = 0; i < fractions.length; i++) {
            qual.setHealth(max * fractions[i]);
            assertEquals(phases[i], qual.getPhase(), "at " + fractions[i]);
        }

        qual.setNoAi(false);
        // Left at 1% health, Qual is in phase 4, and its first AI tick starts charging with no
        // beam yet.
        TestHost.tick(server, 1);
        assertTrue(qual.isCataclysmicCharging());
        assertEquals(QualBossEntity.CASTING_CATACLYSMIC, qual.getCastingState());
        assertTrue(level.getEntitiesOfClass(ZoltraakCinematicBeamEntity.class, WORLD).isEmpty());
        // Counting the first tick, CATACLYSMIC_CHARGE_TICKS ticks of charging pass; the tick after
        // that casts one beam.
        TestHost.tick(server, QualBossEntity.CATACLYSMIC_CHARGE_TICKS - 1);
        assertTrue(qual.isCataclysmicCharging());
        TestHost.tick(server, 1);
        assertEquals(QualBossEntity.CASTING_SPELL, qual.getCastingState());
        assertEquals(1, level.getEntitiesOfClass(ZoltraakCinematicBeamEntity.class, WORLD).size());
    }

    @Test
    void withNoPlayerWithinResetDistanceQualReturnsIntoItsSealingStone() {
        MinecraftServer server = TestHost.newServer(8);
        ServerLevel level = server.overworld();
        ServerPlayer dev = TestHost.player(server);
        dev.setInvulnerable(true);
        QualBossEntity qual = qual(level, 0.5, 6.5);
        // With Dev next to it for five ticks, Qual never starts sealing.
        TestHost.tick(server, 5);
        assertEquals(0, qual.getSealingTicks());

        // Moved 10 blocks past the reset distance along z.
        dev.teleportTo(0.5, 1, ZoltraakCinematicConfig.getQualResetDistance() + 10);
        // Keeps Dev from falling while the server ticks with Dev far away.
        dev.setNoGravity(true);
        TestHost.tick(server, 1);
        // On the first tick with nobody in range, the sealing countdown starts at SEALING_TICKS
        // and casting stops.
        assertEquals(QualBossEntity.SEALING_TICKS, qual.getSealingTicks());
        assertEquals(QualBossEntity.CASTING_IDLE, qual.getCastingState());
        // Still present one tick before the countdown ends, and removed on the last tick.
        TestHost.tick(server, QualBossEntity.SEALING_TICKS - 1);
        assertFalse(qual.isRemoved());
        TestHost.tick(server, 1);
        assertTrue(qual.isRemoved());
    }

    @Test
    void boltHomesOntoATargetOffItsLineSplashesItsNeighbourAndOtherwiseExpires() {
        MinecraftServer server = TestHost.newServer(24);
        ServerLevel level = server.overworld();
        ServerPlayer dev = TestHost.player(server);
        // The target sits 4 blocks off the bolt's +Z line, the neighbour 0.8 blocks beyond it
        // along z, and far 8 blocks further along x.
        Dummy target = dummy(level, 4.5, 15.5);
        Dummy neighbour = dummy(level, 4.5, 16.3);
        Dummy far = dummy(level, 12.5, 15.5);

        // This bolt belongs to Dev and homes on the target; the stray below has no target and is
        // launched straight up.
        ZoltraakBarrageProjectileEntity bolt = new ZoltraakBarrageProjectileEntity(level, dev, target);
        bolt.setPos(0.5, 2.0, 0.5);
        bolt.launch(new Vec3(0, 0, 1));
        level.addFreshEntity(bolt);
        ZoltraakBarrageProjectileEntity stray = new ZoltraakBarrageProjectileEntity(level, dev, null);
        stray.setPos(0.5, 3.0, 0.5);
        stray.launch(new Vec3(0, 1, 0));
        level.addFreshEntity(stray);

        double speed = ZoltraakCinematicConfig.getBarrageSpeed();
        // Twelve ticks are expected to be enough for the homing bolt to reach the target.
        TestHost.tick(server, 12);
        assertTrue(bolt.impact());
        // Each damaged mob loses BOLT_DAMAGE × the damage scale, while far and the owner Dev lose
        // nothing.
        float damage = (float) (ZoltraakBarrageProjectileEntity.BOLT_DAMAGE * ZoltraakCinematicConfig.getBarrageDamageScale());
        assertEquals(target.getMaxHealth() - damage, target.getHealth(), 1.0e-3);
        assertEquals(neighbour.getMaxHealth() - damage, neighbour.getHealth(), 1.0e-3);
        assertEquals(far.getMaxHealth(), far.getHealth(), 1.0e-3);
        assertEquals(dev.getMaxHealth(), dev.getHealth(), 1.0e-3);

        // The guided path bends from +Z toward the target, one step of projectileSpeed a tick.
        List<Vec3> path = bolt.guidedPath(1.0F);
        assertTrue(path.size() >= 3);
        Vec3 first = path.get(1).subtract(path.get(0));
        // The first path step is one tick's travel, so its length equals the barrage speed.
        assertEquals(speed, first.length(), 1.0e-6);
        // The path ends past x = 3, so it bent from +Z toward the target at x = 4.5.
        assertTrue(path.get(path.size() - 1).x > 3.0);
        assertNotNull(bolt.end());

        // After the impact lingers for IMPACT_LINGER_TICKS, the bolt is removed.
        TestHost.tick(server, ZoltraakBarrageProjectileEntity.IMPACT_LINGER_TICKS);
        assertTrue(bolt.isRemoved());
        // Brings the stray to one tick before its life ends: 12 + IMPACT_LINGER_TICKS + this count
        // = life − 1. With a life of 100 and a linger of 5 this is 82 ticks, and the next tick
        // removes it.
        TestHost.tick(server, ZoltraakCinematicConfig.getBarrageLifeTicks() - 12 - ZoltraakBarrageProjectileEntity.IMPACT_LINGER_TICKS - 1);
        assertFalse(stray.isRemoved());
        TestHost.tick(server, 1);
        assertTrue(stray.isRemoved());
    }
}
