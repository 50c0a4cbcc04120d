// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.HumanoidModel (not the real class): only the members the mod's mixin names.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

// host: the stand-in host applies no mixins and draws no player model; this only lets the mixin compile
public class HumanoidModel<T extends LivingEntity> {
    public final ModelPart rightArm = new ModelPart();
    public final ModelPart leftArm = new ModelPart();

    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {}
}
