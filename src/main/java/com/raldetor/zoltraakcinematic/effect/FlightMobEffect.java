/*
 * A MobEffect with no behaviour of its own, carrying only the category and colour it is built
 * with.
 */
package com.raldetor.zoltraakcinematic.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * The flight effect: while it lasts, FlightEvents lets its holder toggle flight.
 */
public class FlightMobEffect extends MobEffect {

    public FlightMobEffect(MobEffectCategory category, int color) {
        super(category, color);
    }
}
