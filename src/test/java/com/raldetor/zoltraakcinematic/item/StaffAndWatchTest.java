/*
 * Exercises the staff and the watch items on small test servers. It covers the staff's main-hand
 * attribute bonuses and how they follow the config, the watch's slowdown around its user, its
 * cooldown, its spherical reach and its minimum duration for stronger mobs, the bonuses it gives
 * when worn as a charm, and which creative tabs list the mod's items. Each test builds its own
 * server through TestHost after start() runs. resetConfig puts back the three config values the
 * tests change, so a value set in one test never reaches the next. Held-item bonuses are read only
 * after a server tick, which lets the change of equipment take effect.
 */
package com.raldetor.zoltraakcinematic.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raldetor.zoltraakcinematic.TestHost;
import com.raldetor.zoltraakcinematic.TestMob;
import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicConfig;
import com.raldetor.zoltraakcinematic.registry.ModCinematicAttributes;
import com.raldetor.zoltraakcinematic.registry.ModCinematicItems;
import com.raldetor.zoltraakcinematic.registry.ModCinematicSpells;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.item.Scroll;
import io.redspace.ironsspellbooks.item.curios.CurioBaseItem;
import io.redspace.ironsspellbooks.registries.CreativeTabRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StaffAndWatchTest {

    @BeforeEach
    void start() {
        TestHost.start();
    }

    @AfterEach
    void resetConfig() {
        // Runs after every test, even one that failed midway, because the config values are static
        // and shared by every test in the run.
        ZoltraakCinematicConfig.STAFF_CAST_SPEED_BONUS.set(ZoltraakCinematicConfig.STAFF_CAST_SPEED_BONUS.getDefault());
        ZoltraakCinematicConfig.CHRONOS_WATCH_DURATION_TICKS.set(ZoltraakCinematicConfig.CHRONOS_WATCH_DURATION_TICKS.getDefault());
        ZoltraakCinematicConfig.CHRONOS_WATCH_COOLDOWN_SEC.set(ZoltraakCinematicConfig.CHRONOS_WATCH_COOLDOWN_SEC.getDefault());
    }

    @Test
    void staffInTheMainHandGivesItsModifiersAndFollowsTheConfig() {
        MinecraftServer server = TestHost.newServer(4);
        ServerPlayer player = TestHost.player(server);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModCinematicItems.FRIEREN_STAFF.get()));
        server.tick();

        // Each value is the attribute's base plus the staff's bonus. The later 0.5 giving 1.5
        // shows cast speed is 1.0 plus the config value, so the default bonus is 0.15. The
        // chanting check below works out to 110 / 1.15 = 95.65, which comes out as 96.
        assertEquals(1.15, player.getAttributeValue(AttributeRegistry.CAST_TIME_REDUCTION), 1e-9);
        assertEquals(1.25, player.getAttributeValue(AttributeRegistry.MANA_REGEN), 1e-9);
        assertEquals(1.2, player.getAttributeValue(ModCinematicAttributes.ZOLTRAAK_SPELL_POWER), 1e-9);
        assertEquals(350, player.getAttributeValue(AttributeRegistry.MAX_MANA), 1e-9);
        // 110 ticks of chanting / 1.15
        assertEquals(96, ModCinematicSpells.EXPLOSION.get().getEffectiveCastTime(1, player));

        // The staff is put in hand again after the change, and the expected 1.5 is the base 1.0
        // plus the new 0.5 bonus.
        ZoltraakCinematicConfig.STAFF_CAST_SPEED_BONUS.set(0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModCinematicItems.FRIEREN_STAFF.get()));
        server.tick();
        assertEquals(1.5, player.getAttributeValue(AttributeRegistry.CAST_TIME_REDUCTION), 1e-9);

        // In the off hand it gives nothing.
        player.setItemInHand(InteractionHand.OFF_HAND, player.getMainHandItem());
        // The main hand is cleared only after its stack has been placed in the off hand. The staff
        // therefore stays on the player, and the drop to 1.0 shows that the hand matters, not
        // whether the player carries the staff.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        server.tick();
        assertEquals(1.0, player.getAttributeValue(AttributeRegistry.CAST_TIME_REDUCTION), 1e-9);

        List<Component> tooltip = new ArrayList<>();
        ItemStack staff = new ItemStack(ModCinematicItems.FRIEREN_STAFF.get());
        // In this environment getString yields the untranslated key, so the check proves that the
        // description is the first tooltip line.
        staff.getItem().appendHoverText(staff, Item.TooltipContext.EMPTY, tooltip, TooltipFlag.NORMAL);
        assertEquals("item.zoltraak_cinematic.frieren_staff.desc", tooltip.get(0).getString());
    }

    @Test
    void watchSlowsTheFoesAroundItsUserAndCoolsDown() {
        // A 10 s cooldown is 200 ticks at 20 ticks a second, which the 199 + 1 ticks below step
        // across.
        ZoltraakCinematicConfig.CHRONOS_WATCH_COOLDOWN_SEC.set(10);
        MinecraftServer server = TestHost.newServer(8);
        ServerLevel level = server.overworld();
        ServerPlayer user = TestHost.player(server);
        // The user and the ally share a team, and that shared team is what spares the ally.
        user.setTeamName("frieren");
        // Weak and strong differ only in max health, 20 against 200. The stronger mob gets a
        // shorter and milder slowdown: 100 ticks at amplifier 1 against 200 ticks at amplifier 3.
        TestMob weak = TestMob.spawn(level, 5.5, 1.0, 0.5, 20);
        TestMob strong = TestMob.spawn(level, -5.5, 1.0, 0.5, 200);
        TestMob ally = TestMob.spawn(level, 0.5, 1.0, 5.5, 20);
        ally.setTeamName("frieren");
        // The creative player stands 5.5 blocks away, like the mobs, so only its game mode can
        // explain its being spared.
        ServerPlayer creative = server.addPlayer("Creative", UUID.randomUUID());
        creative.setGameMode(GameType.CREATIVE);
        creative.moveTo(0.5, 1.0, -5.5, 0f, 0f);
        Item watch = ModCinematicItems.CHRONOS_DILATATION_WATCH.get();
        user.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(watch));

        // The first use is accepted and applies the field at once, with no tick in between.
        assertEquals(InteractionResult.CONSUME, user.useItem(InteractionHand.MAIN_HAND));

        assertEffects(weak, 200, 3);
        assertEffects(strong, 100, 1);
        // The user is in the list too, so the field never slows its own holder.
        for (LivingEntity spared : List.of(ally, creative, user)) {
            assertFalse(spared.hasEffect(MobEffects.MOVEMENT_SLOWDOWN), spared + " is spared");
        }
        assertTrue(user.getCooldowns().isOnCooldown(watch));
        TestHost.tick(server, 199);
        // With one tick of cooldown left, the weak mob's effects are cleared first, so that a
        // slowdown from the refused use would show.
        weak.removeAllEffects();
        assertEquals(InteractionResult.PASS, user.useItem(InteractionHand.MAIN_HAND), "still cooling down");
        assertFalse(weak.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        // The 200th tick ends the cooldown, so the next use is accepted and slows the weak mob
        // again.
        server.tick();
        assertEquals(InteractionResult.CONSUME, user.useItem(InteractionHand.MAIN_HAND), "watchCooldownSec = 10 s");
        assertTrue(weak.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
    }

    /**
     * Checks slowness and mining fatigue together, since both are expected to carry the same
     * duration and amplifier. The target's toString labels which mob failed.
     */
    private static void assertEffects(LivingEntity target, int duration, int amplifier) {
        for (var effect : List.of(MobEffects.MOVEMENT_SLOWDOWN, MobEffects.DIG_SLOWDOWN)) {
            MobEffectInstance instance = target.getEffect(effect);
            assertEquals(duration, instance.getDuration(), target + " duration");
            assertEquals(amplifier, instance.getAmplifier(), target + " level");
        }
    }

    @Test
    void watchFieldIsASphereAndBossesKeepAtLeastFortyTicks() {
        // At 60 ticks the weak mob gets the full 60, while the stronger mob's shorter duration is
        // raised to the 40-tick minimum asserted below.
        ZoltraakCinematicConfig.CHRONOS_WATCH_DURATION_TICKS.set(60);
        MinecraftServer server = TestHost.newServer(20);
        ServerLevel level = server.overworld();
        ServerPlayer user = TestHost.player(server);
        // Inside the 16-block box around the user but 15 x 1.41 = 21 blocks away.
        TestMob corner = TestMob.spawn(level, 15.5, 1.0, 15.5, 20);
        TestMob weak = TestMob.spawn(level, 10.5, 1.0, 0.5, 20);
        TestMob strong = TestMob.spawn(level, 0.5, 1.0, 10.5, 150);

        // Calls the field directly, without using the item, so no cooldown or hand state is
        // involved.
        ChronosDilatationWatchItem.triggerTimeDilationField(level, user);

        // The corner mob lies inside a box around the user but outside the sphere, so it has no
        // slowdown at all.
        assertNull(corner.getEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertEffects(weak, 60, 3);
        assertEffects(strong, 40, 1);
    }

    @Test
    void watchWornAsCharmGivesCooldownReductionAndBlackHolePower() {
        MinecraftServer server = TestHost.newServer(4);
        ServerPlayer player = TestHost.player(server);

        // equip returns true once the watch is in its charm slot, and the attributes apply at once
        // with no tick.
        assertTrue(CurioBaseItem.equip(player, new ItemStack(ModCinematicItems.CHRONOS_DILATATION_WATCH.get())));
        // The watch adds 25 % Black Hole power. The cooldown check below expects 2400 / 1.1 =
        // 2181.8, which comes out as 2182, so cooldown reduction is 1.1 while the watch is worn.
        assertEquals(1.25, player.getAttributeValue(ModCinematicAttributes.BLACK_HOLE_SPELL_POWER), 1e-9);
        // 120 s = 2400 ticks / 1.1
        assertEquals(2182, ModCinematicSpells.EXPLOSION.get().getEffectiveCooldown(player));

        // Unequipping from CHARM_SLOT removes the bonus, and cooldown reduction returns to its
        // base 1.0.
        CurioBaseItem.unequip(player, ChronosDilatationWatchItem.CHARM_SLOT);
        assertEquals(1.0, player.getAttributeValue(AttributeRegistry.COOLDOWN_REDUCTION), 1e-9);
    }

    @Test
    void itemsAreInTheEquipmentTabInTheStartOrderOnly() {
        // Keeps only this mod's items, picked by registry namespace, so the order check ignores
        // every other mod's entries.
        List<ItemStack> equipment = StandInLoader.tabContents(CreativeTabRegistry.EQUIPMENT_TAB.getKey());
        List<Item> ours = equipment.stream().map(ItemStack::getItem)
                .filter(i -> BuiltInRegistries.ITEM.getKey(i).getNamespace().equals("zoltraak_cinematic")).toList();
        assertEquals(List.of(ModCinematicItems.FRIEREN_STAFF.get(), ModCinematicItems.CHRONOS_DILATATION_WATCH.get(),
                ModCinematicItems.GARGANTUA_SCROLL.get(), ModCinematicItems.QUAL_SPAWN_EGG.get()), ours);
        // The scroll listed in the tab must already hold the Gargantua spell rather than being a
        // blank scroll.
        ItemStack scroll = equipment.stream().filter(s -> s.getItem() == ModCinematicItems.GARGANTUA_SCROLL.get()).findFirst().orElseThrow();
        assertSame(ModCinematicSpells.GARGANTUA.get(), Scroll.getSpellData(scroll).getSpell());

        for (var id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
            var key = ResourceKey.create(Registries.CREATIVE_MODE_TAB, id);
            // ResourceKey.create returns interned keys, so comparing by identity picks out the
            // equipment tab, which is the one tab allowed to list the mod's items.
            if (key == CreativeTabRegistry.EQUIPMENT_TAB.getKey()) continue;
            assertTrue(StandInLoader.tabContents(key).stream()
                    .noneMatch(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getNamespace().equals("zoltraak_cinematic")), id.toString());
        }
    }
}
