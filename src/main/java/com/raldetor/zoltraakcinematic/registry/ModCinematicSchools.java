/*
 * Registers the ordinary-magic school with the spell library's school registry, binding a resource
 * id, a translated name and the spell-power attribute.
 */
package com.raldetor.zoltraakcinematic.registry;

import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.SchoolType;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The ordinary-magic school (Zoltraak), powered by ZOLTRAAK_SPELL_POWER.
 */
public class ModCinematicSchools {

    /**
     * The school's id as a constant, so code can refer to the school without the registry holder.
     */
    public static final ResourceLocation ORDINARY_MAGIC_RESOURCE =
            ResourceLocation.fromNamespaceAndPath("zoltraak_cinematic", "ordinary_magic");

    public static final DeferredRegister<SchoolType> SCHOOLS =
            DeferredRegister.create(SchoolRegistry.SCHOOL_REGISTRY_KEY, "zoltraak_cinematic");

    /**
     * Casting power in this school is read from ZOLTRAAK_SPELL_POWER.
     */
    public static final DeferredHolder<SchoolType, SchoolType> ORDINARY_MAGIC =
            SCHOOLS.register("ordinary_magic", () -> new SchoolType(
                    ORDINARY_MAGIC_RESOURCE,
                    Component.translatable("school.zoltraak_cinematic.ordinary_magic"),
                    ModCinematicAttributes.ZOLTRAAK_SPELL_POWER));

    public static void register(IEventBus modBus) {
        SCHOOLS.register(modBus);
    }
}
