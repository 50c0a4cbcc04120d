// Stand-in for the spell library's io.redspace.ironsspellbooks.damage.ISSDamageTypes (not the real class): the spell damage types, put in the host's damage type registry.
package io.redspace.ironsspellbooks.damage;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

/**
 * The types are registered in code in this stub, unlike the spell library, which defines them in
 * data packs.
 */
public class ISSDamageTypes {
    public static final ResourceKey<DamageType> MAGIC = register("magic");
    public static final ResourceKey<DamageType> FIRE_MAGIC = register("fire_magic");
    public static final ResourceKey<DamageType> ENDER_MAGIC = register("ender_magic");

    private static ResourceKey<DamageType> register(String name) {
        ResourceLocation id = IronsSpellbooks.id(name);
        BuiltInRegistries.registry(DamageTypes.REGISTRY).register(id, new DamageType(IronsSpellbooks.MODID + "." + name, 0f));
        return ResourceKey.create(DamageTypes.REGISTRY, id);
    }
}
