package com.raldetor.zoltraakcinematic;

import com.raldetor.zoltraakcinematic.platform.Services;

import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.damage.DamageSources;
import io.redspace.ironsspellbooks.damage.SpellDamageSource;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Applies Zoltraak damage through Iron's Spells 'n Spellbooks and tracks, per
 * thread, whether barrier cancellation should be bypassed.
 */
public final class ZoltraakDamage {
    /**
     * The initial FALSE means get() never returns null, so unboxing in isBypassingBarriers cannot
     * throw.
     */
    private static final ThreadLocal<Boolean> BYPASS_BARRIER =
            ThreadLocal.withInitial(() -> Boolean.FALSE);

    private ZoltraakDamage() {}

    /**
     * Runs {@code action} with the barrier bypass flag set for this thread,
     * then restores the previous value, even if the action throws.
     */
    public static void runBypassingBarriers(Runnable action) {
        // Restoring the saved value rather than FALSE lets calls nest: an inner call's finally
        // leaves the flag TRUE for the rest of the outer action.
        boolean previous = BYPASS_BARRIER.get();
        BYPASS_BARRIER.set(Boolean.TRUE);
        try {
            action.run();
        } finally {
            BYPASS_BARRIER.set(previous);
        }
    }

    /** Whether the current thread is inside {@link #runBypassingBarriers}. */
    public static boolean isBypassingBarriers() {
        return BYPASS_BARRIER.get();
    }

    /**
     * Returns the entity itself if it is a {@link LivingEntity}; otherwise the
     * living parent of a multipart part, resolved through the platform helper,
     * or {@code null} if there is none.
     */
    public static LivingEntity resolveLivingTarget(Entity entity) {
        if (entity instanceof net.minecraft.world.entity.LivingEntity living) {
            return living;
        }
        // A null entity already fails the instanceof test above; this check only keeps null out of
        // the platform lookup.
        if (entity == null) {
            return null;
        }
        Entity parent = Services.PLATFORM.getPartParent(entity);
        return (parent instanceof net.minecraft.world.entity.LivingEntity p) ? p : null;
    }

    /**
     * Applies damage to a {@link LivingEntity} without a spell school.
     */
    public static boolean apply(LivingEntity target, float amount, DamageSource source,
                                boolean resetInvulnerableTime) {
        return apply(target, amount, source, null, resetInvulnerableTime);
    }

    /**
     * Applies damage to a {@link LivingEntity}. For sources that are not a
     * {@link SpellDamageSource}, the amount is scaled by the target's
     * resistance to {@code school} when one is given. Optionally clears the
     * target's invulnerability time before the hit.
     *
     * @return whether the damage was applied
     */
    public static boolean apply(LivingEntity target, float amount, DamageSource contextSource,
                                SchoolType school, boolean resetInvulnerableTime) {
        if (amount <= 0.0F || target == null || target.isDeadOrDying()) return false;

        if (!(contextSource instanceof SpellDamageSource) && school != null) {
            // Non-spell sources don't get Iron's resistance applied, so scale here.
            float resist = DamageSources.getResist(target, school);
            // Negative resistance is clamped to zero, so the hit is dropped, not turned into
            // healing. For example, resist 0.75 turns 8 damage into 6.
            amount *= Math.max(0f, resist);
            if (amount <= 0f) return false;
        }
        if (resetInvulnerableTime) {
            // This runs after the resistance check, so a fully resisted hit returns false and
            // leaves the target's invulnerability timer untouched.
            target.invulnerableTime = 0;
        }
        return DamageSources.applyDamage(target, amount, contextSource);
    }
}
