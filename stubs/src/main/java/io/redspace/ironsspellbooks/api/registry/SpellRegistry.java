// Stand-in for the spell library's io.redspace.ironsspellbooks.api.registry.SpellRegistry (not the real class): the spell registry the mod registers into.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredRegister;

public class SpellRegistry {
    public static final ResourceKey<Registry<AbstractSpell>> SPELL_REGISTRY_KEY = ResourceKey.createRegistryKey(IronsSpellbooks.id("spells"));
    /**
     * An unknown id gives null in this stub, unlike the spell library, which returns its none
     * spell.
     */
    public static final MappedRegistry<AbstractSpell> REGISTRY = BuiltInRegistries.registry(SPELL_REGISTRY_KEY);
    public static final DeferredRegister<AbstractSpell> SPELLS = DeferredRegister.create(SPELL_REGISTRY_KEY, IronsSpellbooks.MODID);

    public static AbstractSpell getSpell(ResourceLocation id) {
        return REGISTRY.get(id);
    }

    public static AbstractSpell getSpell(String id) {
        return id == null || id.isEmpty() ? null : getSpell(ResourceLocation.parse(id));
    }
}
