// Stand-in for the spell library's io.redspace.ironsspellbooks.api.registry.SchoolRegistry (not the real class): the school registry and the fire and ender schools.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.damage.ISSDamageTypes;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class SchoolRegistry {
    public static final ResourceKey<Registry<SchoolType>> SCHOOL_REGISTRY_KEY = ResourceKey.createRegistryKey(IronsSpellbooks.id("schools"));
    public static final MappedRegistry<SchoolType> REGISTRY = BuiltInRegistries.registry(SCHOOL_REGISTRY_KEY);
    public static final DeferredRegister<SchoolType> SCHOOLS = DeferredRegister.create(SCHOOL_REGISTRY_KEY, IronsSpellbooks.MODID);

    public static final ResourceLocation FIRE_RESOURCE = IronsSpellbooks.id("fire");
    public static final DeferredHolder<SchoolType, SchoolType> FIRE = SCHOOLS.register("fire", () -> new SchoolType(
            FIRE_RESOURCE, Component.translatable("school.irons_spellbooks.fire"),
            AttributeRegistry.FIRE_SPELL_POWER, AttributeRegistry.FIRE_MAGIC_RESIST, ISSDamageTypes.FIRE_MAGIC));

    public static final ResourceLocation ENDER_RESOURCE = IronsSpellbooks.id("ender");
    public static final DeferredHolder<SchoolType, SchoolType> ENDER = SCHOOLS.register("ender", () -> new SchoolType(
            ENDER_RESOURCE, Component.translatable("school.irons_spellbooks.ender"),
            AttributeRegistry.ENDER_SPELL_POWER, AttributeRegistry.ENDER_MAGIC_RESIST, ISSDamageTypes.ENDER_MAGIC));

    public static SchoolType getSchool(ResourceLocation id) {
        return REGISTRY.get(id);
    }
}
