/*
 * Builds the explosion damage source dealt by the Gargantua final blast, with the direct entity as
 * its cause and the attacker credited.
 */
package com.raldetor.zoltraakcinematic.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

/**
 * Damage source of the Explosion blast.
 */
public final class ExplosionDamage {

    private ExplosionDamage() {
    }

    public static DamageSource source(ServerLevel level, Entity direct, Entity attacker) {
        return level.damageSources().explosion(direct, attacker);
    }
}
