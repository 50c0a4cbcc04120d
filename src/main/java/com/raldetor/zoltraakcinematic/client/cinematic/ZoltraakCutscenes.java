/*
 * Builds the Great Zoltraak camera track and submits it to the rig controller. The frame takes eye
 * and feet from the caster, falling back to the beam position when there is no caster, with the
 * eye 1.62 above it. Forward comes from the beam's horizontal direction and the target is the beam
 * end. The track has four phases of lengths 20, 28, 37 and 20: two hard cuts near the caster, then
 * a blended orbit around the beam end, then a blended return toward the caster's eye.
 */
package com.raldetor.zoltraakcinematic.client.cinematic;

import com.raldetor.zoltraakcinematic.entity.ZoltraakCinematicBeamEntity;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Zoltraak camera track catalogue. */
public final class ZoltraakCutscenes {
    private ZoltraakCutscenes() {}

    public static void playGreatZoltraak(LivingEntity caster, ZoltraakCinematicBeamEntity beam) {
        // The lambdas are evaluated on each call, so the frame follows the caster and beam as they
        // move.
        CameraRigFrame frame = CameraRigFrame.custom(
                pt -> caster != null ? caster.getEyePosition(pt) : beam.position().add(0, 1.62, 0),
                pt -> caster != null ? caster.getPosition(pt) : beam.position(),
                _pt -> {
                    // The beam direction is sampled at 1f whatever partial tick is passed.
                    Vec3 direction = beam.visualDirection(1f);
                    Vec3 flat = new Vec3(direction.x, 0, direction.z);
                    // For a near-vertical beam the flat vector is too short to normalize usefully.
                    // Example: (0.005, 1, 0.005) has lengthSqr 5e-5, so +Z is used instead.
                    if (flat.lengthSqr() < 1.0E-4) flat = new Vec3(0, 0, 1);
                    return flat.normalize();
                },
                _pt -> beam.end()
        );
        CinematicRigController.submit(greatZoltraakTrack(frame));
    }

    public static CameraTrack greatZoltraakTrack(CameraRigFrame frame) {
        return CameraTrack.builder(frame, 15)
                .fadeEnvelope(2, 10)
                .addCutPhase(20, (rig, pt, t) -> {
                    // Shot from beside the caster's eye, aimed just above the beam end.
                    Vec3 eye = rig.eye(pt);
                    // The first and third offsets ease from -1.8 to -1.3 and from 1.1 to 0.85 over
                    // the phase; the middle offset stays 0.35.
                    Vec3 pos = rig.offsetLocal(eye, pt,
                            Mth.lerp(t, -1.8, -1.3),
                            0.35,
                            Mth.lerp(t, 1.1, 0.85));
                    Vec3 look = rig.target(pt).add(0, 1.2, 0);
                    float fov = Mth.lerp(t, 70f, 56f);
                    float roll = Mth.lerp(t, 0f, -1.5f);
                    return CameraTransform.aimAt(pos, look, fov, roll);
                })
                .addCutPhase(28, (rig, pt, t) -> {
                    Vec3 feet = rig.feet(pt);
                    // A fixed low offset from the feet rather than the eye.
                    Vec3 pos = rig.offsetLocal(feet, pt, -2.2, -0.4, -1.2);
                    Vec3 look = rig.target(pt).subtract(feet);
                    // If feet and beam end nearly coincide, the direction falls back to flat
                    // forward. Scaling by 48 puts the aim point 48 blocks out along that line.
                    look = look.lengthSqr() > 0.001 ? look.normalize() : rig.flatForward(pt);
                    look = look.scale(48.0);
                    return CameraTransform.aimAt(pos, feet.add(look),
                            Mth.lerp(t, 82f, 76f), Mth.lerp(t, 2f, 0.5f));
                })
                .addBlendedPhase(37, 8, (rig, pt, t) -> {
                    // Orbit of the beam end: radius widens (56→72) and height climbs (18→28).
                    Vec3 center = rig.target(pt);
                    // Starts at 0.35 rad and sweeps 0.95 rad, a little over an eighth of a turn.
                    double angle  = 0.35 + t * 0.95;
                    double radius = Mth.lerp(t, 56.0, 72.0);
                    double height = Mth.lerp(t, 18.0, 28.0);
                    Vec3 pos = center.add(
                            Math.cos(angle) * radius, height,
                            Math.sin(angle) * radius);
                    // Aims 4.5 above the beam end rather than at it.
                    Vec3 look = center.add(0, 4.5, 0);
                    float roll = -0.8f;
                    return CameraTransform.aimAt(pos, look, 68f, roll);
                })
                .addBlendedPhase(20, 10, (rig, pt, t) -> {
                    // Return to a position near the caster's eye.
                    Vec3 eye = rig.eye(pt);
                    // The height offset drops from 2.5 to 0.6 while the other offsets stay fixed.
                    Vec3 pos = rig.offsetLocal(eye, pt, -4.5, Mth.lerp(t, 2.5, 0.6), 0);
                    return CameraTransform.aimAt(pos, rig.target(pt),
                            Mth.lerp(t, 68f, 70f), 0f);
                })
                .build();
    }
}
