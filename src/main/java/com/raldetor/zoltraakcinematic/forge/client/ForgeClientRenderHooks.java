/*
 * Hooks client render events to drive cinematic camera playback and screen shake. A render pass
 * opens at the start of each render tick and closes after the level stage. While the rig
 * controller reports playback, the camera angle event moves the camera to the rig's frame through
 * reflection, the FOV is blended and the hand is hidden. Roll and a time-based sine shake are
 * added on top whenever they are non-zero. Reflection handles on Camera are looked up once and
 * cached in static fields.
 */
package com.raldetor.zoltraakcinematic.forge.client;

import com.raldetor.zoltraakcinematic.client.cinematic.CameraTransform;
import com.raldetor.zoltraakcinematic.client.cinematic.CinematicRigController;
import com.raldetor.zoltraakcinematic.client.renderer.GargantuaShake;
import com.raldetor.zoltraakcinematic.client.renderer.ZoltraakRenderPass;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;

/**
 * Forge render event hooks that bridge into the core camera/rig/render-pass modules.
 */
public final class ForgeClientRenderHooks {

    /**
     * Set on the first lookup attempt, whether or not it succeeds, so lookups are never retried;
     * the three handles below stay null if no name matches.
     */
    private static boolean reflectionInitialized = false;
    private static Field cameraDetachedField;
    private static Method cameraSetPositionMethod;
    private static Method cameraSetRotationMethod;

    private ForgeClientRenderHooks() {
    }

    /**
     * All hooks go to the Forge game bus; four run at HIGHEST priority so they act before most
     * listeners, while the FOV hook runs at NORMAL.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ForgeClientRenderHooks::onRenderTick);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ForgeClientRenderHooks::onRenderLevelStage);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ForgeClientRenderHooks::onComputeCameraAngles);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, ForgeClientRenderHooks::onComputeFov);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ForgeClientRenderHooks::onRenderHand);
    }

    private static void onRenderTick(TickEvent.RenderTickEvent event) {
        // Only the START phase opens the pass; the matching close happens in onRenderLevelStage.
        if (event.phase == TickEvent.Phase.START) {
            ZoltraakRenderPass.begin();
        }
    }

    private static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Closing at AFTER_LEVEL ends the pass begun earlier in the same render tick.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            ZoltraakRenderPass.finish();
        }
    }

    private static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        float partial = (float) event.getPartialTick();

        // 1. Cinematic Camera (Takes priority if playing)
        Camera camera = event.getCamera();
        // The rig is evaluated from the camera's current values and the partial tick; a null frame
        // leaves the camera as it is.
        if (camera != null && CinematicRigController.isPlaying()) {
            CameraTransform base = CinematicRigController.evaluateFrame(
                    camera.m_90583_(),
                    camera.m_90590_(),
                    camera.m_90589_(),
                    partial
            );
            if (base != null) {
                applyCutsceneCamera(camera, base);
                // The angles are also written to the event, because the event's yaw and pitch are
                // what this hook reports back as the view.
                event.setYaw(base.yawDeg());
                event.setPitch(base.pitchDeg());
            }
        }

        // 2. Cinematic Roll
        float roll = CinematicRigController.rollDegrees();
        // Roll within 0.001 degrees of zero counts as none; otherwise it is added to whatever roll
        // the event already holds.
        if (Math.abs(roll) > 0.001f) {
            event.setRoll(event.getRoll() + roll);
        }

        // 3. Gargantua Shake
        float shake = GargantuaShake.currentShake(partial);
        if (shake > 0.001F) {
            // Seconds, wrapped every 100 seconds by the modulo so the float keeps precision; a
            // nanoTime of 250,500,000,000 gives 50.5.
            float time = (System.nanoTime() % 100_000_000_000L) / 1_000_000_000.0F;
            
            // Layered sine waves per axis
            float yawOffset = (float)(
                ((Math.sin(time * 37.0) * 0.6) + (Math.sin(time * 61.0) * 0.4))
            ) * 2.6f * shake;

            // Each axis mixes sines weighted 0.6 and 0.4, so the mix stays within ±1; scaled by
            // 2.6, 2.2 and 3.0, a shake of 0.5 gives at most 1.3, 1.1 and 1.5 degrees of yaw,
            // pitch and roll.
            float pitchOffset = (float)(
                ((Math.sin(time * 43.0 + 1.3) * 0.6) + (Math.sin(time * 71.0) * 0.4))
            ) * 2.2f * shake;

            float rollOffset = (float) (Math.sin(time * 29.0 + 0.7)) * 3.0f * shake;

            // Offsets add to the values already set, so they stack on top of the cutscene angles
            // and rig roll applied above.
            event.setRoll(event.getRoll() + rollOffset);
            event.setPitch(event.getPitch() + pitchOffset);
            event.setYaw(event.getYaw() + yawOffset);
        }
    }

    private static void onComputeFov(ViewportEvent.ComputeFov event) {
        // The FOV is left alone when the event did not start from the configured FOV.
        if (!event.usedConfiguredFov()) {
            return;
        }
        if (CinematicRigController.isPlaying()) {
            event.setFOV(CinematicRigController.blendFov((float) event.getFOV()));
        }
    }

    private static void onRenderHand(RenderHandEvent event) {
        // Cancelling hides the first-person hand for the whole of playback.
        if (CinematicRigController.isPlaying()) {
            event.setCanceled(true);
        }
    }

    /**
     * Marks the camera detached, then sets rotation before position; each step is skipped if its
     * handle is null, and any exception from the reflective calls is dropped, which can leave the
     * camera partly updated.
     */
    private static void applyCutsceneCamera(Camera camera, CameraTransform base) {
        initCameraReflection();
        try {
            if (cameraDetachedField != null) {
                cameraDetachedField.setBoolean(camera, true);
            }
            if (cameraSetRotationMethod != null) {
                cameraSetRotationMethod.invoke(camera, base.yawDeg(), base.pitchDeg());
            }
            if (cameraSetPositionMethod != null) {
                cameraSetPositionMethod.invoke(camera, base.position());
            }
        } catch (Throwable ignored) {
            // Reflection failures are ignored.
        }
    }

    private static void initCameraReflection() {
        if (reflectionInitialized) {
            return;
        }
        // Flagged before the lookups, so a lookup that throws is still not attempted again.
        reflectionInitialized = true;

        // Each candidate name is tried in order and the first one that exists is used.
        cameraDetachedField = findField(Camera.class, "f_90560_", "detached");
        cameraSetPositionMethod = findMethod(Camera.class, new String[]{"m_90581_", "setPosition"}, Vec3.class);
        cameraSetRotationMethod = findMethod(
                Camera.class,
                new String[]{"m_90572_", "setRotation"},
                float.class,
                float.class
        );
    }

    /**
     * Searches only members declared on the given class, not its superclasses; setAccessible opens
     * private members, and null is returned when no name matches.
     */
    private static Field findField(Class<?> type, String... names) {
        for (String name : names) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    /**
     * Matches the exact parameter types given, trying each name in order; null is returned when
     * none matches.
     */
    private static Method findMethod(Class<?> type, String[] names, Class<?>... paramTypes) {
        for (String name : names) {
            try {
                Method m = type.getDeclaredMethod(name, paramTypes);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException ignored) {
            }
        }
        return null;
    }
}
