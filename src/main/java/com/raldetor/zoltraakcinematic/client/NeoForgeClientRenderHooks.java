/*
 * Hooks the cinematic camera into NeoForge client rendering. register adds listeners that open
 * each frame's ZoltraakRenderPass when the frame starts and finish it at the AFTER_LEVEL stage.
 * While CinematicRigController is playing, they also add rig roll and screen shake to the camera
 * angles, blend the FOV and hide the hand. applyCutsceneCamera is a separate entry point that
 * writes the evaluated rig pose into the Camera through reflected members, which are looked up
 * once and cached in static fields shared by every call.
 */
package com.raldetor.zoltraakcinematic.client;

import com.raldetor.zoltraakcinematic.client.cinematic.CameraTransform;
import com.raldetor.zoltraakcinematic.client.cinematic.CinematicRigController;
import com.raldetor.zoltraakcinematic.client.renderer.GargantuaShake;
import com.raldetor.zoltraakcinematic.client.renderer.ZoltraakRenderPass;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Centralised NeoForge EVENT_BUS wiring for the cinematic camera.
 */
public final class NeoForgeClientRenderHooks {

    // Reflection cache — populated once on the first applyCutsceneCamera call
    private static boolean reflectionInitialized = false;
    /**
     * Each of these stays null when its lookup fails, and applyCutsceneCamera checks each one
     * before use.
     */
    private static Field  cameraDetachedField;
    private static Method cameraSetPositionMethod;
    private static Method cameraSetRotation3Method;
    private static Method cameraSetRotation2Method;

    private NeoForgeClientRenderHooks() {
    }

