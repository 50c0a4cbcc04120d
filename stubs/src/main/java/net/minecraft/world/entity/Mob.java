// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.Mob (not the real class): only the members the mod and its parts call.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.level.Level;

/**
 * createMobAttributes adds only follow range, where Minecraft also adds attack knockback, and
 * serverAiStep ticks just the two goal selectors on each call, where Minecraft also ticks sensing,
 * navigation and controls.
 */
public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    private LivingEntity target;
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        if (level != null && !level.isClientSide) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    protected void registerGoals() {}

    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }

    @Override
    protected void serverAiStep() {
        if (noAi) return;
        targetSelector.tick();
        goalSelector.tick();
    }

    // turns toward the entity's eyes by at most the given steps (degrees)
    public void lookAt(Entity entity, float maxYRotStep, float maxXRotStep) {
        double dx = entity.getX() - getX();
        double dz = entity.getZ() - getZ();
        double dy = entity.getEyeY() - getEyeY();
        double flat = Math.sqrt(dx * dx + dz * dz);
        float wantY = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0f;
        float wantX = (float) -Math.toDegrees(Math.atan2(dy, flat));
        setYRot(getYRot() + Mth.clamp(Mth.wrapDegrees(wantY - getYRot()), -maxYRotStep, maxYRotStep));
        setXRot(getXRot() + Mth.clamp(Mth.wrapDegrees(wantX - getXRot()), -maxXRotStep, maxXRotStep));
    }
}
