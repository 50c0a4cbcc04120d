/*
 * Declares the mod's MobEffect deferred register and its flight effect. Neither is registered
 * until register(modBus) attaches the register to the mod event bus at startup.
 */
package com.raldetor.zoltraakcinematic.registry;

import com.raldetor.zoltraakcinematic.effect.FlightMobEffect;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers Zoltraak Cinematic's custom MobEffects with NeoForge's deferred register.
 */
public class ModCinematicMobEffects {

    public static final DeferredRegister<MobEffect> MOB_EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "zoltraak_cinematic");

    /** Flight MobEffect. */
    public static final DeferredHolder<MobEffect, FlightMobEffect> FLIGHT =
            MOB_EFFECTS.register("flight", () -> new FlightMobEffect(MobEffectCategory.BENEFICIAL, 0x38D6F5));

    /**
     * Call this once with the mod event bus, before the registry events fire.
     */
    public static void register(IEventBus modBus) {
        MOB_EFFECTS.register(modBus);
    }
}
