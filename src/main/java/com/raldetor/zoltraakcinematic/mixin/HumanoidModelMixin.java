/*
 * Hooks the end of HumanoidModel.setupAnim on the client and hands the main and off arm to
 * GargantuaCasterPose, together with the head pitch and yaw the model was just posed with.
 */
package com.raldetor.zoltraakcinematic.mixin;

import com.raldetor.zoltraakcinematic.client.cinematic.GargantuaCasterPose;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Client: raises a Gargantua caster's arms once the humanoid model has posed them, aimed by the
 * head's pitch and yaw.
 */
@Mixin(HumanoidModel.class)
public abstract class HumanoidModelMixin<T extends LivingEntity> {
    /**
     * Shadowed fields are the model's own arm parts, so changes made through them reach the
     * rendered model.
     */
    @Shadow @Final public ModelPart rightArm;
    @Shadow @Final public ModelPart leftArm;

    /**
     * At TAIL the vanilla arm rotations are already set, so whatever GargantuaCasterPose.apply
     * writes replaces them for this frame.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void zoltraak_cinematic$gargantuaCasterPose(T entity, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        // Main hand first: a left-handed entity passes its left arm as the main arm and its right
        // arm as the off arm.
        boolean rightHanded = entity.getMainArm() == HumanoidArm.RIGHT;
        GargantuaCasterPose.apply(entity, rightHanded ? rightArm : leftArm, rightHanded ? leftArm : rightArm,
                headPitch, netHeadYaw);
    }
}
