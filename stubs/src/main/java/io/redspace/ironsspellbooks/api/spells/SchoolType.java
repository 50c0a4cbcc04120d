// Stand-in for the spell library's io.redspace.ironsspellbooks.api.spells.SchoolType (not the real class): a school with its power and resist attributes and damage type.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.damage.ISSDamageTypes;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.ai.attributes.Attribute;

public class SchoolType {
    private final Holder<Attribute> powerAttribute;
    private final Holder<Attribute> resistanceAttribute;
    private final ResourceKey<DamageType> damageType;

    /**
     * The id and displayName are dropped in this stub, unlike the spell library's SchoolType,
     * which keeps them.
     */
    public SchoolType(ResourceLocation id, Component displayName, Holder<Attribute> powerAttribute,
                      Holder<Attribute> resistanceAttribute, ResourceKey<DamageType> damageType) {
        this.powerAttribute = powerAttribute;
        this.resistanceAttribute = resistanceAttribute;
        this.damageType = damageType;
    }

    // A school without its own resistance attribute; its spells deal plain spell-library magic damage.
    public SchoolType(ResourceLocation id, Component displayName, Holder<Attribute> powerAttribute) {
        this(id, displayName, powerAttribute, null, ISSDamageTypes.MAGIC);
    }
    public Holder<Attribute> getPowerAttribute() { return powerAttribute; }
    public Holder<Attribute> getResistanceAttribute() { return resistanceAttribute; }
    public ResourceKey<DamageType> getDamageType() { return damageType; }
}
