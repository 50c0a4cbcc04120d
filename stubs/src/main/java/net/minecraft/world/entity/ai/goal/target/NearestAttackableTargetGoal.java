// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal (not the real class): only the members the mod and its parts call.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    protected final Mob mob;
    protected final Class<T> targetType;
    protected final boolean mustSee;
    private final Predicate<LivingEntity> selector;
    protected LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, mustSee, e -> true);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, Predicate<LivingEntity> selector) {
        this.mob = mob;
        this.targetType = targetType;
        this.mustSee = mustSee;
        this.selector = selector;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    protected double getFollowDistance() { return mob.getAttributeValue(Attributes.FOLLOW_RANGE); }

    protected boolean isValid(LivingEntity e) {
        if (e == mob || !e.isAlive() || mob.isAlliedTo(e) || !selector.test(e)) return false;
        if (e instanceof Player p && (p.isCreative() || p.isSpectator())) return false;
        if (mob.distanceToSqr(e) > getFollowDistance() * getFollowDistance()) return false;
        return !mustSee || mob.hasLineOfSight(e);
    }

    @Override
    public boolean canUse() {
        target = null;
        double best = Double.MAX_VALUE;
        for (T e : mob.level().getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(getFollowDistance()), this::isValid)) {
            double d = mob.distanceToSqr(e);
            if (d < best) {
                best = d;
                target = e;
            }
        }
        return target != null;
    }

    @Override
    public boolean canContinueToUse() {
        // This stub drops a target as soon as it leaves line of sight, whereas Minecraft keeps an
        // unseen target for a while.
        LivingEntity current = mob.getTarget();
        return current != null && isValid(current);
    }

    @Override
    public void start() { mob.setTarget(target); }

    @Override
    public void stop() {
        mob.setTarget(null);
        target = null;
    }
}
