// Stand-in for the spell library's io.redspace.ironsspellbooks.damage.SpellDamageSource (not the real class): damage dealt by a spell, of its school's damage type.
package io.redspace.ironsspellbooks.damage;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;

public class SpellDamageSource extends DamageSource {
    private final AbstractSpell spell;

    public SpellDamageSource(Entity directEntity, Entity causingEntity, AbstractSpell spell) {
        super(typeOf(spell.getSchoolType()), directEntity, causingEntity);
        this.spell = spell;
    }

    public SchoolType schoolType() { return spell.getSchoolType(); }

    private static net.minecraft.core.Holder<DamageType> typeOf(SchoolType school) {
        MappedRegistry<DamageType> registry = BuiltInRegistries.registry(DamageTypes.REGISTRY);
        DamageType type = registry.get((school == null ? ISSDamageTypes.MAGIC : school.getDamageType()).location());
        return registry.wrapAsHolder(type);
    }
}
