// Stand-in for the spell library's io.redspace.ironsspellbooks.damage.DamageSources (not the real class): spell damage, resistance and friendly fire.
package io.redspace.ironsspellbooks.damage;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.api.util.Utils;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;

public class DamageSources {
    // Hurts a living target (others take no damage); a spell's damage is scaled by the target's resistance to its school.
    public static boolean applyDamage(Entity target, float baseAmount, DamageSource damageSource) {
        if (!(target instanceof LivingEntity living)) return false;
        float amount = baseAmount;
        if (damageSource instanceof SpellDamageSource spellSource) amount *= getResist(living, spellSource.schoolType());
        return amount > 0 && living.hurt(damageSource, amount);
    }

    // Damage multiplier: 2 - (spell resist + school resist - 1), so both at 1.0 give 1.0 and +25% resist gives 0.75.
    public static float getResist(LivingEntity entity, SchoolType school) {
        double resist = Utils.attributeValue(entity, AttributeRegistry.SPELL_RESIST);
        if (school != null && school.getResistanceAttribute() != null) {
            resist += Utils.attributeValue(entity, school.getResistanceAttribute()) - 1.0;
        }
        return (float) Math.max(0.0, 2.0 - resist);
    }

    // True when the two are allied, one owns the other, or both have the same owner.
    public static boolean isFriendlyFireBetween(Entity attacker, Entity target) {
        if (attacker == null || target == null) return false;
        if (attacker.isAlliedTo(target) || target.isAlliedTo(attacker)) return true;
        Entity attackerOwner = attacker instanceof OwnableEntity o ? o.getOwner() : null;
        Entity targetOwner = target instanceof OwnableEntity o ? o.getOwner() : null;
        return attackerOwner == target || targetOwner == attacker || (attackerOwner != null && attackerOwner == targetOwner);
    }
}
