/*
 * A test monster type with the id test_mob and a 0.6 by 1.95 hitbox. Its default attributes are
 * the usual monster set plus the fire magic resistance attribute from the spellbook API. The
 * constructor turns its AI off. spawn sets the max health, fills health up to it, places the mob
 * and adds it to the level.
 */
package com.raldetor.zoltraakcinematic;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * A plain monster for the tests: stands where it is put, with the max health it is given, and a
 * fire magic resistance that a test may raise.
 */
public class TestMob extends Monster {

    public static final EntityType<TestMob> TYPE =
            EntityType.Builder.<TestMob>of(TestMob::new, MobCategory.MONSTER).sized(0.6f, 1.95f).build("test_mob");

    static {
        // Runs during class initialisation, right after TYPE is built, so the attribute map is in
        // place before any mob is constructed.
        DefaultAttributes.put(TYPE, Monster.createMonsterAttributes().add(AttributeRegistry.FIRE_MAGIC_RESIST).build());
    }

    public TestMob(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // With no AI, the mob neither moves nor attacks, so tests can rely on where it was placed.
        setNoAi(true);
    }

    /** Spawns a mob standing at (x, y, z) with full health of maxHealth. */
    public static TestMob spawn(ServerLevel level, double x, double y, double z, double maxHealth) {
        TestMob mob = new TestMob(TYPE, level);
        // The max health must change before setHealth, because LivingEntity clamps health to the
        // current max. With maxHealth 100, the order here gives 100 health. The reverse order
        // would clamp to the old cap.
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(maxHealth);
        mob.setHealth(mob.getMaxHealth());
        // Yaw and pitch are zero, so the mob faces +Z.
        mob.moveTo(x, y, z, 0f, 0f);
        level.addFreshEntity(mob);
        return mob;
    }
}
