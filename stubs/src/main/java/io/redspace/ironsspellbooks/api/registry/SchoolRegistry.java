// Stand-in for the spell library's io.redspace.ironsspellbooks.api.registry.SchoolRegistry (not the real class): the school registry and the fire and ender schools.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredRegister;

public class SchoolRegistry {
    public static final ResourceKey<Registry<SchoolType>> SCHOOL_REGISTRY_KEY = ResourceKey.createRegistryKey(IronsSpellbooks.id("schools"));
    public static final MappedRegistry<SchoolType> REGISTRY = BuiltInRegistries.registry(SCHOOL_REGISTRY_KEY);
    public static final DeferredRegister<SchoolType> SCHOOLS = DeferredRegister.create(SCHOOL_REGISTRY_KEY, IronsSpellbooks.MODID);

    public static final ResourceLocation FIRE_RESOURCE = IronsSpellbooks.id("fire");

    public static final ResourceLocation ENDER_RESOURCE = IronsSpellbooks.id("ender");

    public static SchoolType getSchool(ResourceLocation id) {
        return REGISTRY.get(id);
    }
}
