/*
 * Checks the corrupted Zoltraak beam on test servers. One test casts the registered spell end to
 * end; the others spawn a beam directly through fire and tick it to FIRE_AGE. Damage, wither,
 * sparing of allies, the width of the tunnel cut through a stone wall, and the stop at the wall
 * when mob griefing is off are all read back from the mobs, from the blocks, and from the beam's
 * own state: fired, impact, end, normal and length. Every target has 1000 health, so one hit shows
 * as lost health without killing it.
 */
package com.raldetor.zoltraakcinematic.spell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raldetor.zoltraakcinematic.TestHost;
import com.raldetor.zoltraakcinematic.TestMob;
import com.raldetor.zoltraakcinematic.client.renderer.ZoltraakMode;
import com.raldetor.zoltraakcinematic.entity.ZoltraakCinematicBeamEntity;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * The caster "Dev" stands at (0.5, 1, 0.5) facing +Z, so every beam runs along +Z about 2.4 above
 * the floor. The wall is a stone slab across z = 15.
 */
class CorruptedZoltraakSpellTest {

    /**
     * Places a target standing on the floor at y = 1. Its 1000 health keeps it alive so that hurt
     * can see any damage.
     */
    private static TestMob mob(ServerLevel level, double x, double z) {
        return TestMob.spawn(level, x, 1, z, 1000.0);
    }

    private static void wall(ServerLevel level) {
        // The wall spans x from -4 to 4 and y from 1 to 6, which covers the beam's path at about
        // 2.4 up. Flag 3 updates neighbouring blocks and sends the change to clients.
        for (int x = -4; x <= 4; x++) {
            for (int y = 1; y <= 6; y++) {
                level.setBlock(new BlockPos(x, y, 15), Blocks.STONE.defaultBlockState(), 3);
            }
        }
    }

    /**
     * True for any lost health at all, so it catches a hit of any size.
     */
    private static boolean hurt(TestMob d) {
        return d.getHealth() < d.getMaxHealth();
    }

    /** Spawns a beam from the caster's staff, as the spell does, and ticks until it has fired. */
    private static ZoltraakCinematicBeamEntity fire(MinecraftServer server, int variant, ZoltraakMode mode) {
        ServerPlayer caster = TestHost.player(server);
        ZoltraakCinematicBeamEntity beam = new ZoltraakCinematicBeamEntity(server.overworld(), caster, 100f, 32f, variant);
        beam.setMode(mode);
        // Putting the beam at the staff anchor matches where the spell puts it, as the position
        // check in the cast test confirms.
        Vec3 anchor = ZoltraakCinematicBeamEntity.getStaffAnchorPos(caster);
        beam.setPos(anchor.x, anchor.y, anchor.z);
        server.overworld().addFreshEntity(beam);
        // Exactly FIRE_AGE ticks must be enough for the beam to fire, and the assertion fails at
        // once if it has not.
        TestHost.tick(server, ZoltraakCinematicBeamEntity.FIRE_AGE);
        assertTrue(beam.fired());
        return beam;
    }

    @Test
    void castFiresBeamThatHitsEverythingInLineAndTunnelsThroughTheWall() {
        MinecraftServer server = TestHost.newServer(24);
        ServerLevel level = server.overworld();
        ServerPlayer caster = TestHost.player(server);
        TestMob first = mob(level, 0.5, 6.5);
        TestMob second = mob(level, 0.5, 10.5);
        TestMob beside = mob(level, 4.5, 8.5);
        wall(level);

        AbstractSpell spell = SpellRegistry.getSpell(ResourceLocation.fromNamespaceAndPath("zoltraak_cinematic", "corrupted_zoltraak"));
        // Mana is set first so the cast can pay its cost.
        MagicData.getPlayerMagicData(caster).setMana(1000);
        assertTrue(spell.attemptInitiateCast(ItemStack.EMPTY, 1, level, caster, CastSource.SPELLBOOK, true, "mainhand"));

        // A 16-block box around the caster. Finding exactly one beam shows the cast spawned one
        // and no more.
        List<ZoltraakCinematicBeamEntity> beams = level.getEntitiesOfClass(ZoltraakCinematicBeamEntity.class, new AABB(-8, -8, -8, 8, 8, 8));
        assertEquals(1, beams.size());
        ZoltraakCinematicBeamEntity beam = beams.get(0);
        assertTrue(beam.black());
        assertTrue(beam.position().distanceTo(ZoltraakCinematicBeamEntity.getStaffAnchorPos(caster)) < 1.0e-6);

        // Nothing happens until the beam fires 14 ticks in.
        TestHost.tick(server, ZoltraakCinematicBeamEntity.FIRE_AGE - 1);
        // One tick short of FIRE_AGE, the beam has not fired and has hurt no one.
        assertFalse(beam.fired());
        assertFalse(hurt(first));

        TestHost.tick(server, 1);
        assertTrue(beam.fired());
        // Both mobs in line lose the same full spell power at level 1, so the beam passes through
        // the first target instead of stopping at it.
        float expected = spell.getSpellPower(1, caster);
        assertEquals(first.getMaxHealth() - expected, first.getHealth(), 1.0e-3);
        assertEquals(second.getMaxHealth() - expected, second.getHealth(), 1.0e-3);
        assertTrue(first.hasEffect(MobEffects.WITHER) && second.hasEffect(MobEffects.WITHER));
        // The beside mob stands 4 blocks off the beam line and takes neither damage nor wither.
        assertFalse(hurt(beside));
        assertFalse(beside.hasEffect(MobEffects.WITHER));
        // The tunnel goes through the wall, so the beam runs on to its full range.
        assertTrue(level.getBlockState(new BlockPos(0, 2, 15)).isAir());
        // No impact is reported, and the length equals the range, because the tunnel let the beam
        // pass the wall.
        assertFalse(beam.impact());
        assertEquals(beam.getRange(), beam.length(), 1.0e-3);

        // After its lifetime the beam removes itself.
        TestHost.tick(server, beam.getLifetimeTicks());
        assertTrue(beam.isRemoved());
    }

