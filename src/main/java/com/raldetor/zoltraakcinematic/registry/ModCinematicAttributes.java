/*
 * Registers two spell-power attributes for this mod and adds them to players, so modifiers from
 * gear have an attribute to act on.
 */
package com.raldetor.zoltraakcinematic.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Spell power multipliers of this mod. Both are percent attributes on a base of 1.0, so an
 * ADD_MULTIPLIED_BASE modifier of 0.20 gives 1.2.
 */
public class ModCinematicAttributes {

    /**
     * The entries are created only after register hands this register to the mod bus.
     */
    public static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(Registries.ATTRIBUTE, "zoltraak_cinematic");

    /** Power of the ordinary-magic school (Zoltraak). */
    public static final DeferredHolder<Attribute, Attribute> ZOLTRAAK_SPELL_POWER =
            ATTRIBUTES.register("zoltraak_spell_power", () -> new RangedAttribute(
                    "attribute.zoltraak_cinematic.zoltraak_spell_power", 1.0, 0.0, 10.0));

    /** Multiplies the power of Gargantua, the black-hole spell. */
    public static final DeferredHolder<Attribute, Attribute> BLACK_HOLE_SPELL_POWER =
            ATTRIBUTES.register("black_hole_spell_power", () -> new RangedAttribute(
                    "attribute.zoltraak_cinematic.black_hole_spell_power", 1.0, 0.0, 10.0));

    /**
     * Adds the attribute entries and the attribute-modification listener to the mod bus.
     */
    public static void register(IEventBus modBus) {
        ATTRIBUTES.register(modBus);
        modBus.addListener(ModCinematicAttributes::addToPlayers);
    }

    // Players carry both attributes so staff and watch modifiers have something to apply to.
    private static void addToPlayers(EntityAttributeModificationEvent event) {
        event.add(EntityType.PLAYER, ZOLTRAAK_SPELL_POWER);
        event.add(EntityType.PLAYER, BLACK_HOLE_SPELL_POWER);
    }
}
