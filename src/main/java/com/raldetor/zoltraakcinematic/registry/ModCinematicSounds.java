/*
 * Registers this mod's sound events; each one's id is built from its name.
 */
package com.raldetor.zoltraakcinematic.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModCinematicSounds {

    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "zoltraak_cinematic");

    /**
     * Resolved only after register has run; the sound files are looked up by these names.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> SINGULARITY_EXPLODE = register("singularity_explode");
    public static final DeferredHolder<SoundEvent, SoundEvent> TINNITUS = register("tinnitus");

    /**
     * Creates a variable-range event, so how far it carries depends on the volume it is played at.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("zoltraak_cinematic", name)));
    }

    public static void register(IEventBus modBus) {
        SOUNDS.register(modBus);
    }
}