    /**
     * Each call adds another full set of listeners, so it should run once. All but the FOV
     * listener use HIGHEST priority so they run before listeners registered at lower priorities.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, NeoForgeClientRenderHooks::onRenderFramePre);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, NeoForgeClientRenderHooks::onRenderLevelStage);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, NeoForgeClientRenderHooks::onComputeCameraAngles);
        NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, NeoForgeClientRenderHooks::onComputeFov);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, NeoForgeClientRenderHooks::onRenderHand);
    }

    private static void onRenderFramePre(RenderFrameEvent.Pre event) {
        ZoltraakRenderPass.begin();
    }

    private static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            ZoltraakRenderPass.finish();
        }
    }

    /**
     * Rig roll is added only when its magnitude exceeds 0.001 degrees. Shake then adds roll, pitch
     * and yaw offsets on top of whatever earlier listeners set.
     */
    private static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        float partialTick = (float) event.getPartialTick();
        float rigRoll     = CinematicRigController.rollDegrees();
        if (Math.abs(rigRoll) > 0.001F) {
            event.setRoll(event.getRoll() + rigRoll);
        }
        float shakeIntensity = GargantuaShake.currentShake(partialTick);
        if (shakeIntensity > 0.001F) {
            // Time in seconds from the nanosecond clock, wrapped every 100 seconds so the float
            // keeps precision; a clock value ending in 12_500_000_000 gives t = 12.5. Summed sines
            // at unrelated rates give an irregular wobble that peaks, at intensity 1, at 2.6
            // degrees yaw, 2.2 pitch and 3.0 roll.
            float t     = (System.nanoTime() % 100_000_000_000L) / 1_000_000_000.0f;
            float yawD  = (float)(Math.sin(t * 37.0) * 0.6 + Math.sin(t * 61.0) * 0.4) * 2.6f * shakeIntensity;
            float pitchD= (float)(Math.sin(t * 43.0 + 1.3) * 0.6 + Math.sin(t * 71.0) * 0.4) * 2.2f * shakeIntensity;
            float rollD = (float) Math.sin(t * 29.0 + 0.7) * 3.0f * shakeIntensity;
            event.setRoll(event.getRoll()   + rollD);
            event.setPitch(event.getPitch() + pitchD);
            event.setYaw(event.getYaw()     + yawD);
        }
    }

    private static void onComputeFov(ViewportEvent.ComputeFov event) {
        // The FOV is replaced only when the event reports that the configured FOV was used and the
        // rig is playing; blendFov receives the FOV computed so far.
        if (event.usedConfiguredFov() && CinematicRigController.isPlaying()) {
            event.setFOV(CinematicRigController.blendFov((float) event.getFOV()));
        }
    }

    private static void onRenderHand(RenderHandEvent event) {
        if (CinematicRigController.isPlaying()) event.setCanceled(true);
    }

    /**
     * Override the gameplay camera's position / rotation with the cinematic transform.
     *
     * Sets the camera's detached flag and calls its setRotation / setPosition methods
     * through reflection, skipping any member that could not be found.
     */
    public static void applyCutsceneCamera(Camera camera, float partialTick) {
        // Nothing changes without a camera, while the rig is idle, or when evaluateFrame returns
        // no transform. The camera's current position and angles are passed so the rig can blend
        // from them.
        if (camera == null || !CinematicRigController.isPlaying()) return;
        CameraTransform transform = CinematicRigController.evaluateFrame(
                camera.getPosition(), camera.getYRot(), camera.getXRot(), partialTick);
        if (transform == null) return;

        float yaw   = transform.yawDeg();
        float pitch = transform.pitchDeg();
        float roll  = camera.getRoll(); // roll applied separately in onComputeCameraAngles

        // This is the same yaw and pitch shake as in onComputeCameraAngles, folded into the
        // rotation written here; shake roll is left to that listener.
        float shakeIntensity = GargantuaShake.currentShake(partialTick);
        if (shakeIntensity > 0.001F) {
            float t       = (System.nanoTime() % 100_000_000_000L) / 1_000_000_000.0f;
            float shakeYaw   = (float)(Math.sin(t * 37.0) * 0.6 + Math.sin(t * 61.0) * 0.4) * 2.6f * shakeIntensity;
            float shakePitch = (float)(Math.sin(t * 43.0 + 1.3) * 0.6 + Math.sin(t * 71.0) * 0.4) * 2.2f * shakeIntensity;
            yaw   += shakeYaw;
            pitch += shakePitch;
        }

        // The detached flag is set before rotation and position. The three-argument setRotation is
        // preferred, and the two-argument one is used only when it is absent. Any exception from
        // these calls is swallowed, so whatever was already written stays in place for this frame.
        ensureCameraReflection();
        try {
            if (cameraDetachedField != null) cameraDetachedField.setBoolean(camera, true);
            if (cameraSetRotation3Method != null) {
                cameraSetRotation3Method.invoke(camera, yaw, pitch, roll);
            } else if (cameraSetRotation2Method != null) {
                cameraSetRotation2Method.invoke(camera, yaw, pitch);
            }
            if (cameraSetPositionMethod != null) {
                cameraSetPositionMethod.invoke(camera, transform.position());
            }
        } catch (Throwable ignored) {
        }
    }

    // Reflection lookup — called once, results cached.

    private static void ensureCameraReflection() {
        if (reflectionInitialized) return;
        reflectionInitialized       = true; // set first so failures don't retry
        // Lookups search only members declared on Camera itself, not its superclasses.
        cameraDetachedField         = findCameraField("detached");
        cameraSetPositionMethod     = findCameraMethod("setPosition",
                Vec3.class);
        cameraSetRotation3Method    = findCameraMethod("setRotation",
                float.class, float.class, float.class);
        cameraSetRotation2Method    = findCameraMethod("setRotation",
                float.class, float.class);
    }

    private static Field findCameraField(String primary) {
        // Only a missing field is turned into null. The found field is made accessible so a
        // private flag can be written.
        try { Field field = Camera.class.getDeclaredField(primary); field.setAccessible(true); return field; }
        catch (NoSuchFieldException ignored) {}
        return null;
    }

    private static Method findCameraMethod(String name, Class<?>... paramTypes) {
        try { Method m = Camera.class.getDeclaredMethod(name, paramTypes); m.setAccessible(true); return m; }
        catch (NoSuchMethodException ignored) {}
        return null;
    }
}
