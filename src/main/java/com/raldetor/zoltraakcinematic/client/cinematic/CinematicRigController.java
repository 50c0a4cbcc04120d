/*
 * Keeps one active camera track and at most one queued track as static client state. It advances
 * them once per game tick and turns the active one into a blended camera transform on each
 * rendered frame. submit uses priority to decide whether a new track replaces the active one, is
 * dropped, or waits in the queue. tick promotes the queued track once the active one reports
 * completion. evaluateFrame caches the weight, roll and FOV that rigWeight, rollDegrees and
 * blendFov read back.
 */
package com.raldetor.zoltraakcinematic.client.cinematic;

import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Client singleton that evaluates the active camera track and its obstacle solve. */
public final class CinematicRigController {
    /**
     * Runtime switch only; isEnabled also requires the client config toggle, so setEnabled(true)
     * cannot override a disabled config.
     */
    private static boolean runtimeEnabled = true;
    private static CameraTrack activeTrack;
    private static CameraTrack queuedTrack;
    /**
     * Values cached by the latest evaluateFrame, so the getters reflect the last rendered frame
     * rather than the current tick.
     */
    private static float lastWeight;
    private static float lastRollDeg;
    private static float lastFovDeg = 70f;

    private CinematicRigController() {}

    public static boolean isEnabled() {
        return runtimeEnabled && ZoltraakCinematicClientConfig.isCutsceneCameraEnabled();
    }

    public static void setEnabled(boolean enabled) { runtimeEnabled = enabled; }
    public static boolean isPlaying() { return isEnabled() && activeTrack != null && !activeTrack.isComplete(); }

    /**
     * Eased visual authority for the active track. {@code 0} means the player camera is
     * untouched; {@code 1} means the track is at full cutscene influence. The weight is
     * recomputed each frame in {@link #evaluateFrame}.
     */
    public static float rigWeight() { return isPlaying() ? lastWeight : 0f; }
    /** Camera roll in degrees, scaled by the current rig weight. */
    public static float rollDegrees() { return isPlaying() ? lastRollDeg * lastWeight : 0f; }

    /**
     * Example: weight 0.5, vanilla 70 and track 58 gives 64.
     */
    public static float blendFov(float vanillaFov) {
        if (!isPlaying()) return vanillaFov;
        return Mth.lerp(lastWeight, vanillaFov, lastFovDeg);
    }

    /**
     * Active priority 10: a 15 replaces it and clears the queue, a 10 is dropped, and a 5 is
     * queued only if the queue is empty or holds a lower priority. A replaced active track is
     * discarded, not queued.
     */
    public static void submit(CameraTrack track) {
        if (!isEnabled() || track == null) return;
        if (activeTrack == null || activeTrack.isComplete()) {
            activeTrack = track;
            lastWeight = 0f;
            return;
        }
        if (track.priority() > activeTrack.priority()) {
            activeTrack = track;
            queuedTrack = null;
            lastWeight = 0f;
        } else if (track.priority() == activeTrack.priority()) {
            return;
        } else if (queuedTrack == null || track.priority() > queuedTrack.priority()) {
            queuedTrack = track;
        }
    }

    /**
     * Only asks the track to skip; the queued track takes over on the tick where isComplete turns
     * true.
     */
    public static void cancelActive() { if (activeTrack != null) activeTrack.requestSkip(); }

    public static void reset() {
        activeTrack = null;
        queuedTrack = null;
        lastWeight = 0f;
        lastRollDeg = 0f;
    }

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) { reset(); return; }
        if (activeTrack != null) {
            activeTrack.advanceTick();
            // Weight and roll are cleared only when no queued track follows.
            if (activeTrack.isComplete()) {
                activeTrack = queuedTrack;
                queuedTrack = null;
                if (activeTrack == null) {
                    lastWeight = 0f;
                    lastRollDeg = 0f;
                }
            }
        } else if (queuedTrack != null) {
            // The promoted track is advanced in the same tick it becomes active.
            activeTrack = queuedTrack;
            queuedTrack = null;
            activeTrack.advanceTick();
        } else {
            lastWeight = 0f;
            lastRollDeg = 0f;
        }
    }

    public static CameraTransform evaluateFrame(Vec3 vanillaPos, float vanillaYaw, float vanillaPitch, float partialTick) {
        if (!isEnabled() || activeTrack == null || activeTrack.isComplete()) {
            // Fades by 0.1 per rendered frame, so a full weight reaches 0 after ten frames with no
            // track.
            lastWeight = Math.max(0f, lastWeight - 0.1f);
            return null;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) { reset(); return null; }

        float weight = activeTrack.computeWeight(partialTick);
        lastWeight = weight;
        // Below this threshold the caller gets null and keeps the vanilla camera.
        if (weight <= 0.001f) return null;

        CameraTransform proposal = activeTrack.evaluateTransform(partialTick);
        if (proposal == null) return null;
        // Only the position is corrected against obstacles between the proposed camera and its
        // focal point; rotation, FOV and roll come from the proposal.
        Vec3 safePos = CameraObstacleSolver.solve(mc, proposal.position(), proposal.focalPoint());
        CameraTransform safe = proposal.withPosition(safePos);
        lastRollDeg = safe.rollDeg();
        lastFovDeg = safe.fovDeg();
        // Both ends of the blend carry the track FOV and the vanilla end has zero roll. FOV and
        // roll are blended separately through blendFov and rollDegrees.
        CameraTransform vanilla = CameraTransform.fromAngles(vanillaPos, vanillaYaw, vanillaPitch, safe.fovDeg(), 0f);
        return vanilla.blendTo(safe, weight);
    }
}
