/*
 * Tests the Explosion spell and its ExplosionMagicEntity blast. It covers a full scroll cast
 * driven through the client, the mana rules for creative and survival casters, damage falloff and
 * exempt targets, which blocks the crater keeps and its need for mob griefing, and saving and
 * reloading the blast around detonation. config() shrinks the blast and its damage before each
 * test. resetConfig restores those values plus the two toggles some tests flip, because config
 * values are shared static state. Most tests add a blast straight at CENTRE with spell power 600,
 * tick to DETONATE_TICK, then read lost health from 1000-health mobs and the block states.
 */
package com.raldetor.zoltraakcinematic.spell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raldetor.zoltraakcinematic.TestHost;
import com.raldetor.zoltraakcinematic.TestMob;
import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicConfig;
import com.raldetor.zoltraakcinematic.entity.ExplosionMagicEntity;
import com.raldetor.zoltraakcinematic.registry.ModCinematicEntities;
import com.raldetor.zoltraakcinematic.registry.ModCinematicSpells;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.player.ClientMagicData;
import io.redspace.ironsspellbooks.registries.ItemRegistry;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ExplosionSpellTest {

    // Smallest blast the config allows (damage box 9.2 blocks, crater 5.76) and a tenth of the
    // damage (120 at the centre for spell power 600), so 1000-health mobs live to show falloff.
    private static final double RADIUS = 8.0;
    private static final double DAMAGE_SCALE = 0.1;
    private static final float FULL_DAMAGE = 120f;
    /**
     * The top face of the floor block under the caster's feet, which the look ray of a caster
     * facing straight down hits first.
     */
    private static final Vec3 CENTRE = new Vec3(0.5, 1.0, 0.5);

    @BeforeEach
    void config() {
        TestHost.start();
        ZoltraakCinematicConfig.EXPLOSION_RADIUS.set(RADIUS);
        ZoltraakCinematicConfig.EXPLOSION_DAMAGE_SCALE.set(DAMAGE_SCALE);
        // A 40-tick cast lets the scroll test count exactly 40 client ticks before the blast
        // appears.
        ZoltraakCinematicConfig.EXPLOSION_CAST_TIME_TICKS.set(40);
    }

    @AfterEach
    void resetConfig() {
        for (ModConfigSpec.ConfigValue<?> v : List.of(ZoltraakCinematicConfig.EXPLOSION_RADIUS,
                ZoltraakCinematicConfig.EXPLOSION_DAMAGE_SCALE, ZoltraakCinematicConfig.EXPLOSION_CAST_TIME_TICKS,
                ZoltraakCinematicConfig.PROTECT_ALLIES, ZoltraakCinematicConfig.EXPLOSION_BREAK_BLOCKS)) {
            // Both toggles are reset too, even in tests that never touch them.
            reset(v);
        }
    }

    /**
     * Binding the wildcard to T lets set accept getDefault's result. With ConfigValue<?> the call
     * would not compile.
     */
    private static <T> void reset(ModConfigSpec.ConfigValue<T> value) {
        value.set(value.getDefault());
    }

    private static ItemStack scroll() {
        ItemStack stack = new ItemStack(ItemRegistry.SCROLL.get());
        // Puts Explosion at level 1 into a blank scroll, so using it starts the spell as a scroll
        // cast.
        ISpellContainer.createScrollContainer(ModCinematicSpells.EXPLOSION.get(), 1, stack);
        return stack;
    }

    private static List<ExplosionMagicEntity> blasts(ServerLevel level) {
        // A 200-block box covers the whole test area, so every blast in the level is found.
        return level.getEntitiesOfClass(ExplosionMagicEntity.class, new AABB(-100, -100, -100, 100, 100, 100));
    }

    private static float lost(TestMob mob) {
        return mob.getMaxHealth() - mob.getHealth();
    }

    @Test
    void playerCastsExplosionFromAScrollAndTheBlastLandsWhereTheyLook() {
        MinecraftServer server = TestHost.newServer(12);
        ServerLevel level = server.overworld();
        // Four more layers of stone under the floor, so the crater has ground to scorch.
        for (int y = -4; y < 0; y++) {
            for (int x = -12; x <= 12; x++) {
                // Flag 3 updates neighbouring blocks and tells clients about each placed stone.
                for (int z = -12; z <= 12; z++) level.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        ServerPlayer caster = TestHost.player(server);
        // Ticks go through the client, so the mana sent to the client is checked as well. Each
        // runTick also moves the server on, as the blast appearing shows.
        Minecraft mc = TestHost.client(server);
        caster.setTeamName("frieren");
        caster.moveTo(0.5, 1.0, 0.5, 0f, 90f); // looking straight down at its feet
        // The near mob is 3 blocks from the centre and the far mob 7, both within the 8-block
        // radius, so falloff can be compared.
        TestMob near = TestMob.spawn(level, 3.5, 1.0, 0.5, 1000);
        TestMob far = TestMob.spawn(level, 7.5, 1.0, 0.5, 1000);
        TestMob ally = TestMob.spawn(level, 0.5, 1.0, 3.5, 1000);
        ally.setTeamName("frieren");
        // As far from the centre as near, with +50 % fire magic resistance.
        TestMob resistant = TestMob.spawn(level, 0.5, 1.0, -2.5, 1000);
        resistant.getAttribute(AttributeRegistry.FIRE_MAGIC_RESIST).setBaseValue(1.5);
        caster.setItemInHand(InteractionHand.MAIN_HAND, scroll());
        ClientMagicData.setMana(100f); // the full bar the client was last sent

        assertEquals(InteractionResult.CONSUME, caster.useItem(InteractionHand.MAIN_HAND));
        assertTrue(MagicData.getPlayerMagicData(caster).isCasting());
        int ticks = 0;
        // The cap of 200 ticks keeps a cast that never lands from looping forever.
        while (blasts(level).isEmpty() && ticks < 200) {
            mc.runTick();
            ticks++;
        }
        assertEquals(40, ticks, "the cast lasts explosionCastTimeTicks");

        ExplosionMagicEntity blast = blasts(level).get(0);
        assertTrue(blast.getTargetPos().distanceTo(CENTRE) < 1e-4, "first block on the look ray: " + blast.getTargetPos());
        assertSame(caster, blast.getOwner());
        // The whole mana bar is drained on the server, and the next assertion shows the zero
        // reached the client too.
        assertEquals(0f, MagicData.getPlayerMagicData(caster).getMana());
        assertEquals(0f, ClientMagicData.getMana(), "the drained mana reaches the caster's client");
        // Amplifiers count from 0, so 4 is Slowness V and 2 is level III of Weakness and Mining
        // Fatigue.
        assertEquals(4, caster.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertEquals(2, caster.getEffect(MobEffects.WEAKNESS).getAmplifier());
        assertEquals(2, caster.getEffect(MobEffects.DIG_SLOWDOWN).getAmplifier());
        // Info lines show here as raw keys with their arguments: damage is the scaled 120 and
        // radius the configured 8.
        assertEquals(List.of("ui.irons_spellbooks.damage(120)", "ui.irons_spellbooks.radius(8)", "ui.irons_spellbooks.distance(72)"),
                ModCinematicSpells.EXPLOSION.get().getUniqueInfo(1, caster).stream().map(c -> c.getString()).toList());

        // Nothing is hurt before DETONATE_TICK, so the checks below read the blast's single hit.
        for (int i = 0; i < ExplosionMagicEntity.DETONATE_TICK; i++) mc.runTick();
        assertTrue(lost(near) > lost(far) && lost(far) > 0, "nearer takes more: " + lost(near) + " vs " + lost(far));
        // The resistant mob stands 3 blocks off centre, like near, so only its resistance differs.
        assertEquals(lost(near) / 2f, lost(resistant), 1e-3f, "fire magic resistance halves the blast");
        assertTrue(near.getDeltaMovement().x > 0, "pushed away from the centre");
        assertEquals(0f, lost(ally));
        assertEquals(caster.getMaxHealth(), caster.getHealth());
        // The block right under the centre must be gone, since the crater starts at the blast
        // point.
        assertTrue(level.getBlockState(new BlockPos(0, 0, 0)).isAir(), "the crater is carved");
        int volcanic = 0;
        int fire = 0;
        // Scans 13 by 13 blocks from y = -4 up to 1. The crater floor must have turned to more
        // than 20 volcanic blocks with some fire on top.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-6, -4, -6), new BlockPos(6, 1, 6))) {
            Block b = level.getBlockState(pos).getBlock();
            if (b == Blocks.MAGMA_BLOCK || b == Blocks.BLACKSTONE || b == Blocks.BASALT || b == Blocks.COBBLED_DEEPSLATE) volcanic++;
            if (b == Blocks.FIRE) fire++;
        }
        assertTrue(volcanic > 20 && fire > 0, "volcanic floor " + volcanic + ", fires " + fire);

        // Bounded by LIFETIME_TICKS, so a blast that never discards itself fails instead of
        // hanging.
        for (int i = 0; i < ExplosionMagicEntity.LIFETIME_TICKS && !blast.isRemoved(); i++) mc.runTick();
        assertTrue(blast.isRemoved() && blasts(level).isEmpty(), "the blast discards itself");
    }

    @Test
    void creativeCasterKeepsManaAndSurvivalCasterNeedsTheCost() {
        MinecraftServer server = TestHost.newServer(4);
        ServerLevel level = server.overworld();
        ServerPlayer player = TestHost.player(server);
        ItemStack stack = ItemStack.EMPTY;
        var spell = ModCinematicSpells.EXPLOSION.get();
        MagicData data = MagicData.getPlayerMagicData(player);

        // A spell-book cast costs 1000 mana; a survival player has 100.
        assertFalse(spell.attemptInitiateCast(stack, 1, level, player, CastSource.SPELLBOOK, true, "mainhand"));

        player.setGameMode(GameType.CREATIVE);
        // The same cast that failed for lack of mana succeeds once the player is in creative.
        assertTrue(spell.attemptInitiateCast(stack, 1, level, player, CastSource.SPELLBOOK, true, "mainhand"));
        server.tick();
        // Checked one tick in, while the cast is still running.
        assertTrue(data.getMana() >= 2000f, "topped up while casting: " + data.getMana());
        // 40 ticks match the configured cast time, after which exactly one blast exists.
        TestHost.tick(server, 40);
        assertEquals(1, blasts(level).size());
        assertTrue(data.getMana() >= 2000f, "no drain in creative");
        assertFalse(player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        // Even in creative the spell-book cast puts the spell on cooldown.
        assertTrue(data.getPlayerCooldowns().isOnCooldown(spell), "the spell book cast sets the 120 s cooldown");
    }

    @Test
    void blastFallsOffWithDistanceAndSparesTheExempt() {
        // Block breaking is off, so no crater drops the mobs or changes their distances.
        ZoltraakCinematicConfig.EXPLOSION_BREAK_BLOCKS.set(false);
        MinecraftServer server = TestHost.newServer(12);
        ServerLevel level = server.overworld();
        ServerPlayer caster = TestHost.player(server);
        // The caster stands 4 blocks from the centre, well inside the blast, so the check below
        // shows the owner is spared.
        caster.moveTo(-3.5, 1.0, 0.5, 0f, 0f);
        caster.setTeamName("frieren");
        TestMob centre = TestMob.spawn(level, 0.5, 1.0, 0.5, 1000);
        // The damage box reaches 1.15 x 8 = 9.2 blocks; the mobs' boxes are 0.6 wide.
        TestMob edge = TestMob.spawn(level, 0.5 + 9.1 + 0.3, 1.0, 0.5, 1000);
        // The edge mob's box starts 9.1 blocks from the centre, inside the 9.2 reach. The outside
        // mob's box starts at 9.3, just beyond it.
        TestMob outside = TestMob.spawn(level, 0.5 + 9.3 + 0.3, 1.0, 0.5, 1000);
        TestMob ally = TestMob.spawn(level, 0.5, 1.0, 3.5, 1000);
        ally.setTeamName("frieren");
        ArmorStand stand = new ArmorStand(EntityType.ARMOR_STAND, level);
        stand.moveTo(0.5, 1.0, -2.5, 0f, 0f);
        level.addFreshEntity(stand);
        ServerPlayer creative = server.addPlayer("Creative", UUID.randomUUID());
        creative.setGameMode(GameType.CREATIVE);
        ServerPlayer spectator = server.addPlayer("Spectator", UUID.randomUUID());
        spectator.setGameMode(GameType.SPECTATOR);
        // Both players stand about one block from the centre, inside full damage range, so only
        // their game modes spare them.
        for (ServerPlayer p : List.of(creative, spectator)) p.moveTo(-0.5, 1.0, -0.5, 0f, 0f);

        level.addFreshEntity(new ExplosionMagicEntity(level, caster, CENTRE, CENTRE, 600f));
        TestHost.tick(server, ExplosionMagicEntity.DETONATE_TICK);

        assertEquals(FULL_DAMAGE, lost(centre), 0.01f);
        // At the reach limit a mob still loses about a third of the centre damage, between 32 %
        // and 34 %.
        assertTrue(lost(edge) > 0.32f * FULL_DAMAGE && lost(edge) < 0.34f * FULL_DAMAGE, "edge: " + lost(edge));
        assertEquals(0f, lost(outside));
        assertEquals(0f, lost(ally));
        for (var spared : List.of(caster, creative, spectator, stand)) assertEquals(spared.getMaxHealth(), spared.getHealth());

        // Without ally protection the same ally is hit.
        ZoltraakCinematicConfig.PROTECT_ALLIES.set(false);
        // The second blast has the same setup. Only the ally's loss is checked, since the other
        // mobs were already hurt.
        level.addFreshEntity(new ExplosionMagicEntity(level, caster, CENTRE, CENTRE, 600f));
        TestHost.tick(server, ExplosionMagicEntity.DETONATE_TICK);
        assertTrue(lost(ally) > 0);
    }

    @Test
    void craterKeepsUnbreakableAndResistantBlocksAndNeedsMobGriefing() {
        MinecraftServer server = TestHost.newServer(12);
        ServerLevel level = server.overworld();
        BlockPos stone = new BlockPos(0, 0, 0);
        BlockPos bedrock = new BlockPos(1, 0, 1);
        BlockPos obsidian = new BlockPos(2, 1, 0);
        // Bedrock and obsidian sit right beside the centre, well inside the crater, so only their
        // hardness keeps them.
        level.setBlock(bedrock, Blocks.BEDROCK.defaultBlockState(), 3);
        level.setBlock(obsidian, Blocks.OBSIDIAN.defaultBlockState(), 3);

        level.getGameRules().getRule(GameRules.RULE_MOBGRIEFING).set(false, server);
        // The first blast runs with mobGriefing off and must leave the floor stone in place.
        level.addFreshEntity(new ExplosionMagicEntity(level, TestHost.player(server), CENTRE, CENTRE, 600f));
        TestHost.tick(server, ExplosionMagicEntity.DETONATE_TICK);
        assertSame(Blocks.STONE, level.getBlockState(stone).getBlock(), "mobGriefing off: nothing carved");

        level.getGameRules().getRule(GameRules.RULE_MOBGRIEFING).set(true, server);
        // The second blast, with mobGriefing on, must carve the stone but still leave bedrock and
        // obsidian.
        level.addFreshEntity(new ExplosionMagicEntity(level, TestHost.player(server), CENTRE, CENTRE, 600f));
        TestHost.tick(server, ExplosionMagicEntity.DETONATE_TICK);
        assertTrue(level.getBlockState(stone).isAir());
        assertSame(Blocks.BEDROCK, level.getBlockState(bedrock).getBlock());
        assertSame(Blocks.OBSIDIAN, level.getBlockState(obsidian).getBlock());
    }

    @Test
    void reloadedBlastFiresOnlyIfItHadNotYet() {
        // Block breaking is off, so the mob stays on solid floor for both blasts.
        ZoltraakCinematicConfig.EXPLOSION_BREAK_BLOCKS.set(false);
        MinecraftServer server = TestHost.newServer(4);
        ServerLevel level = server.overworld();
        TestMob mob = TestMob.spawn(level, 0.5, 1.0, 0.5, 1000);
        ExplosionMagicEntity blast = new ExplosionMagicEntity(level, TestHost.player(server), CENTRE, CENTRE, 600f);
        level.addFreshEntity(blast);

        // Five ticks in, the blast has not yet detonated, so the saved state is from before
        // firing.
        TestHost.tick(server, 5);
        blast = reload(level, blast);
        // Counting from the reload, DETONATE_TICK ticks are enough for the loaded copy to fire.
        TestHost.tick(server, ExplosionMagicEntity.DETONATE_TICK);
        assertEquals(FULL_DAMAGE, lost(mob), 0.01f, "saved before detonating: still fires");

        // The first mob was thrown up; a fresh one stands at the centre.
        mob.discard();
        TestMob fresh = TestMob.spawn(level, 0.5, 1.0, 0.5, 1000);
        // This copy is saved after detonation, so loading it must not fire again. The extra 2
        // ticks give it room to fire if it would.
        reload(level, blast);
        TestHost.tick(server, ExplosionMagicEntity.DETONATE_TICK + 2);
        assertEquals(0f, lost(fresh), "saved after detonating: does not fire again");
    }

    private static ExplosionMagicEntity reload(ServerLevel level, ExplosionMagicEntity old) {
        // Saves the old blast, then discards it so only the loaded copy can act. The copy is built
        // from the registered entity type, then filled from the tag before it is added.
        CompoundTag tag = old.saveWithoutId(new CompoundTag());
        old.discard();
        ExplosionMagicEntity loaded = ModCinematicEntities.EXPLOSION.get().create(level);
        assertNotNull(loaded);
        loaded.load(tag);
        level.addFreshEntity(loaded);
        return loaded;
    }
}
