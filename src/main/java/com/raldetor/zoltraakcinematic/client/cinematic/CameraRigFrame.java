package com.raldetor.zoltraakcinematic.client.cinematic;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Resolved samplers for a rig mode (tracking or custom): eye, feet, forward and target.
 */
public final class CameraRigFrame {
	@FunctionalInterface
	public interface PointSampler {
		Vec3 sample(float partialTick);
	}

	private static final Vec3 WORLD_UP = new Vec3(0.0, 1.0, 0.0);

	private final PointSampler eyeSampler;
	private final PointSampler feetSampler;
	private final PointSampler forwardSampler;
	private final PointSampler targetSampler;

	private CameraRigFrame(
			PointSampler eyeSampler,
			PointSampler feetSampler,
			PointSampler forwardSampler,
			PointSampler targetSampler) {
		this.eyeSampler = eyeSampler;
		this.feetSampler = feetSampler;
		this.forwardSampler = forwardSampler;
		this.targetSampler = targetSampler;
	}

	/**
	 * Tracking-shot rig: eye, feet and forward follow the anchor entity (or the fallback
	 * sampler when there is none); the target is the fallback sampler.
	 */
	public static CameraRigFrame tracking(LivingEntity entity, PointSampler fallbackFeet) {
		return new CameraRigFrame(
				partialTick -> entity != null
						? entity.getEyePosition(partialTick)
						: fallbackFeet.sample(partialTick).add(0.0, 1.62, 0.0),
				partialTick -> entity != null
						? entity.getPosition(partialTick)
						: fallbackFeet.sample(partialTick),
				partialTick -> {
					if (entity == null) {
						return new Vec3(0.0, 0.0, 1.0);
					}
					Vec3 view = entity.getViewVector(partialTick);
					Vec3 flat = new Vec3(view.x, 0.0, view.z);
					// Falls back to +Z when the view is near vertical, i.e. horizontal length² is
					// under 1e-4.
					return flat.lengthSqr() < 1.0E-4 ? new Vec3(0.0, 0.0, 1.0) : flat.normalize();
				},
				fallbackFeet);
	}

	/**
	 * Rig built from explicitly given samplers.
	 */
	public static CameraRigFrame custom(
			PointSampler eyeSampler,
			PointSampler feetSampler,
			PointSampler forwardSampler,
			PointSampler targetSampler) {
		return new CameraRigFrame(eyeSampler, feetSampler, forwardSampler, targetSampler);
	}

	public Vec3 eye(float partialTick) {
		return eyeSampler.sample(partialTick);
	}

	public Vec3 feet(float partialTick) {
		return feetSampler.sample(partialTick);
	}

	/** Horizontal unit forward (XZ plane only). */
	public Vec3 flatForward(float partialTick) {
		Vec3 forward = forwardSampler.sample(partialTick);
		Vec3 flat = new Vec3(forward.x, 0.0, forward.z);
		return flat.lengthSqr() < 1.0E-4 ? new Vec3(0.0, 0.0, 1.0) : flat.normalize();
	}

	public Vec3 flatRight(float partialTick) {
		// forward × up gives the right-hand axis. Forward (0,0,1) yields (-1,0,0).
		return flatForward(partialTick).cross(WORLD_UP).normalize();
	}

	public Vec3 target(float partialTick) {
		return targetSampler.sample(partialTick);
	}

	/**
	 * Offset from {@code base} in rig-local axes: forward (XZ), world-up, right (XZ).
	 */
	public Vec3 offsetLocal(Vec3 base, float partialTick, double forward, double up, double right) {
		Vec3 fwd = flatForward(partialTick);
		// fwd is a horizontal unit vector, so rightAxis is already unit length. `up` moves along
		// world Y and is never tilted.
		Vec3 rightAxis = fwd.cross(WORLD_UP);
		return base.add(
				fwd.x * forward + rightAxis.x * right,
				up,
				fwd.z * forward + rightAxis.z * right);
	}

	/**
	 * Smoothstep 3x² − 2x³ with t clamped to [0,1]: t=0.25 gives 0.15625, t=0.5 gives 0.5.
	 */
	public static float smoothHermite(float t) {
		float x = Mth.clamp(t, 0.0F, 1.0F);
		return x * x * (3.0f - 2.0f * x);
	}
}
