/*
 * Turns the holes GargantuaPostProcessor reports as active into one shake intensity per frame. It
 * takes the strongest single hole rather than adding them up, then scales it by the configured
 * strength.
 */
package com.raldetor.zoltraakcinematic.client.renderer;

import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicClientConfig;
import com.raldetor.zoltraakcinematic.entity.GargantuaEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Camera shake from the active Gargantua holes near the camera: a light rumble while a hole is
 * open, a strong jolt at the blast that fades with its brightness. NeoForgeClientRenderHooks turns
 * the intensity into yaw, pitch and roll offsets.
 */
public final class GargantuaShake {
    /** Holes farther than this from the camera do not shake it. */
    public static final double SHAKE_RANGE = 64.0;
    /** Intensity while a hole is fully open. */
    public static final float OPEN_SHAKE = 0.15F;
    /** Intensity at the moment of the blast. */
    public static final float BLAST_SHAKE = 1.0F;

    private GargantuaShake() {
    }

    /**
     * The strongest shake among the active holes, each falling linearly to 0 at SHAKE_RANGE, times
     * shakeStrength; 0 when cameraShake is off.
     */
    public static float currentShake(float partialTick) {
        if (!ZoltraakCinematicClientConfig.isCameraShakeEnabled()) return 0.0F;
        Minecraft mc = Minecraft.getInstance();
        // Without a level or game renderer there is no camera to measure from, so there is no
        // shake.
        if (mc == null || mc.level == null || mc.gameRenderer == null) return 0.0F;
        Vec3 camPos = mc.gameRenderer.getMainCamera().getPosition();
        float shake = 0.0F;
        for (GargantuaEntity entity : GargantuaPostProcessor.getActiveClientEntities(mc)) {
            double distance = camPos.distanceTo(entity.centre(partialTick));
            // Linear fall-off; for example, a hole 16 blocks away gives 1 - 16/64 = 0.75, and one
            // 64 or more blocks away gives 0.
            float falloff = (float) Mth.clamp(1.0 - distance / SHAKE_RANGE, 0.0, 1.0);
            // During the blast the intensity follows brightness, up to 1.0. Otherwise it is 0.15
            // times opened, so a fully open hole at 16 blocks gives 0.15 * 0.75 = 0.1125.
            float source = entity.isBlasting(partialTick)
                    ? BLAST_SHAKE * entity.brightness(partialTick)
                    : OPEN_SHAKE * entity.opened(partialTick);
            // Taking the maximum keeps two nearby holes from adding up past a single hole's
            // strength.
            shake = Math.max(shake, source * falloff);
        }
        return shake * ZoltraakCinematicClientConfig.getShakeStrength();
    }
}
