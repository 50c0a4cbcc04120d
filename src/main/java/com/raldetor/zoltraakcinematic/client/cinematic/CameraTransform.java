package com.raldetor.zoltraakcinematic.client.cinematic;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Full pose for a single camera evaluation tick.
 * <p>
 * Rotation is given as {@code yawDeg} / {@code pitchDeg} in degrees, with
 * {@code yaw = atan2(-dx, dz)} and {@code pitch = -atan2(dy, horizontal distance)}
 * (clamped to ±89.9).
 */
public record CameraTransform(
		Vec3 position,
		Vec3 focalPoint,
		float yawDeg,
		float pitchDeg,
		float fovDeg,
		float rollDeg) {
	/** Distance along the look direction at which the focal point is placed. */
	private static final double FOCAL_DISTANCE = 16.0;

	public static CameraTransform aimAt(Vec3 position, Vec3 focalPoint, float fovDeg, float rollDeg) {
		Vec3 delta = focalPoint.subtract(position);
		double horiz = Math.hypot(delta.x, delta.z);
		// Yaw is 0 when the focal point is straight above or below.
		float yaw = horiz > 1.0E-6 || Math.abs(delta.x) > 1.0E-6 || Math.abs(delta.z) > 1.0E-6
				? (float) Math.toDegrees(Math.atan2(-delta.x, delta.z))
				: 0.0f;
		// horiz is floored at 1e-5 to keep atan2 defined. A target above gives negative pitch:
		// delta (0,1,1) gives −45.
		float pitch = (float) Mth.clamp(-Math.toDegrees(Math.atan2(delta.y, Math.max(horiz, 1.0E-5))), -89.9, 89.9);
		return new CameraTransform(position, focalPoint, Mth.wrapDegrees(yaw), pitch, fovDeg, rollDeg);
	}

	public static CameraTransform fromAngles(Vec3 position, float yawDeg, float pitchDeg, float fovDeg, float rollDeg) {
		double yawRad = Math.toRadians(yawDeg);
		double pitchRad = Math.toRadians(pitchDeg);
		// Inverse of aimAt: yaw 0 and pitch 0 give forward (0,0,1).
		Vec3 forward = new Vec3(
				-Math.sin(yawRad) * Math.cos(pitchRad),
				-Math.sin(pitchRad),
				Math.cos(yawRad) * Math.cos(pitchRad));
		Vec3 focal = position.add(forward.scale(FOCAL_DISTANCE));
		return new CameraTransform(position, focal, yawDeg, pitchDeg, fovDeg, rollDeg);
	}

	public CameraTransform withPosition(Vec3 newPosition) {
		// Orientation is kept when the move is negligible or the camera is within 0.2 blocks of
		// the focal point (0.04 = 0.2²), where re-aiming would swing wildly.
		if (newPosition.distanceToSqr(position) <= 1.0E-5 || newPosition.distanceToSqr(focalPoint) <= 0.04) {
			return new CameraTransform(newPosition, focalPoint, yawDeg, pitchDeg, fovDeg, rollDeg);
		}
		return aimAt(newPosition, focalPoint, fovDeg, rollDeg);
	}

	public CameraTransform blendTo(CameraTransform to, float alpha) {
		float a = Mth.clamp(alpha, 0.0f, 1.0f);
		return new CameraTransform(
				position.lerp(to.position, a),
				focalPoint.lerp(to.focalPoint, a),
				Mth.rotLerp(a, yawDeg, to.yawDeg),
				Mth.rotLerp(a, pitchDeg, to.pitchDeg),
				Mth.lerp(a, fovDeg, to.fovDeg),
				Mth.lerp(a, rollDeg, to.rollDeg));
	}
}