    @Test
    void alliesOfTheCasterAreSpared() {
        MinecraftServer server = TestHost.newServer(8);
        ServerLevel level = server.overworld();
        TestHost.player(server).setTeamName("frieren");
        // The ally stands in front of the foe on the same line, so the beam passes it and still
        // hits the foe.
        TestMob ally = mob(level, 0.5, 4.5);
        ally.setTeamName("frieren");
        TestMob foe = mob(level, 0.5, 7.5);

        fire(server, 1, ZoltraakMode.SINGLE);

        assertFalse(hurt(ally));
        assertTrue(hurt(foe));
    }

    @Test
    void onlyTheCorruptedVariantWithers() {
        MinecraftServer server = TestHost.newServer(8);
        TestMob target = mob(server.overworld(), 0.5, 5.5);

        // Variant 0 still deals damage but applies no wither, unlike the variant 1 the other tests
        // use.
        fire(server, 0, ZoltraakMode.SINGLE);

        assertTrue(hurt(target));
        assertFalse(target.hasEffect(MobEffects.WITHER));
    }

    @Test
    void tunnelIsTwiceAsWideForTheGreatBeam() {
        // The beam runs at x = 0.15; block x = 2 has its centre 2.35 off the line: outside the
        // normal radius 1.25 but inside the great beam's 2.5.
        MinecraftServer single = TestHost.newServer(20);
        // Each mode gets its own server, so the first tunnel cannot open the second wall.
        wall(single.overworld());
        fire(single, 1, ZoltraakMode.SINGLE);
        assertTrue(single.overworld().getBlockState(new BlockPos(0, 2, 15)).isAir());
        assertFalse(single.overworld().getBlockState(new BlockPos(2, 2, 15)).isAir());

        MinecraftServer large = TestHost.newServer(20);
        wall(large.overworld());
        fire(large, 1, ZoltraakMode.LARGE);
        assertTrue(large.overworld().getBlockState(new BlockPos(2, 2, 15)).isAir());
    }

    @Test
    void withoutMobGriefingTheBeamStopsAtTheWallAndLeavesItWhole() {
        MinecraftServer server = TestHost.newServer(24);
        ServerLevel level = server.overworld();
        // With mobGriefing off, the beam may not break blocks, so it ends at the wall.
        level.getGameRules().getRule(GameRules.RULE_MOBGRIEFING).set(false, server);
        wall(level);
        TestMob behind = mob(level, 0.5, 18.5);

        ZoltraakCinematicBeamEntity beam = fire(server, 1, ZoltraakMode.SINGLE);

        assertFalse(level.getBlockState(new BlockPos(0, 2, 15)).isAir());
        assertTrue(beam.impact());
        // The end lies on the wall's near face at z = 15, and the normal points back toward the
        // caster along -Z.
        assertEquals(15.0, beam.end().z, 1.0e-3);
        assertEquals(-1.0, beam.normal().z, 1.0e-6);
        // The mob behind the wall at z = 18.5 is unhurt because the beam stopped at the wall.
        assertFalse(hurt(behind));
    }
}
