/*
 * Registers this mod's spells on the spell library's registry.
 */
package com.raldetor.zoltraakcinematic.registry;

import com.raldetor.zoltraakcinematic.spell.CorruptedZoltraakSpell;
import com.raldetor.zoltraakcinematic.spell.ExplosionSpell;
import com.raldetor.zoltraakcinematic.spell.GargantuaSpell;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's spells, on the spell library's spell registry.
 */
public class ModCinematicSpells {

    /**
     * Entries exist only after register hands this register to the mod bus.
     */
    public static final DeferredRegister<AbstractSpell> SPELLS =
            DeferredRegister.create(SpellRegistry.SPELL_REGISTRY_KEY, "zoltraak_cinematic");

    public static final DeferredHolder<AbstractSpell, ExplosionSpell> EXPLOSION =
            SPELLS.register("explosion", ExplosionSpell::new);
    public static final DeferredHolder<AbstractSpell, CorruptedZoltraakSpell> CORRUPTED_ZOLTRAAK =
            SPELLS.register("corrupted_zoltraak", CorruptedZoltraakSpell::new);
    public static final DeferredHolder<AbstractSpell, GargantuaSpell> GARGANTUA =
            SPELLS.register("gargantua", GargantuaSpell::new);

    /**
     * Call once during mod setup with the mod event bus.
     */
    public static void register(IEventBus modBus) {
        SPELLS.register(modBus);
    }
}
