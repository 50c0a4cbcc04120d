package com.raldetor.zoltraakcinematic.client.cinematic;

import com.raldetor.zoltraakcinematic.entity.GargantuaEntity;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Gargantua camera tracks. */
public final class GargantuaCutscenes {
    private GargantuaCutscenes() {}

    public static void playIncantation(LivingEntity caster, int chargeUpTicks) {
        // The look target is fixed once, 64 blocks along the caster's view at submit time. The
        // frame's target ignores partial ticks and later movement.
        Vec3 lookTarget = caster.getEyePosition().add(caster.getViewVector(1f).scale(64.0));
        CameraTrack track = incantationTrack(
                CameraRigFrame.tracking(caster, pt -> lookTarget),
                chargeUpTicks
        );
        CinematicRigController.submit(track);
    }

    public static void playSingularity(LivingEntity caster, GargantuaEntity gargantua) {
        CameraTrack track = singularityTrack(
                CameraRigFrame.tracking(caster, gargantua::centre),
                gargantua
        );
        CinematicRigController.submit(track);
    }

    public static CameraTrack incantationTrack(CameraRigFrame frame, int chargeUpTicks) {
        return CameraTrack.builder(frame, 10)
                .fadeEnvelope(2, 10)
                .addCutPhase(Math.max(1, chargeUpTicks), (rig, pt, pull) -> {
                    Vec3 eye = rig.eye(pt);
                    Vec3 forward = rig.flatForward(pt);
                    Vec3 right = rig.flatRight(pt);
                    // Over the phase, back goes from 2.4 to 5.2, height from 0.45 to 0.95 and
                    // shoulder from 1.25 to 1.65.
                    double back = Mth.lerp(pull, 2.4, 5.2);
                    double height = Mth.lerp(pull, 0.45, 0.95);
                    double shoulder = Mth.lerp(pull, 1.25, 1.65);
                    // From the eye: back along the flat forward, along the flat right by shoulder,
                    // and up by height.
                    Vec3 pos = eye
                            .subtract(forward.scale(back))
                            .add(right.scale(shoulder))
                            .add(0.0, height, 0.0);
                    Vec3 look = eye.add(forward.scale(64.0)).add(0.0, 1.2, 0.0);
                    float fov = Mth.lerp(pull, 70f, 58f);
                    // Roll tilts from 0 to -2 degrees as the FOV narrows from 70 to 58.
                    float roll = Mth.lerp(pull, 0f, -2f);
                    return CameraTransform.aimAt(pos, look, fov, roll);
                })
                .build();
    }

    public static CameraTrack singularityTrack(CameraRigFrame frame, GargantuaEntity gargantua) {
        // Four phases around the singularity: a wide shot that pulls back and rises, an orbit of
        // 0.8 of a turn, a pull-out that climbs from where the orbit ended, and a return toward
        // the caster's eye.
        return CameraTrack.builder(frame, 20)
                .fadeEnvelope(2, 10)
                // Phase 1: wide shot that pulls back and rises.
                .addCutPhase(60, (rig, pt, t) -> {
                    Vec3 c     = gargantua.centre(pt);
                    // Same starting angle as the orbit in phase 2. The phase ends at radius 105
                    // and height 22, which are the orbit's base values.
                    double angle  = 0.549;
                    double radius = Mth.lerp(t, 75.0, 105.0);  // ease into orbital range
                    double height = Mth.lerp(t, 10.0,  22.0);
                    Vec3 eye = c.add(
                            Math.cos(angle) * radius,
                            height,
                            Math.sin(angle) * radius
                    );
                    // Roll peaks in the middle of the phase.
                    float roll = (float)(Math.sin(t * Math.PI)) * -3.5f;
                    float fov  = Mth.lerp(t, 74f, 65f);
                    return CameraTransform.aimAt(eye, c, fov, roll);
                })
                // Phase 2: orbit with a wobbling radius and height.
                .addBlendedPhase(120, 12, (rig, pt, t) -> {
                    Vec3 c     = gargantua.centre(pt);
                    // 5.026548245743669 is 0.8 × 2π, so the orbit ends at angle 5.575548245743669.
                    double angle  = 0.549 + t * 5.026548245743669;
                    // Radius wobbles ±8 around 105, and height wobbles ±6 around 22.
                    double radius = 105.0 + Math.sin(angle * 2.0) * 8.0;
                    double height = 22.0 + Math.cos(angle * 2.5) * 6.0;
                    Vec3 eye = c.add(
                            Math.cos(angle) * radius,
                            height,
                            Math.sin(angle) * radius
                    );
                    // Roll follows the orbit angle.
                    float roll = (float)(Math.sin(angle * 2.0)) * 1.6f;
                    return CameraTransform.aimAt(eye, c, 65f, roll);
                })
                // Phase 3: pull out and climb, starting at the angle where the orbit ended.
                .addBlendedPhase(60, 8, (rig, pt, t) -> {
                    Vec3 c      = gargantua.centre(pt);
                    // Starts at phase 2's end angle with the base radius 105 and height 22,
                    // leaving out phase 2's wobble. It sweeps a further 0.35 radians to
                    // 5.925548245743669.
                    double angle   = 5.575548245743669 + t * 0.35;
                    double radius  = Mth.lerp(t, 105.0, 130.0);
                    double height  = Mth.lerp(t, 22.0,  36.0);
                    Vec3 eye = c.add(
                            Math.cos(angle) * radius,
                            height,
                            Math.sin(angle) * radius
                    );
                    float fov  = Mth.lerp(t, 65f, 72f);
                    float roll = Mth.lerp(t, 1.2f, -1f);
                    return CameraTransform.aimAt(eye, c, fov, roll);
                })
                // Phase 4: move from the last orbit point toward the caster's eye.
                .addBlendedPhase(40, 10, (rig, pt, pull) -> {
                    Vec3 c     = gargantua.centre(pt);
                    double angle  = 5.925548245743669;
                    // This is exactly where phase 3 ends: angle 5.925548245743669, radius 130 and
                    // height 36.
                    Vec3 peak  = c.add(Math.cos(angle) * 130.0, 36.0, Math.sin(angle) * 130.0);
                    // Covers only three quarters of the way toward the caster's eye at pull 1.
                    Vec3 eye   = peak.lerp(rig.eye(pt), pull * 0.75);
                    return CameraTransform.aimAt(eye, c, Mth.lerp(pull, 72f, 70f), 0f);
                })
                .build();
    }
}
