package com.raldetor.zoltraakcinematic.client.cinematic;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Nudges solved camera/frame positions back along the look-anchor line when a block hit is detected.
 * Prevents the chase camera from ending up embedded inside terrain.
 */
public final class CameraObstacleSolver {
	/**
	 * For outdoor shots, keep the camera this many blocks above MOTION_BLOCKING
	 * at its (X, Z) position so it cannot sink into terrain.
	 */
	private static final double OUTDOOR_GROUND_MARGIN = 1.2;

	/**
	 * Distance the camera stops short of a hit. A hit 5 blocks from the anchor puts the camera at
	 * 4.45; a hit at 0.5 gives max(0.35, -0.05) = 0.35.
	 */
	private static final double WALL_BACKOFF = 0.55;

	/** Minimum distance the nudged camera keeps from the look anchor. */
	private static final double MIN_SAFE_DIST = 0.35;

	private CameraObstacleSolver() {
	}

	/**
	 * Nudge cameraPos back along the look-anchor line when a block hit is detected.
	 * Handles outdoor terrain and standard blocks.
	 */
	public static Vec3 solve(Minecraft minecraft, Vec3 cameraPos, Vec3 fallbackAnchor) {
		ClientLevel level = minecraft.level;
		if (level == null) {
			return cameraPos;
		}

		// Determine the eye position of the player for visibility checks
		Vec3 playerEye = minecraft.player != null
				? minecraft.player.getEyePosition(1.0F)
				: fallbackAnchor;

		// Determine the anchor point: the player's eye when the camera is within 16 blocks of it,
		// otherwise the fallback anchor.
		Vec3 lookAnchor = cameraPos.distanceToSqr(playerEye) <= 256.0 ? playerEye : fallbackAnchor;

		// Check if the anchor and the player's eye are both above the terrain surface.
		boolean outdoor = isAboveMotionSurface(level, lookAnchor, 2.0)
				&& isAboveMotionSurface(level, playerEye, 2.0);
		Vec3 solved = cameraPos;
		if (outdoor) {
			// For outdoor positions, ensure the camera doesn't sink into the terrain surface
			// by keeping it at least a certain margin above the MOTION_BLOCKING height map.
			solved = liftAboveSurface(level, solved, OUTDOOR_GROUND_MARGIN);
		} else if (minecraft.player != null) {
			// If inside or under a structure, perform a raycast to find the closest block hit point.
			BlockHitResult hit = level.clip(new ClipContext(
					lookAnchor,
					solved,
					net.minecraft.world.level.ClipContext.Block.COLLIDER,
					net.minecraft.world.level.ClipContext.Fluid.NONE,
					minecraft.player));

			if (hit.getType() != HitResult.Type.MISS) {
				// Vector from the anchor to the intended camera position
				Vec3 delta = solved.subtract(lookAnchor);
				double deltaLen = delta.length();

				// Guards the division below when the camera sits on the anchor.
				if (deltaLen > 1.0E-4) {
					// Calculate how far we can safely travel without hitting the block (minus wall buffer).
					double allowedDist = Math.max(
							MIN_SAFE_DIST,
							hit.getLocation().distanceTo(lookAnchor) - WALL_BACKOFF);
					// Move the camera back along the original direction by that allowed distance.
					solved = lookAnchor.add(delta.scale(allowedDist / deltaLen));
				}
			}
		}

		// Finally, check if the exact position is trapped inside a solid opaque block
		// and nudge it up or down to find an open space.
		return escapeSolidBlock(level, solved);
	}

	/**
	 * Returns true if pos is close to or above the MOTION_BLOCKING height map.
	 */
	private static boolean isAboveMotionSurface(ClientLevel level, Vec3 pos, double slack) {
		// The MOTION_BLOCKING height is the first Y above the topmost blocking block.
		int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(pos.x), Mth.floor(pos.z));
		return pos.y >= surfaceY - slack;
	}

	private static Vec3 liftAboveSurface(ClientLevel level, Vec3 pos, double margin) {
		int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(pos.x), Mth.floor(pos.z));
		// If the surface is at the bottom of the world, don't lift.
		if (surfaceY <= level.getMinBuildHeight() + 1) {
			return pos;
		}
		double minY = surfaceY + margin;
		return pos.y < minY ? new Vec3(pos.x, minY, pos.z) : pos;
	}

	private static Vec3 escapeSolidBlock(ClientLevel level, Vec3 pos) {
		if (!isOpaqueSolid(level, pos)) {
			return pos;
		}

		// Try moving down first, then up, in 1-block increments to find an open spot.
		for (int step = 1; step <= 8; step++) {
			Vec3 down = pos.subtract(0.0, step, 0.0);
			if (!isOpaqueSolid(level, down)) {
				return down;
			}

			Vec3 up = pos.add(0.0, step, 0.0);
			if (!isOpaqueSolid(level, up)) {
				return up;
			}
		}

		return pos;
	}

	private static boolean isOpaqueSolid(ClientLevel level, Vec3 pos) {
		// BlockPos.containing floors each coordinate, so any point inside a block cell tests that
		// cell.
		BlockPos blockPos = BlockPos.containing(pos);
		BlockState state = level.getBlockState(blockPos);
		return state.isSolidRender(level, blockPos);
	}
}
