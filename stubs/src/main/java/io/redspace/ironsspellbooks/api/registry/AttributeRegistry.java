// Stand-in for the spell library's io.redspace.ironsspellbooks.api.registry.AttributeRegistry (not the real class): only the attributes the mod and the cast path use.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class AttributeRegistry {
    public static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(Registries.ATTRIBUTE, IronsSpellbooks.MODID);

    public static final DeferredHolder<Attribute, Attribute> MAX_MANA = register("max_mana", 100.0, 0.0, 1_000_000.0);
    public static final DeferredHolder<Attribute, Attribute> MANA_REGEN = percent("mana_regen");
    public static final DeferredHolder<Attribute, Attribute> SPELL_POWER = percent("spell_power");
    public static final DeferredHolder<Attribute, Attribute> COOLDOWN_REDUCTION = percent("cooldown_reduction");
    public static final DeferredHolder<Attribute, Attribute> CAST_TIME_REDUCTION = percent("cast_time_reduction");
    public static final DeferredHolder<Attribute, Attribute> SPELL_RESIST = percent("spell_resist");
    public static final DeferredHolder<Attribute, Attribute> FIRE_SPELL_POWER = percent("fire_spell_power");
    public static final DeferredHolder<Attribute, Attribute> FIRE_MAGIC_RESIST = percent("fire_magic_resist");
    public static final DeferredHolder<Attribute, Attribute> ENDER_SPELL_POWER = percent("ender_spell_power");
    public static final DeferredHolder<Attribute, Attribute> ENDER_MAGIC_RESIST = percent("ender_magic_resist");

    private static DeferredHolder<Attribute, Attribute> percent(String name) {
        return register(name, 1.0, 0.0, 10.0);
    }

    private static DeferredHolder<Attribute, Attribute> register(String name, double base, double min, double max) {
        return ATTRIBUTES.register(name, () -> new RangedAttribute("attribute.irons_spellbooks." + name, base, min, max));
    }
}
