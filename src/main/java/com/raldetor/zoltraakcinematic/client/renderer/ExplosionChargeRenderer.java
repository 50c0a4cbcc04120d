/*
 * Draws the charge-up effect of the explosion spell around each caster, its staff and a target
 * point in the sky, plus a fade-out once the cast ends. onRenderLevelStage runs at the
 * after-translucent-blocks stage. It finds living entities within 512 blocks whose current spell
 * id ends in ":explosion" and keeps one ChargeState per entity UUID in ACTIVE, while clientTick
 * advances and ends the release outros and drops stale entries. When ShaderCompatibility asks for
 * a full-detail pass, drawing is not done during the event: the frame's matrices, camera and
 * casters are saved, and renderDeferred and renderIrisPhase1 draw later from that snapshot.
 * renderIrisPhase1 uses the lighter emitIrisChargeProxy. getStrongestChargeAnchor reports the most
 * charged target to outside code.
 */
package com.raldetor.zoltraakcinematic.client.renderer;

import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicClientConfig;
import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicConfig;
import com.raldetor.zoltraakcinematic.entity.ZoltraakCinematicBeamEntity;
import com.raldetor.zoltraakcinematic.spell.ExplosionSpell;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexSorting;

import io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData;
import io.redspace.ironsspellbooks.player.ClientMagicData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;

/**
 * Holds only static members and cannot be instantiated; the tick hook, the level-stage hook and
 * the deferred draw calls all share ACTIVE and the deferred snapshot fields.
 */
public final class ExplosionChargeRenderer {

    /**
     * Result of getStrongestChargeAnchor: the smoothed world-space target, the configured
     * explosion radius, and the smoothed charge progress in the 0..1 range.
     */
    public record ChargePostAnchor(Vec3 targetWorld, double radius, float progress) {}

    /**
     * Client config counts and scales for one renderInternal call. They are read once per call, so
     * every caster drawn in that call, including the Iris proxy path, uses the same values.
     */
    private record ChargeSettings(
        int goldSparks, int casterStars, int arcParticles, int crossRays, int suctionLines, float skyFlareStrength, float particleScale) {
        static ChargeSettings load() {
            return new ChargeSettings(
                ZoltraakCinematicClientConfig.getExplosionGoldSparks(),
                ZoltraakCinematicClientConfig.getExplosionFourPointStars(),
                ZoltraakCinematicClientConfig.getExplosionParabolaStreams(),
                ZoltraakCinematicClientConfig.getExplosionCrossRays(),
                ZoltraakCinematicClientConfig.getExplosionSuctionLines(),
                ZoltraakCinematicClientConfig.getExplosionSkyFlareStrength(),
                ZoltraakCinematicClientConfig.getExplosionParticleScale());
        }
    }

    /**
     * Per-entity charge lifecycle. It is idle when introTicks is 0 and releasing is false,
     * charging while castingNow keeps introTicks above 0, and releasing for outroMaxTicks ticks
     * after the cast stops. clientTick then resets it to idle.
     */
    private static final class ChargeState {
        /**
         * Counts from 0 up to 6, with at most one step per client tick while casting.
         * renderInternal eases strength in as introTicks / 6, so the effect reaches full strength
         * after six ticks.
         */
        int introTicks = 0;
        /**
         * Local player's tickCount when a render pass last found this entity in range. clientTick
         * treats a gap of more than 10 ticks as the entity being gone.
         */
        int lastSeenTick = 0;
        /**
         * Starts at -1 so the first tick a cast is seen always counts, even when tickCount is 0.
         * Later frames in the same tick do not advance introTicks again.
         */
        int lastIntroTick = -1;
        /**
         * Charge progress in 0..1. For the local player it is copied from ClientMagicData. For
         * others it creeps upward per render call, because only whether they are casting is
         * synced.
         */
        float smoothedProgress = 0.0f;
        boolean castingNow = false;
        boolean releasing = false;
        boolean firedRelease = false;
        int outroTicks = 0;
        /**
         * Placeholder length. Both places that start a release overwrite it with 44 or 22 before
         * outroTicks is counted against it.
         */
        int outroMaxTicks = 34;
        /**
         * World-space target eased toward the freshly computed target by 25% on each render call,
         * so aim changes glide instead of jumping.
         */
        Vec3 smoothedTarget = null;
        /**
         * This and the next two anchors are captured while casting and stay frozen during the
         * release, so the outro stays where the cast ended even if the caster moves.
         */
        Vec3 anchorCasterWorld = null;
        Vec3 anchorStaffWorld = null;
        Vec3 anchorTargetWorld = null;
    }

    /**
     * Charge state keyed by entity UUID. Entries are created by onRenderLevelStage for every
     * in-range living entity and removed by clientTick or resetState.
     */
    private static final Map<UUID, ChargeState> ACTIVE = new HashMap<>();

    /**
     * Snapshot taken by onRenderLevelStage for renderDeferred and renderIrisPhase1. It stays valid
     * until clearDeferred or the next full-detail snapshot replaces it.
     */
    private static PoseStack deferredPose;
    private static Matrix4f deferredModelView;
    private static Matrix4f deferredProjection;
    private static Camera deferredCamera;
    private static float deferredPartial;
    /**
     * Casters from the snapshotted frame. The list is reused and refilled in place rather than
     * replaced.
     */
    private static final List<LivingEntity> DEFERRED_CASTERS = new ArrayList<>();

    private ExplosionChargeRenderer() {
    }

    /**
     * Scans every non-releasing, introduced state with a target anchor and returns the one with
     * the highest smoothed progress. It returns null when there is no level, ACTIVE is empty, or
     * no charge is above 0.28.
     */
    public static ChargePostAnchor getStrongestChargeAnchor(Minecraft mc, float partialTick) {
        if (mc == null || mc.level == null || ACTIVE.isEmpty()) return null;
        double r = ZoltraakCinematicConfig.getExplosionRadius();
        ChargePostAnchor strongest = null;
        for (ChargeState state : ACTIVE.values()) {
            // Releasing states are skipped, so the anchor disappears the moment a cast ends, even
            // though the outro is still drawn.
            if (state == null || state.releasing || state.introTicks <= 0 || state.anchorTargetWorld == null) continue;
            float charge = state.smoothedProgress;
            // Weak charges are ignored. For example, a state at 0.25 is skipped, while one at 0.30
            // can become the strongest.
            if (charge <= 0.28f) continue;
            // The comparison is strict, so when two charges are equal the one met first in HashMap
            // iteration order is kept.
            if (strongest == null || charge > strongest.progress()) {
                strongest = new ChargePostAnchor(state.anchorTargetWorld, r, charge);
            }
        }
        return strongest;
    }

    /**
     * Drops all charge states and the deferred snapshot. clientTick calls it whenever the client
     * has no level.
     */
    public static void resetState() {
        ACTIVE.clear();
        clearDeferred();
    }

    /**
     * Runs once per client tick. It advances release outros, starts releases for casters that
     * stopped or were not seen, and prunes idle entries that have not been seen.
     */
    public static void clientTick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            resetState();
            return;
        }
        // The local player's tickCount is the shared clock for all states. It matches the value
        // written to lastSeenTick by onRenderLevelStage, so the 10-tick gaps compare like with
        // like.
        int currentTick = mc.player != null ? mc.player.tickCount : 0;
        for (var iterator = ACTIVE.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<UUID, ChargeState> entry = iterator.next();
            ChargeState state = entry.getValue();
            // When an outro reaches outroMaxTicks, the state returns to idle and all positions are
            // cleared. firedRelease and castingNow keep their last values until they are next
            // written.
            if (state.releasing) {
                state.outroTicks++;
                if (state.outroTicks >= state.outroMaxTicks) {
                    state.releasing = false;
                    state.introTicks = 0;
                    state.outroTicks = 0;
                    state.smoothedProgress = 0.0f;
                    state.smoothedTarget = null;
                    state.anchorCasterWorld = null;
                    state.anchorStaffWorld = null;
                    state.anchorTargetWorld = null;
                }
            } else if ((!state.castingNow || currentTick - state.lastSeenTick > 10) && state.introTicks > 0) {
                // A caster that no frame has seen for over 10 ticks (dead, gone or out of range)
                // can no longer end its cast in onRenderLevelStage, so the release starts here.
                state.releasing = true;
                // A release counts as fired only when charge reached 0.72. For example, progress
                // 0.80 gives a 44-tick fired outro, while 0.50 gives a 22-tick fizzle.
                state.firedRelease = state.smoothedProgress >= 0.72f;
                state.outroTicks = 0;
                state.outroMaxTicks = state.firedRelease ? 44 : 22;
            }
            // Removes only entries that are idle and have gone unseen for more than 10 ticks. An
            // idle entity that stays in range keeps its entry because every frame refreshes
            // lastSeenTick.
            if (currentTick - state.lastSeenTick > 10 && state.introTicks <= 0 && !state.releasing) {
                iterator.remove();
            }
        }
    }

    /**
     * True only when a full-detail snapshot exists and it holds at least one caster; both deferred
     * draw entry points return early otherwise.
     */
    public static boolean hasDeferredDraw() {
        return deferredPose != null && !DEFERRED_CASTERS.isEmpty();
    }

    /**
     * deferredPartial is not reset, because it is read only after hasDeferredDraw has confirmed
     * that deferredPose is set.
     */
    public static void clearDeferred() {
        deferredPose = null;
        deferredModelView = null;
        deferredProjection = null;
        deferredCamera = null;
        DEFERRED_CASTERS.clear();
    }

    /**
     * Per-frame update and draw. It refreshes states from the casting data of nearby living
     * entities, starts releases when a cast ends, then either draws immediately or stores a
     * snapshot for a later deferred pass.
     */
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }

        // The false argument asks for the partial tick without ignoring a frozen tick rate. This
        // value drives both interpolated positions and effect timing.
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        int currentTick = mc.player != null ? mc.player.tickCount : 0;
        boolean anyActive = false;
        List<LivingEntity> casters = new ArrayList<>();

        // Distances are measured from the camera when there is one. The fallbacks are the player
        // position and then the world origin.
        Vec3 cam = event.getCamera() != null
            ? event.getCamera().getPosition()
            : (mc.player != null ? mc.player.position() : Vec3.ZERO);
        for (Entity entity : mc.level.entitiesForRendering()) {
            if (!(entity instanceof LivingEntity living)) continue;
            // The local player is always kept. Another entity is dropped only when it is more than
            // 512 blocks from both the camera and the player; squared distances avoid a square
            // root.
            if (living != mc.player
                && living.distanceToSqr(cam) > 512.0 * 512.0
                && (mc.player == null || living.distanceToSqr(mc.player) > 512.0 * 512.0)) {
                continue;
            }
            // All in-range living entities are added, including ones not casting. renderInternal
            // later skips those without an active state.
            casters.add(living);

            boolean casting = false;
            float castProgress = 0.0f;
            // Only the local player has exact cast completion. Its progress is clamped to 0..1 so
            // out-of-range values cannot push the visual thresholds past their ends.
            if (living == mc.player) {
                if (ClientMagicData.isCasting() && isExplosionSpellId(ClientMagicData.getCastingSpellId())) {
                    casting = true;
                    castProgress = Mth.clamp(ClientMagicData.getCastCompletionPercent(), 0.0f, 1.0f);
                }
            } else {
                SyncedSpellData synced = ClientMagicData.getSyncedSpellData(living);
                if (synced != null && synced.isCasting() && isExplosionSpellId(synced.getCastingSpellId())) {
                    casting = true;
                    castProgress = 0.5f;
                }
            }
            // A state is created for any in-range living entity on first sight, so a later cast
            // finds bookkeeping already in place.
            ChargeState state = ACTIVE.computeIfAbsent(living.getUUID(), ignored -> new ChargeState());
            state.lastSeenTick = currentTick;
            state.castingNow = casting;

            if (casting) {
                // Casting again during an outro cancels the release. Because introTicks was not
                // zeroed, the charge resumes at its previous strength instead of restarting.
                if (state.releasing) {
                    state.releasing = false;
                    state.outroTicks = 0;
                }
                // Several frames can fall in one tick. Comparing with lastIntroTick makes
                // introTicks rise once per tick, so the six-tick intro does not depend on frame
                // rate.
                if (state.lastIntroTick != currentTick) {
                    state.lastIntroTick = currentTick;
                    if (state.introTicks < 6) {
                        state.introTicks++;
                    }
                }
                // Remote casters gain 0.014 per render call up to 0.98. From zero that takes 70
                // calls to hit the cap, and because 0.98 is below 1.0 their phantom flare fades to
                // zero alpha at the cap.
                state.smoothedProgress = living == mc.player ? castProgress : Mth.clamp(state.smoothedProgress + 0.014f, 0.0f, 0.98f);
                Vec3 target = ExplosionSpell.computeTargetPosition(mc.level, living, partialTick, ExplosionSpell.CAST_RANGE);
                // The first sighting takes the target as is. After that, each call moves 25% of
                // the remaining gap, so a 4-block jump closes to 3 blocks, then 2.25, and so on.
                state.smoothedTarget = state.smoothedTarget == null ? target : state.smoothedTarget.lerp(target, 0.25);
                state.anchorCasterWorld = living.getPosition(partialTick);
                state.anchorStaffWorld = ZoltraakCinematicBeamEntity.getStaffAnchorPos(living, partialTick);
                state.anchorTargetWorld = state.smoothedTarget;
            } else if (!state.releasing && state.introTicks > 0) {
                // Same release start as in clientTick. Setting releasing here first means
                // clientTick's branch will not start it a second time.
                state.releasing = true;
                state.firedRelease = state.smoothedProgress >= 0.72f;
                state.outroTicks = 0;
                state.outroMaxTicks = state.firedRelease ? 44 : 22;
                // Fallback capture for a release that begins with no recorded anchors. It gives
                // renderInternal frozen positions, preferring the smoothed target over a fresh
                // computation.
                if (state.anchorCasterWorld == null) {
                    state.anchorCasterWorld = living.getPosition(partialTick);
                    state.anchorStaffWorld = ZoltraakCinematicBeamEntity.getStaffAnchorPos(living, partialTick);
                    state.anchorTargetWorld = state.smoothedTarget != null
                        ? state.smoothedTarget
                        : ExplosionSpell.computeTargetPosition(mc.level, living, partialTick, ExplosionSpell.CAST_RANGE);
                }
            }
            // Releasing states count as active, so the deferred snapshot keeps being refreshed
            // until every outro has finished.
            if (state.introTicks > 0 || state.releasing) {
                anyActive = true;
            }
        }

        // With nothing to draw, the snapshot is cleared so the deferred entry points do nothing
        // this frame.
        if (!anyActive) {
            clearDeferred();
            return;
        }

        if (ShaderCompatibility.useFullDetailPass()) {
            // During a shadow pass nothing is drawn or saved; the snapshot from an earlier pass
            // this frame, if any, is left as it is.
            if (ShaderCompatibility.isShadowPass()) {
                return;
            }
            // Pose and normal are copied into a fresh PoseStack, and the model-view and projection
            // into new Matrix4f objects. Later changes to the event's stack or RenderSystem
            // matrices therefore cannot alter the snapshot.
            deferredPose = new PoseStack();
            deferredPose.last().pose().set(event.getPoseStack().last().pose());
            deferredPose.last().normal().set(event.getPoseStack().last().normal());
            deferredModelView = new Matrix4f(RenderSystem.getModelViewMatrix());
            deferredProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
            deferredCamera = event.getCamera();
            deferredPartial = partialTick;
            DEFERRED_CASTERS.clear();
            DEFERRED_CASTERS.addAll(casters);
            return;
        }

        // Outside the full-detail path, the effect draws straight into the client's main buffer
        // source with the event's own pose stack and camera.
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        renderInternal(event.getPoseStack(), buffers, event.getCamera(), partialTick, casters, false);
    }

    /**
     * Emissive-only draw for the Iris phase. It restores the snapshot matrices and runs the
     * reduced proxy geometry inside renderIrisScaled, scaled by the configured glow.
     */
    public static void renderIrisPhase1(MultiBufferSource.BufferSource buffers, Matrix4fStack modelViewStack) {
        if (!hasDeferredDraw()) return;
        float glow = ZoltraakCinematicClientConfig.getExplosionGlow();
        // A glow of 0.004 or lower disables the effect; renderInternal uses the same cutoff.
        if (glow <= 0.004f) return;
        // The model-view stack and projection are reset to the values saved at event time, so
        // camera-relative vertices line up even though this runs at a different point in the
        // frame.
        modelViewStack.set(deferredModelView);
        RenderSystem.applyModelViewMatrix();
        RenderSystem.setProjectionMatrix(deferredProjection, VertexSorting.DISTANCE_TO_ORIGIN);
        ZoltraakRenderPass.renderIrisScaled(buffers, glow, () -> {
            renderInternal(deferredPose, buffers, deferredCamera, deferredPartial, DEFERRED_CASTERS, true);
            // The emissive batch is ended inside the callback, so the proxy quads are flushed
            // while the renderIrisScaled setup is still active.
            ZoltraakRenderTypes.endIrisBatch(buffers, ZoltraakRenderTypes.IRIS_EMISSIVE_QUAD);
        });
    }

    /**
     * Full draw of the snapshot frame with the same matrix restore as renderIrisPhase1. It differs
     * only in calling renderInternal with irisProxy false.
     */
    public static void renderDeferred(MultiBufferSource.BufferSource buffers, Matrix4fStack modelViewStack) {
        if (!hasDeferredDraw()) return;
        modelViewStack.set(deferredModelView);
        RenderSystem.applyModelViewMatrix();
        RenderSystem.setProjectionMatrix(deferredProjection, VertexSorting.DISTANCE_TO_ORIGIN);
        renderInternal(deferredPose, buffers, deferredCamera, deferredPartial, DEFERRED_CASTERS, false);
    }

    /**
     * Matches any spell id whose path after the namespace separator is "explosion", in any
     * namespace; null means not casting it.
     */
    private static boolean isExplosionSpellId(String spellId) {
        return spellId != null && (spellId.equals("zoltraak_cinematic:explosion") || spellId.endsWith(":explosion"));
    }

    /**
     * Draws every active caster in casters using the state in ACTIVE. Geometry is built
     * camera-relative into the shared pose, and each caster's batches are flushed with bloom
     * before the next caster. If irisProxy is true, emitIrisChargeProxy is used instead and
     * nothing is flushed here.
     */
    private static void renderInternal(
        PoseStack poseStack, MultiBufferSource.BufferSource buffers, Camera camera,
        float partialTick, List<LivingEntity> casters, boolean irisProxy) {

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        float glow = ZoltraakCinematicClientConfig.getExplosionGlow();
        if (glow <= 0.004f) return;

        // right and up are the camera's screen axes in world space. Billboards, cross rays and
        // suction lines are laid out along them so they face the viewer.
        Vec3 cam = camera.getPosition();
        Vec3 right = new Vec3(new Vector3f(1.0f, 0.0f, 0.0f).rotate(mc.getEntityRenderDispatcher().cameraOrientation()));
        Vec3 up = new Vec3(new Vector3f(0.0f, 1.0f, 0.0f).rotate(mc.getEntityRenderDispatcher().cameraOrientation()));
        double r = ZoltraakCinematicConfig.getExplosionRadius();
        // Animation clock in ticks plus the partial tick. It is shared by every caster, so all
        // rotations and particle cycles stay in step.
        float t = (mc.player != null ? mc.player.tickCount : 0) + partialTick;
        ChargeSettings charge = ChargeSettings.load();

        // The push is paired with the pop in the finally block, so the caller's pose stack is
        // balanced even if a draw call throws.
        poseStack.pushPose();
        Matrix4f pose = poseStack.last().pose();
        try {
            for (LivingEntity entity : casters) {
                ChargeState state = ACTIVE.get(entity.getUUID());
                if (state == null) continue;
                // Entities with an idle state, or none, are skipped; this excludes the non-casting
                // entities that onRenderLevelStage put in the list.
                if (state.introTicks <= 0 && !state.releasing) continue;

                boolean releasing = state.releasing;
                boolean fired = releasing && state.firedRelease;
                // Sub-tick outro time clamped to the outro length. For example, outroTicks 10 at
                // partial 0.5 in a 44-tick fired release gives outro 10.5 and outroProgress 10.5 /
                // 44 ≈ 0.24; max(1, …) keeps the divisor above zero.
                float outro = releasing ? Mth.clamp(state.outroTicks + partialTick, 0.0f, state.outroMaxTicks) : 0.0f;
                float outroProgress = releasing ? Mth.clamp(outro / Math.max(1, state.outroMaxTicks), 0.0f, 1.0f) : 0.0f;
                // Overall fade: it eases in over the six intro ticks while charging and eases out
                // over the whole outro while releasing.
                float strength = releasing
                    ? 1.0f - ExplosionMagicRenderer.smoothstep(outroProgress)
                    : ExplosionMagicRenderer.smoothstep(state.introTicks / 6.0f);
                // Nearly invisible casters are skipped before any geometry is built.
                if (strength <= 0.008f) continue;

                // A fired release draws the charge as full, so progress-gated layers such as the
                // upper rings stay at their final size during the outro.
                float p = fired ? 1.0f : state.smoothedProgress;
                // True only when the local player's own first-person view is the one rendering.
                // Most sizes and alphas are reduced in that case so the effect does not cover the
                // screen.
                boolean localFirstPerson = entity == mc.player
                    && mc.getCameraEntity() == mc.player
                    && mc.options.getCameraType().isFirstPerson();
                // During a release the frozen anchors are used, so the outro stays where the cast
                // ended; while charging, live interpolated positions are used.
                Vec3 casterPos = releasing && state.anchorCasterWorld != null
                    ? state.anchorCasterWorld
                    : entity.getPosition(partialTick);
                Vec3 staffPos = releasing && state.anchorStaffWorld != null
                    ? state.anchorStaffWorld
                    : ZoltraakCinematicBeamEntity.getStaffAnchorPos(entity, partialTick);
                Vec3 targetPos = releasing && state.anchorTargetWorld != null
                    ? state.anchorTargetWorld
                    : (state.smoothedTarget != null ? state.smoothedTarget : ExplosionSpell.computeTargetPosition(mc.level, entity, partialTick, ExplosionSpell.CAST_RANGE));

                // Camera-relative positions keep vertex coordinates small for float precision.
                // They also let emitCyanStreamPacket use the negated position as the direction
                // toward the camera.
                Vec3 casterRel = casterPos.subtract(cam);
                Vec3 staffRel = staffPos.subtract(cam);
                Vec3 targetRel = targetPos.subtract(cam);

                if (irisProxy) {
                    emitIrisChargeProxy(buffers, pose, casterRel, staffRel, targetRel, right, up, r,
                        p, t, strength, releasing, fired, outro, outroProgress, localFirstPerson, charge);
                    continue;
                }

                // When the world-glow path is active, several auxiliary layers are dimmed, such as
                // by 0.68 via auxGlow, since glow is added elsewhere.
                boolean worldGlow = ShaderCompatibility.useFullDetailPass() && ZoltraakCinematicClientConfig.isWorldGlowActive(true);
                float auxGlow = worldGlow ? 0.68f : 1.0f;
                float fpScale = localFirstPerson ? 0.45f : 1.0f;

                VertexConsumer binReticle = buffers.getBuffer(ZoltraakRenderTypes.EXPLOSION_VORTEX_RING);
                // The release swell grows the disc by up to 16% for a fired release or 8% for a
                // fizzle; its eased input reaches 1 at 72% of the outro.
                double chargeSwell = releasing ? 1.0 + (fired ? 0.16 : 0.08) * ExplosionMagicRenderer.smoothstep(outroProgress / 0.72f) : 1.0;
                // Base radius is 3.2 blocks, growing by up to 4.4 more as charge approaches 0.42,
                // where the eased input p / 0.42 reaches 1. First person scales it by 0.85.
                double discRadius = (3.2 + 4.4 * ExplosionMagicRenderer.smoothstep(p / 0.42f)) * (localFirstPerson ? 0.85 : 1.0) * chargeSwell;
                float discAlpha = strength * (localFirstPerson ? 0.72f : 0.96f);
                ExplosionMagicRenderer.emitHorizDiscQuad(binReticle, pose, casterRel.add(0.0, 0.04, 0.0), discRadius * 1.32, 0.0, 0.56f, 0.1f, 0.98f, strength * (localFirstPerson ? 0.14f : 0.26f) * auxGlow);
                ExplosionMagicRenderer.emitBillboardQuad(binReticle, pose, casterRel.add(0.0, 2.0, 0.0), right, up, discRadius * 0.72, 2.2, 0.26f, 0.1f, 0.98f, strength * (localFirstPerson ? 0.12f : 0.22f) * auxGlow * (releasing ? 0.65f : 1.0f));

                // Ignition stage for the first 0.28 of charge. ig rescales that range to 0..1; for
                // example, p 0.14 gives ig 0.5, burnAlpha exp(-1.3) ≈ 0.27 of strength and a
                // third-person burn radius of 2.9.
                if (!releasing && p < 0.28f) {
                    float ig = p / 0.28f;
                    float burnAlpha = (float) Math.exp(-ig * 2.6) * strength;
                    double burnR = (1.8 + 2.2 * (1.0 - ig)) * (localFirstPerson ? 0.28 : 1.0);
                    ExplosionMagicRenderer.emitBillboardQuad(binReticle, pose, staffRel, right, up, burnR, burnR, 0.14f, 0.1f, 0.98f, burnAlpha * (localFirstPerson ? 0.36f : 0.82f) * (worldGlow ? 0.65f : 1.0f));
                    double ringR = (1.6 + 6.2 * ExplosionMagicRenderer.smoothstep(ig)) * (localFirstPerson ? 0.8 : 1.0);
                    float ringA = (1.0f - ig) * strength * (localFirstPerson ? 0.58f : 0.82f);
                    ExplosionMagicRenderer.emitHorizDiscQuad(binReticle, pose, casterRel.add(0.0, 0.12, 0.0), ringR, 0.0, 0.08f, 0.5f, 0.98f, ringA);
                    double coreR = 1.4 + 4.4 * ExplosionMagicRenderer.smoothstep(ig);
                    double coreH = coreR * (localFirstPerson ? 0.72 : 1.0);
                    ExplosionMagicRenderer.emitHorizDiscQuad(binReticle, pose, casterRel.add(0.0, 1.55, 0.0), coreH, 0.0, 0.1f, 0.5f, 0.98f, ringA * 0.72f);
                }

                // The ground blast ring of a fired release lives for the first 20 outro ticks. It
                // grows from 0.42 times the disc radius toward 1.64 times while its alpha eases
                // out.
                if (fired && outro < 20.0f) {
                    float of = outro / 20.0f;
                    float blast = (1.0f - ExplosionMagicRenderer.smoothstep(of)) * (localFirstPerson ? 0.45f : 0.84f);
                    double blastR = discRadius * (0.42 + 1.22 * ExplosionMagicRenderer.smoothstep(of));
                    ExplosionMagicRenderer.emitHorizDiscQuad(binReticle, pose, casterRel.add(0.0, 0.12, 0.0), blastR, 0.0, 0.68f, 0.5f, 0.98f, blast);
                }
                // The main ground disc is drawn in every phase, including both release kinds, and
                // is the only layer here that receives p directly alongside the time term.
                ExplosionMagicRenderer.emitHorizDiscQuad(binReticle, pose, casterRel.add(0.0, 0.07, 0.0), discRadius, -t * 0.052, p, 0.21f, 0.0f, discAlpha);
                // Late-charge flash between p 0.72 and 1.0. Its sine peaks at p 0.86 with alpha
                // equal to strength and is back to zero at p 1.0; the remote cap of 0.98 leaves
                // about 0.22.
                if (!releasing && p > 0.72f) {
                    float flash = (p - 0.72f) / 0.28f;
                    float flashAlpha = (float) Math.sin(flash * Math.PI) * strength;
                    ExplosionMagicRenderer.emitHorizDiscQuad(binReticle, pose, casterRel.add(0.0, 0.1, 0.0), discRadius * (0.55 + 0.68 * flash), 0.0, 0.78f, 0.5f, 0.98f, flashAlpha * (localFirstPerson ? 0.32f : 0.62f));
                }

                // During the release the two pillar rings rise by up to 0.65 blocks (0.455 for the
                // lower one) and widen by up to 12%.
                double outroLift = releasing ? 0.65 * outroProgress : 0.0;
                double outroSwell = releasing ? 1.0 + 0.12 * outroProgress : 1.0;
                // The lower pillar ring appears from p 0.10 and eases in over 0.18. While
                // charging, its radius grows from 72% to full as ring1 rises; during the release
                // it stays full size.
                if (p > 0.10f) {
                    float ring1 = ExplosionMagicRenderer.smoothstep((p - 0.10f) / 0.18f);
                    ExplosionMagicRenderer.emitHorizDiscQuad(binReticle, pose, casterRel.add(0.0, 4.4 + outroLift * 0.7, 0.0), 2.5 * outroSwell * (releasing ? 1.0 : 0.72 + 0.28 * ring1), t * 0.058, p, 0.37f, 0.5f, ring1 * strength * 0.92f);
                }
                // The upper pillar ring starts later, at p 0.20, and eases in over 0.20. It
                // counter-rotates against the lower ring through the negative time factor.
                if (p > 0.20f) {
                    float ring2 = ExplosionMagicRenderer.smoothstep((p - 0.20f) / 0.20f);
                    ExplosionMagicRenderer.emitHorizDiscQuad(binReticle, pose, casterRel.add(0.0, 7.8 + outroLift, 0.0), 4.2 * outroSwell * (releasing ? 1.0 : 0.72 + 0.28 * ring2), -t * 0.048, p, 0.61f, 0.5f, ring2 * strength * 0.95f);
                }
                // The sky layers at the target are drawn only during charge or a fizzled release,
                // never a fired one. ringScale shrinks them by up to 10% as p goes from 0.72 to
                // 1.0.
                if (!fired && p > 0.12f) {
                    float ringScale = 1.0f - 0.10f * ExplosionMagicRenderer.smoothstep((p - 0.72f) / 0.28f);
                    ExplosionMagicRenderer.emitSkyVortexColumn(binReticle, pose, targetRel, r, p, ringScale, strength * 0.98f, 0.42f, t * 0.055);
                    // A glow at the sky apex eases in over the last 0.46 of charge. Its radius
                    // goes from 0.14 r to 0.38 r.
                    if (p > 0.54f) {
                        float sp = ExplosionMagicRenderer.smoothstep((p - 0.54f) / 0.46f);
                        Vec3 skyApex = targetRel.add(0.0, ExplosionMagicRenderer.getSkyApexHeight(r), 0.0);
                        double apexR = r * (0.14 + 0.24 * sp);
                        ExplosionMagicRenderer.emitBillboardQuad(binReticle, pose, skyApex, right, up, apexR, apexR, 0.82f + 0.14f * sp, 0.1f, 0.98f, strength * sp * (worldGlow ? 0.68f : 0.88f));
                    }
                    if (p > 0.48f) {
                        float skyRingAlpha = ExplosionMagicRenderer.smoothstep((p - 0.48f) / 0.34f) * strength;
                        // phase changes about every 1.5 ticks, and the hash seeds then change, so
                        // the 12 spokes jump to new positions rather than moving smoothly.
                        int phase = (int) (t * 0.65f);
                        int layers = ExplosionMagicRenderer.SKY_RING_HEIGHT_FACTORS.length;
                        int spokeCount = 12;
                        for (int s = 0; s < spokeCount; s++) {
                            float h0 = ExplosionMagicRenderer.hashFloat(phase * 31 + s * 19 + 7);
                            float h1 = ExplosionMagicRenderer.hashFloat(phase * 47 + s * 37 + 13);
                            // layerA is capped at layers - 2 so layerB, one or two layers up and
                            // capped at layers - 1, is always a higher layer when at least two
                            // exist. For example, with 5 layers, h0 0.9 and h1 0.7, the layers are
                            // 3 and 4.
                            int layerA = Math.min(layers - 2, (int) (h0 * (layers - 1)));
                            int layerB = Math.min(layers - 1, layerA + 1 + (h1 > 0.65f ? 1 : 0));
                            // The spoke start angle follows the hash plus a slow spin. The end
                            // angle swings up to about ±0.58 radians from it, so spokes run
                            // slanted between rings.
                            double angA = h0 * Math.PI * 2.0 + t * 0.04;
                            double angB = angA + (h1 - 0.5) * 1.15;
                            double radA = ExplosionMagicRenderer.getSkyRingRadius(r, layerA) * ringScale * 0.84;
                            double radB = ExplosionMagicRenderer.getSkyRingRadius(r, layerB) * ringScale * 0.84;
                            Vec3 startPt = targetRel.add(Math.cos(angA) * radA, ExplosionMagicRenderer.getSkyRingY(r, layerA), Math.sin(angA) * radA);
                            Vec3 endPt = targetRel.add(Math.cos(angB) * radB, ExplosionMagicRenderer.getSkyRingY(r, layerB), Math.sin(angB) * radB);
                            double spokeWidth = (0.38 + 0.34 * h1) * (0.75 + 0.25 * charge.particleScale());
                            ExplosionMagicRenderer.emitSoftBloomBeamQuad(binReticle, pose, startPt, endPt, Vec3.ZERO, spokeWidth, 0.22f, 0.42f + 0.26f * h1, skyRingAlpha * (worldGlow ? 0.72f : 0.92f));
                        }
                    }
                    // Faint full rings at every sky layer ease in from p 0.12 over 0.25; the whole
                    // loop is skipped once their alpha is 0.008 or less.
                    float skyRingsAlpha = ExplosionMagicRenderer.smoothstep((p - 0.12f) / 0.25f) * strength * (worldGlow ? 0.16f : 0.20f);
                    if (skyRingsAlpha > 0.008f) {
                        int layers = ExplosionMagicRenderer.SKY_RING_HEIGHT_FACTORS.length;
                        for (int layer = 0; layer < layers; layer++) {
                            double y = ExplosionMagicRenderer.getSkyRingY(r, layer);
                            double rr = ExplosionMagicRenderer.getSkyRingRadius(r, layer) * 1.15 * ringScale;
                            // Alpha rises linearly from half at the lowest layer to full at the
                            // highest; with 5 layers, layer 2 gets 0.75. max(1, …) avoids dividing
                            // by zero when there is a single layer.
                            float layerA = skyRingsAlpha * (0.5f + 0.5f * ((float) layer / Math.max(1, layers - 1)));
                            ExplosionMagicRenderer.emitHorizDiscQuad(binReticle, pose, targetRel.add(0.0, y, 0.0), rr, 0.0, 0.48f, 0.1f, 0.98f, layerA);
                        }
                    }
                }

                // Mana streams drawn from around the caster into the staff
                if (!releasing && (!localFirstPerson || p > 0.08f) && p < 0.74f) {
                    // The streams stop before p 0.74, and in first person they wait until p 0.08,
                    // so the player's own view is not crossed by them at ignition.
                    emitManaAbsorptionStreams(binReticle, pose, casterRel, staffRel, right, p, t, strength * (localFirstPerson ? 0.42f : 0.9f), localFirstPerson, false);
                }

                // The staff core follows strength while charging. During the release it fades on
                // its own clock: over 15 ticks after a fired release and 12 after a fizzle.
                float coreAlphaMul = releasing ? 1.0f - ExplosionMagicRenderer.smoothstep(outro / (fired ? 15.0f : 12.0f)) : strength;
                if (coreAlphaMul > 0.015f) {
                    // During the release the core swells by up to 42% over its first 10 ticks
                    // while fading.
                    double focusPulse = releasing ? 1.0 + 0.42 * ExplosionMagicRenderer.smoothstep(outro / 10.0f) : 1.0;
                    double focusSize = (0.54 + 0.68 * Math.pow(p, 1.1)) * (localFirstPerson ? 0.34 : 1.0) * focusPulse;
                    ExplosionMagicRenderer.emitBillboardQuad(binReticle, pose, staffRel, right, up, focusSize * 2.05, focusSize * 2.05, releasing && fired ? 0.68f : 0.08f, 0.1f, 0.98f, coreAlphaMul * (0.44f + 0.18f * p) * fpScale * (worldGlow ? 0.85f : 1.0f));
                    ExplosionMagicRenderer.emitBillboardQuad(binReticle, pose, staffRel, right, up, focusSize * 1.15, focusSize * 1.15, 0.15f, 0.1f, 0.98f, coreAlphaMul * (0.72f + 0.14f * p) * (localFirstPerson ? 0.6f : 1.0f));
                    ExplosionMagicRenderer.emitBillboardQuad(binReticle, pose, staffRel, right, up, focusSize * 0.52, focusSize * 0.52, 0.98f, 0.1f, 0.98f, coreAlphaMul * (localFirstPerson ? 0.78f : 0.96f));
                }

                // Late-charge flare at the staff with cross rays and suction lines
                boolean phantomTrans = !releasing && p > 0.56f || fired && outro < 16.0f;
                // && binds tighter than ||, so the flare shows either while charging above p 0.56
                // or for the first 16 ticks of a fired release.
                if (phantomTrans) {
                    // Maps p from 0.56..0.98 onto 0..1. The sine alpha therefore peaks near p 0.77
                    // and reaches zero at 0.98, the cap for remote casters.
                    float phantomP = Mth.clamp((p - 0.56f) / 0.42f, 0.0f, 1.0f);
                    float phantomAlpha = releasing
                        ? (1.0f - ExplosionMagicRenderer.smoothstep(outro / 16.0f)) * 0.68f
                        : (float) Math.sin(phantomP * Math.PI) * strength;
                    double phantomPulse = releasing ? 1.0 + 0.78 * ExplosionMagicRenderer.smoothstep(outro / 16.0f) : 1.0;
                    double phantomSize = (1.8 + 2.1 * Math.sin(phantomP * Math.PI * 0.78)) * (localFirstPerson ? 0.52 : 1.0) * phantomPulse;
                    ExplosionMagicRenderer.emitBillboardQuad(binReticle, pose, staffRel, right, up, phantomSize, phantomSize, p, 0.67f, 0.72f, phantomAlpha * 0.94f);

                    // While charging, rays pulse with the flare alpha. During a fired release they
                    // fade over 11 ticks from 0.75.
                    float rayPulse = releasing ? (1.0f - ExplosionMagicRenderer.smoothstep(outro / 11.0f)) * 0.75f : phantomAlpha;
                    if (charge.crossRays() > 0 && rayPulse > 0.02f) {
                        double rayLen = phantomSize * (localFirstPerson ? 0.88 : 1.38) * charge.particleScale();
                        double rayWidth = (localFirstPerson ? 0.07 : 0.17) * rayPulse * (0.7 + 0.3 * charge.particleScale());
                        // Each ray is drawn through the staff in both directions, so n rays spaced
                        // by π / n give 2n evenly spaced arms. For example, 4 rays give 8 arms,
                        // 45° apart, turning slowly with t.
                        for (int ray = 0; ray < charge.crossRays(); ray++) {
                            double rayAngle = ray * (Math.PI / charge.crossRays()) + 0.32 + t * 0.022;
                            // With more than two rays, odd-numbered rays are drawn shorter (0.78)
                            // and thinner (0.76), giving alternating long and short arms.
                            double u = charge.crossRays() > 2 && ray % 2 == 1 ? 0.78 : 1.05;
                            double v = charge.crossRays() > 2 && ray % 2 == 1 ? 0.76 : 1.05;
                            Vec3 rayDir = right.scale(Math.cos(rayAngle)).add(up.scale(Math.sin(rayAngle)));
                            ExplosionMagicRenderer.emitSoftBloomBeamQuad(binReticle, pose, staffRel.subtract(rayDir.scale(rayLen * u)), staffRel.add(rayDir.scale(rayLen * u)), Vec3.ZERO, rayWidth * v, 0.35f, 0.85f, rayPulse * (localFirstPerson ? 0.48f : 0.88f));
                        }
                    }

                    if (!releasing) {
                        // A suction line count of zero skips this loop, so the division by lines
                        // inside it is never reached.
                        int lines = charge.suctionLines();
                        for (int line = 0; line < lines; line++) {
                            float s0 = ExplosionMagicRenderer.hashFloat(line * 31 + 5);
                            float s1 = ExplosionMagicRenderer.hashFloat(line * 53 + 17);
                            // Each line cycles 0..1 at its own hashed speed, and line / lines
                            // staggers the starting phases evenly.
                            float sp = (t * (0.058f + 0.020f * s1) + (float) line / lines) % 1.0f;
                            double ang = line * (Math.PI * 2.0 / lines) + s0 * 0.42;
                            // The shell shrinks as sp grows, from (1.52 + 0.32 s0) times
                            // phantomSize at sp 0 down to 14% of that at sp 1, so lines move
                            // inward toward the staff.
                            double shellR = phantomSize * ((1.52 + 0.32 * s0) * (1.0 - 0.86 * sp));
                            Vec3 shellDir = right.scale(Math.cos(ang)).add(up.scale(Math.sin(ang)));
                            // The head sits outside the shell by a hashed length; the tail sits
                            // 0.30 inside it but never nearer than 0.14 to the staff.
                            Vec3 head = staffRel.add(shellDir.scale(shellR + (0.72 + 0.42 * s1) * charge.particleScale()));
                            Vec3 tail = staffRel.add(shellDir.scale(Math.max(0.14, shellR - 0.30)));
                            float alpha = phantomAlpha * (float) Math.sin(sp * Math.PI) * 0.88f;
                            ExplosionMagicRenderer.emitSoftBloomBeamQuad(binReticle, pose, head, tail, Vec3.ZERO, 0.10 * charge.particleScale(), 0.25f, 0.85f, alpha);
                        }
                    }
                }

                // Gold sparks rising around the caster
                double lift = releasing ? outro * 0.14 : 0.0;
                // During the release sparks and stars keep rising by 0.14 blocks per outro tick
                // and their orbit widens by 1.5% per tick.
                double spin = releasing ? 1.0 + outro * 0.015 : 1.0;
                int motes = charge.goldSparks();
                for (int mote = 0; mote < motes; mote++) {
                    float m0 = ExplosionMagicRenderer.hashFloat(mote * 23 + 3);
                    float m1 = ExplosionMagicRenderer.hashFloat(mote * 47 + 11);
                    float m2 = ExplosionMagicRenderer.hashFloat(mote * 61 + 29);
                    // Each spark climbs through one cycle, where sp goes from 0 to 1. Its height
                    // goes from 0.10 to 5.3 blocks at zero charge and up to 7.1 at full charge,
                    // and the sine fade hides the wrap back to the bottom.
                    float sp = (t * (0.015f + 0.016f * m0) + (float) mote / motes) % 1.0f;
                    double ang = mote * 2.39996 + t * (0.022 + 0.012 * m2) + m1 * 2.0;
                    // sqrt(m1) spreads the orbit radii so sparks are not packed near the inner
                    // edge. The third-person span is 0.7 to 5.3 blocks before spin is applied.
                    double shellR = ((localFirstPerson ? 1.5 : 0.7) + (localFirstPerson ? 2.6 : 4.6) * Math.sqrt(m1)) * spin;
                    Vec3 glyphPos = casterRel.add(Math.cos(ang) * shellR, 0.10 + sp * (5.2 + 1.8 * p) + lift * (0.65 + 0.70 * m0), Math.sin(ang) * shellR);
                    float glyphAlpha = strength * (float) Math.sin(sp * Math.PI) * (0.72f + 0.28f * p);
                    // Sparks near the ends of their cycle are too faint to draw and are skipped.
                    if (glyphAlpha <= 0.02f) continue;
                    double glyphSize = (0.11 + 0.13 * m0) * charge.particleScale();
                    ExplosionMagicRenderer.emitBillboardQuad(binReticle, pose, glyphPos, right, up, glyphSize, glyphSize, 0.64f + 0.20f * m1, 0.10f, 0.98f, glyphAlpha);
                }

                // Four-point stars orbiting upward around the caster
                VertexConsumer starBuffer = buffers.getBuffer(ZoltraakRenderTypes.LIGHT);
                // Stars use the same stagger pattern as sparks, but their orbit narrows as they
                // climb: the radius factor goes from 1.12 at sp 0 to 0.751 at sp 1.
                int stars = charge.casterStars();
                for (int star = 0; star < stars; star++) {
                    float s0 = ExplosionMagicRenderer.hashFloat(star * 41 + 9);
                    float s1 = ExplosionMagicRenderer.hashFloat(star * 73 + 13);
                    float sp = (t * (0.018f + 0.014f * s0) + (float) star / stars) % 1.0f;
                    double ang = star * 2.399 + t * (0.036 + 0.010 * s1);
                    double ringR = (localFirstPerson ? 1.8 : 3.8) * (0.30 + 0.82 * (1.0 - sp * 0.45)) * spin;
                    Vec3 starPos = casterRel.add(Math.cos(ang) * ringR, 0.2 + sp * 5.2 + lift * (0.65 + 0.70 * s0), Math.sin(ang) * ringR);
                    float alpha = strength * (float) Math.sin(sp * Math.PI) * 0.95f;
                    if (alpha <= 0.02f) continue;
                    // Star size breathes between 0.68 and 1.10 times its base with a per-star
                    // phase. star % 4 picks one of the four fixed colours.
                    emitBloomingFourPointStar(starBuffer, binReticle, pose, starPos, right, up, (0.16 + 0.16 * s0) * charge.particleScale() * (0.68 + 0.42 * (float) Math.sin(t * 0.25 + star)), star % 4, alpha);
                }

                // Particles arcing from the staff up to the sky apex
                float arcFade = releasing ? Math.max(0.0f, 1.0f - ExplosionMagicRenderer.smoothstep(outro / 16.0f)) : 1.0f;
                // Particles arc from the staff toward the sky apex once p passes 0.16. During the
                // release they fade out over 16 ticks, for fired and fizzled releases alike.
                if (p > 0.16f && arcFade > 0.02f) {
                    float arcStrength = ExplosionMagicRenderer.smoothstep((p - 0.16f) / 0.20f) * strength * arcFade;
                    Vec3 skyApexArc = targetRel.add(0.0, ExplosionMagicRenderer.getSkyApexHeight(r), 0.0);
                    // The configured sky height scales the arc lift from 0.7 at setting 0 to 1.0
                    // at setting 1.
                    float arcLiftScale = 0.7f + 0.3f * ZoltraakCinematicClientConfig.getExplosionSkyHeight();
                    int arcCount = charge.arcParticles();
                    for (int arc = 0; arc < arcCount; arc++) {
                        float a0 = ExplosionMagicRenderer.hashFloat(arc * 71 + 19);
                        float a1 = ExplosionMagicRenderer.hashFloat(arc * 89 + 31);
                        float ap = (t * (0.025f + 0.010f * a1) + (float) arc / arcCount) % 1.0f;
                        Vec3 linePos = staffRel.lerp(skyApexArc, ap);
                        // Each particle follows the straight staff-to-apex line, lifted by a sine
                        // hump of 5.6 to 9.8 blocks and swayed sideways along the camera's right
                        // axis, so the path reads as a parabola.
                        double liftArc = Math.sin(ap * Math.PI) * (5.6 + 4.2 * a0) * arcLiftScale + lift * 0.45;
                        Vec3 parabolaPos = linePos.add(right.scale(Math.sin(ap * Math.PI * 2.0 + arc * 0.9) * (0.9 + 1.6 * a1))).add(0.0, liftArc, 0.0);
                        float arcAlpha = arcStrength * (float) Math.sin(ap * Math.PI) * 0.92f;
                        // Every third arc particle is drawn as a blooming star and the rest as
                        // plain billboards. For example, arcs 0, 3 and 6 are stars.
                        if (arc % 3 == 0) {
                            emitBloomingFourPointStar(starBuffer, binReticle, pose, parabolaPos, right, up, (0.18 + 0.14 * a0) * charge.particleScale(), arc % 4, arcAlpha);
                        } else {
                            double streamSize = (0.16 + 0.12 * a0) * charge.particleScale();
                            ExplosionMagicRenderer.emitBillboardQuad(binReticle, pose, parabolaPos, right, up, streamSize, streamSize, 0.72f + 0.10f * a1, 0.10f, 0.98f, arcAlpha);
                        }
                    }
                }

                // Star column spiralling below the sky apex, skipped after a fired release
                if (p > 0.14f && !(releasing && fired)) {
                    // Spiral of stars rising from the sky base to the apex around the target. It
                    // eases in from p 0.14 and is drawn during charge and fizzled releases only.
                    float galaxyStrength = ExplosionMagicRenderer.smoothstep((p - 0.14f) / 0.22f) * strength;
                    // At least 24 stars are drawn. For example, 40 arc particles give round(46) =
                    // 46, while 10 arc particles give the floor of 24.
                    int fallCount = Math.max(24, Math.round(charge.arcParticles() * 1.15f));
                    double galaxyApex = ExplosionMagicRenderer.getSkyApexHeight(r);
                    // The base sits at 56% of the lowest sky ring height, but never below 4 blocks
                    // above the target.
                    double galaxyBase = Math.max(4.0, ExplosionMagicRenderer.getSkyRingY(r, 0) * 0.56);
                    for (int fall = 0; fall < fallCount; fall++) {
                        float f0 = ExplosionMagicRenderer.hashFloat(fall * 59 + 17);
                        float fp = (t * (0.018f + 0.012f * f0) + (float) fall / fallCount) % 1.0f;
                        double fy = galaxyBase + fp * (galaxyApex - galaxyBase);
                        // The orbit widens with height, from 0.08 r near the base to 0.72 r at the
                        // apex before the per-star factor and the configured ring scale are
                        // applied.
                        double swellRing = r * (0.08 + 0.64 * Math.pow(fp, 1.32)) * (0.55 + 0.55 * f0) * ZoltraakCinematicClientConfig.getExplosionSkyRingScale();
                        double ring = fall * 2.1 + t * 0.075 - fp * 4.2;
                        Vec3 fallPos = targetRel.add(Math.cos(ring) * swellRing, fy, Math.sin(ring) * swellRing);
                        float fallAlpha = galaxyStrength * (float) Math.sin(fp * Math.PI) * 0.92f;
                        // fall % 5 can be 4, which emitBloomingFourPointStar handles with its
                        // default colour.
                        emitBloomingFourPointStar(starBuffer, binReticle, pose, fallPos, right, up, (0.22 + 0.24 * f0) * charge.particleScale(), fall % 5, fallAlpha);
                    }
                }

                // Both batches are flushed with bloom once per caster. The light batch gets at
                // least 0.45 glow, so stars stay visible at low glow settings.
                float beamGlow = worldGlow ? glow * 0.86f : glow;
                ZoltraakRenderPass.endBatchWithBloom(buffers, ZoltraakRenderTypes.EXPLOSION_VORTEX_RING, beamGlow);
                ZoltraakRenderPass.endBatchWithBloom(buffers, ZoltraakRenderTypes.LIGHT, Math.max(0.45f, beamGlow));

                // The horizontal lens haze at the sky apex appears from p 0.42, only when not
                // fired, and only if flares are enabled and their strength is above 0.01.
                if (!fired && p > 0.42f && charge.skyFlareStrength() > 0.01f && ZoltraakCinematicClientConfig.isLensFlaresEnabled()) {
                    float lensStrength = charge.skyFlareStrength();
                    float lensAlpha = ExplosionMagicRenderer.smoothstep((p - 0.42f) / 0.24f) * strength;
                    VertexConsumer lensBuffer = buffers.getBuffer(ZoltraakRenderTypes.ZOL_GLOW);
                    Vec3 hazeAnchor = targetRel.add(0.0, ExplosionMagicRenderer.getSkyApexHeight(r), 0.0);
                    // The haze length follows the square root of strength, floored at 0.35.
                    // Strength 1 gives 1.24 r, while 0.04 gives sqrt 0.2, raised to 0.35, so 0.434
                    // r.
                    double hazeLong = r * (1.24 * Math.max(0.35, Math.sqrt(lensStrength)));
                    double hazeShort = 1.45 * (0.65 + 0.35 * lensStrength);
                    // Both haze alphas are clamped below 1 so strong flare settings cannot
                    // saturate. The wider core uses the lower cap of 0.96.
                    float hazeCore = Mth.clamp(lensAlpha * Math.min(1.35f, lensStrength) * (worldGlow ? 0.56f : 0.82f), 0.0f, 0.96f);
                    float hazeBloom = Mth.clamp(lensAlpha * Math.min(1.50f, lensStrength) * (worldGlow ? 0.68f : 0.92f), 0.0f, 0.98f);
                    ExplosionMagicRenderer.emitBillboardQuad(lensBuffer, pose, hazeAnchor, right, up, hazeLong, hazeShort, 1.00f, 0.82f, 0.30f, hazeCore);
                    ExplosionMagicRenderer.emitBillboardQuad(lensBuffer, pose, hazeAnchor, right, up, hazeLong * 0.82, hazeShort * 0.38, 1.00f, 0.96f, 0.72f, hazeBloom);
                    ZoltraakRenderPass.endBatchWithBloom(buffers, ZoltraakRenderTypes.ZOL_GLOW, beamGlow);
                }
            }
        } finally {
            // Runs even when a draw throws, restoring the caller's pose stack.
            poseStack.popPose();
        }
    }

    /**
     * This is a lighter version of the charge for the Iris emissive pass. Particle counts are
     * thinned by a step: for example, 200 gold sparks with a step of 200 / 64 = 3 draw 67 sparks.
     * Colour channels are scaled by irisFadeGuard of the matching alpha.
     */
    private static void emitIrisChargeProxy(
        MultiBufferSource.BufferSource buffers, Matrix4f pose,
        Vec3 castRel, Vec3 staffRel, Vec3 targetRel, Vec3 right, Vec3 up,
        double r, float p, float t, float strength, boolean releasing, boolean fired,
        float outro, float outroProgress, boolean fpFirstPerson, ChargeSettings charge) {
        // Everything in the proxy goes into the single emissive batch, which renderIrisPhase1 ends
        // after renderInternal returns.
        VertexConsumer binIris = buffers.getBuffer(ZoltraakRenderTypes.IRIS_EMISSIVE_QUAD);
        // Fixed world X and Z axes lay the ground and sky rings flat regardless of camera
        // orientation.
        Vec3 archAxisX = new Vec3(1.0, 0.0, 0.0);
        Vec3 archAxisZ = new Vec3(0.0, 0.0, 1.0);
        // Disc size uses the same formula as renderInternal, so the proxy rings line up with the
        // full-detail ground disc.
        double chargeSwell = releasing ? 1.0 + (fired ? 0.16 : 0.08) * ExplosionMagicRenderer.smoothstep(outroProgress / 0.72f) : 1.0;
        double discRadius = (3.2 + 4.4 * ExplosionMagicRenderer.smoothstep(p / 0.42f)) * (fpFirstPerson ? 0.85 : 1.0) * chargeSwell;
        float discAlpha = strength * (fpFirstPerson ? 0.20f : 0.62f);
        float discFade = ZoltraakRenderPass.irisFadeGuard(discAlpha);
        // Two concentric feathered rings stand in for the textured ground disc: an outer band at
        // 0.78..0.96 of the radius and an inner band at 0.46..0.62 at 75% alpha.
        ZoltraakRenderPass.emitFeatheredRing(binIris, pose, castRel.add(0.0, 0.1, 0.0), archAxisX, archAxisZ, discRadius * 0.78, discRadius * 0.87, discRadius * 0.96, 28, 1.00f * discFade, 0.46f * discFade, 0.08f * discFade, discAlpha);
        ZoltraakRenderPass.emitFeatheredRing(binIris, pose, castRel.add(0.0, 0.11, 0.0), archAxisX, archAxisZ, discRadius * 0.46, discRadius * 0.54, discRadius * 0.62, 24, 0.98f * discFade, 0.28f * discFade, 0.05f * discFade, discAlpha * 0.75f);

        // The fired blast ring lasts 20 ticks, like in renderInternal, but is dimmer: it peaks at
        // 0.54, or 0.20 in first person.
        if (fired && outro < 20.0f) {
            float of = outro / 20.0f;
            float blast = (1.0f - ExplosionMagicRenderer.smoothstep(of)) * (fpFirstPerson ? 0.20f : 0.54f);
            float blastFade = ZoltraakRenderPass.irisFadeGuard(blast);
            double blastR = discRadius * (0.42 + 1.22 * ExplosionMagicRenderer.smoothstep(of));
            ZoltraakRenderPass.emitFeatheredRing(binIris, pose, castRel.add(0.0, 0.12, 0.0), archAxisX, archAxisZ, blastR * 0.80, blastR * 0.90, blastR * 1.00, 26, 1.00f * blastFade, 0.62f * blastFade, 0.16f * blastFade, blast);
        }

        double chargeLift = releasing ? 0.65 * outroProgress : 0.0;
        double chargeSwell2 = releasing ? 1.0 + 0.12 * outroProgress : 1.0;
        // The pillar rings appear together from p 0.14 with no ease-in, at the same heights and
        // release lift as renderInternal.
        if (p > 0.14f) {
            float pillarAlpha = strength * (fpFirstPerson ? 0.18f : 0.56f);
            float pillarFade = ZoltraakRenderPass.irisFadeGuard(pillarAlpha);
            ZoltraakRenderPass.emitFeatheredRing(binIris, pose, castRel.add(0.0, 4.4 + chargeLift * 0.7, 0.0), archAxisX, archAxisZ, 1.85 * chargeSwell2, 2.20 * chargeSwell2, 2.55 * chargeSwell2, 22, 1.00f * pillarFade, 0.44f * pillarFade, 0.08f * pillarFade, pillarAlpha);
            ZoltraakRenderPass.emitFeatheredRing(binIris, pose, castRel.add(0.0, 7.8 + chargeLift, 0.0), archAxisX, archAxisZ, 3.25 * chargeSwell2, 3.85 * chargeSwell2, 4.45 * chargeSwell2, 22, 1.00f * pillarFade, 0.44f * pillarFade, 0.08f * pillarFade, pillarAlpha);
        }

        // The stream window matches renderInternal except that first person waits until p 0.10.
        // Streams are also drawn much dimmer here.
        if (!releasing && (!fpFirstPerson || p > 0.10f) && p < 0.74f)
            emitManaAbsorptionStreams(binIris, pose, castRel, staffRel, right, p, t, strength * (fpFirstPerson ? 0.14f : 0.56f), fpFirstPerson, true);

        // Sky rings for charge and fizzled releases. Each layer gets a wide outer band and a
        // narrow inner band, with alpha rising from 55% at the lowest layer to 100% at the
        // highest.
        if (!fired && p > 0.14f) {
            float skyRingAlpha = ExplosionMagicRenderer.smoothstep((p - 0.14f) / 0.24f) * strength * 0.58f;
            float skyRingFade = ZoltraakRenderPass.irisFadeGuard(skyRingAlpha);
            int skyLayers = ExplosionMagicRenderer.SKY_RING_SCALE_FACTORS.length;
            for (int layer = 0; layer < skyLayers; layer++) {
                double y = ExplosionMagicRenderer.getSkyRingY(r, layer);
                double rr = ExplosionMagicRenderer.getSkyRingRadius(r, layer);
                float layerA = skyRingAlpha * (0.55f + 0.45f * ((float) layer / Math.max(1, skyLayers - 1)));
                ZoltraakRenderPass.emitFeatheredRing(binIris, pose, targetRel.add(0.0, y, 0.0), archAxisX, archAxisZ, rr * 0.76, rr * 0.83, rr * 0.90, 26, 1.00f * skyRingFade, 0.44f * skyRingFade, 0.08f * skyRingFade, layerA);
                ZoltraakRenderPass.emitFeatheredRing(binIris, pose, targetRel.add(0.0, y, 0.0), archAxisX, archAxisZ, rr * 0.32, rr * 0.37, rr * 0.42, 20, 1.00f * skyRingFade, 0.62f * skyRingFade, 0.16f * skyRingFade, layerA * 0.72f);
            }
            // The proxy lens streak uses the same gating and ease-in as the haze in
            // renderInternal. Its two alphas are capped at 0.64 and 0.36.
            if (p > 0.42f && charge.skyFlareStrength() > 0.01f && ZoltraakCinematicClientConfig.isLensFlaresEnabled()) {
                float lensStrengthIris = charge.skyFlareStrength();
                float lensAlphaIris = ExplosionMagicRenderer.smoothstep((p - 0.42f) / 0.24f) * strength;
                float lensFade = ZoltraakRenderPass.irisFadeGuard(lensAlphaIris);
                ZoltraakRenderPass.emitFeatheredLensStreak(binIris, pose, targetRel.add(0.0, ExplosionMagicRenderer.getSkyApexHeight(r), 0.0), right, up, r * 0.92 * Math.max(0.35, Math.sqrt(lensStrengthIris)), 0.12 * lensStrengthIris, 0.72 * Math.min(1.6, 0.65 + 0.30 * lensStrengthIris), 1.00f * lensFade, 0.90f * lensFade, 0.44f * lensFade, Mth.clamp(lensAlphaIris * 0.38f * Math.min(1.3f, lensStrengthIris), 0.0f, 0.64f), 0.98f * lensFade, 0.54f * lensFade, 0.10f * lensFade, Mth.clamp(lensAlphaIris * 0.18f * Math.min(1.3f, lensStrengthIris), 0.0f, 0.36f));
            }
        }

        // Same core fade clock as renderInternal, drawn as one feathered star burst at the staff
        // instead of three billboards.
        float chargeCore = releasing ? 1.0f - ExplosionMagicRenderer.smoothstep(outro / (fired ? 15.0f : 12.0f)) : strength;
        if (chargeCore > 0.015f) {
            float coreAlpha = (0.42f + 0.34f * p) * chargeCore * (fpFirstPerson ? 0.26f : 0.92f);
            float coreFade = ZoltraakRenderPass.irisFadeGuard(coreAlpha);
            double focusPulse = releasing ? 1.0 + 0.42 * ExplosionMagicRenderer.smoothstep(outro / 10.0f) : 1.0;
            double focusSize = (0.58 + 0.68 * p) * (fpFirstPerson ? 0.36 : 1.05) * focusPulse;
            ZoltraakRenderPass.emitFeatheredStarBurst(binIris, pose, staffRel, right, up, focusSize, 1.00f * coreFade, 0.36f * coreFade, 0.90f * coreFade, coreAlpha);
        }

        // Same window as phantomTrans in renderInternal, where && binds tighter than ||.
        boolean phantomWindow = !releasing && p > 0.56f || fired && outro < 16.0f;
        if (phantomWindow) {
            float phantomP = Mth.clamp((p - 0.56f) / 0.42f, 0.0f, 1.0f);
            float phantomAlpha = releasing
                ? (1.0f - ExplosionMagicRenderer.smoothstep(outro / 16.0f)) * (fpFirstPerson ? 0.16f : 0.46f)
                : (float) Math.sin(phantomP * Math.PI) * strength * (fpFirstPerson ? 0.18f : 0.52f);
            float phantomFade = ZoltraakRenderPass.irisFadeGuard(phantomAlpha);
            double phantomPulse = releasing ? 1.0 + 0.78 * ExplosionMagicRenderer.smoothstep(outro / 16.0f) : 1.0;
            double phantomSize = (1.8 + 2.1 * Math.sin(phantomP * Math.PI * 0.78)) * (fpFirstPerson ? 0.52 : 1.0) * phantomPulse;
            // This ring is built on the camera's right and up axes, so it faces the viewer, unlike
            // the flat ground rings.
            ZoltraakRenderPass.emitFeatheredRing(binIris, pose, staffRel, right, up, phantomSize * 0.68, phantomSize * 0.75, phantomSize * 0.84, 24, 0.96f * phantomFade, 0.84f * phantomFade, 1.00f * phantomFade, phantomAlpha);
            float rayPulse = releasing ? (1.0f - ExplosionMagicRenderer.smoothstep(outro / 11.0f)) * (fpFirstPerson ? 0.16f : 0.45f) : phantomAlpha;
            if (charge.crossRays() > 0 && rayPulse > 0.015f) {
                double rayLen = phantomSize * (fpFirstPerson ? 0.72 : 1.18) * charge.particleScale();
                for (int ray = 0; ray < charge.crossRays(); ray++) {
                    double rayAngle = ray * (Math.PI / charge.crossRays()) + 0.32 + t * 0.022;
                    // Each streak is given the ray direction and its perpendicular in the camera
                    // plane, so it spans the staff the same way as the beam pairs in
                    // renderInternal.
                    ZoltraakRenderPass.emitFeatheredLensStreak(binIris, pose, staffRel, right.scale(Math.cos(rayAngle)).add(up.scale(Math.sin(rayAngle))), right.scale(-Math.sin(rayAngle)).add(up.scale(Math.cos(rayAngle))), rayLen, 0.035 * charge.particleScale(), 0.16 * charge.particleScale(), 1.00f * phantomFade, 0.92f * phantomFade, 0.56f * phantomFade, rayPulse * 0.85f, 0.98f * phantomFade, 0.58f * phantomFade, 0.12f * phantomFade, rayPulse * 0.40f);
                }
            }
            if (!releasing) {
                int lines = charge.suctionLines();
                int lineStep = Math.max(1, lines / 16);
                for (int line = 0; line < lines; line += lineStep) {
                    float s0 = ExplosionMagicRenderer.hashFloat(line * 31 + 5);
                    float s1 = ExplosionMagicRenderer.hashFloat(line * 53 + 17);
                    // Phases still divide by the full count, so the lines that are drawn keep the
                    // same timing as their full-detail counterparts.
                    float sp = (t * (0.058f + 0.020f * s1) + (float) line / lines) % 1.0f;
                    double ang = line * (Math.PI * 2.0 / lines) + s0 * 0.42;
                    double shellR = phantomSize * ((1.48 + 0.28 * s0) * (1.0 - 0.86 * sp));
                    Vec3 shellDir = right.scale(Math.cos(ang)).add(up.scale(Math.sin(ang)));
                    Vec3 head = staffRel.add(shellDir.scale(shellR + 0.16));
                    // right × up is the camera's view axis, so crossing shellDir with it gives a
                    // side vector in the camera plane. If the result is near zero, up is used
                    // instead.
                    Vec3 across = shellDir.cross(right.cross(up));
                    Vec3 side;
                    if (across.lengthSqr() < 1e-4) {
                        side = up;
                    } else {
                        side = across.normalize();
                    }
                    float alpha = phantomAlpha * (float) Math.sin(sp * Math.PI) * 0.88f;
                    if (alpha > 0.02f)
                        ZoltraakRenderPass.emitFeatheredLensStreak(binIris, pose, head, shellDir, side, (0.36 + 0.18 * s1) * charge.particleScale(), 0.035 * charge.particleScale(), 0.14 * charge.particleScale(), 1.00f * phantomFade, 0.90f * phantomFade, 0.46f * phantomFade, alpha, 0.98f * phantomFade, 0.54f * phantomFade, 0.10f * phantomFade, alpha * 0.40f);
                }
            }
        }

        double goldLift2 = releasing ? outro * 0.14 : 0.0;
        double goldSpin2 = releasing ? 1.0 + outro * 0.015 : 1.0;
        // One alpha and fade serve sparks, stars and arcs; it is far lower in first person (0.20)
        // than in third person (0.46).
        float motesAlpha = strength * (fpFirstPerson ? 0.20f : 0.46f);
        float motesFade = ZoltraakRenderPass.irisFadeGuard(motesAlpha);
        int moteStep = Math.max(1, charge.goldSparks() / 64);
        for (int mote = 0; mote < charge.goldSparks(); mote += moteStep) {
            float m0 = ExplosionMagicRenderer.hashFloat(mote * 23 + 3);
            float m1 = ExplosionMagicRenderer.hashFloat(mote * 47 + 11);
            float m2 = ExplosionMagicRenderer.hashFloat(mote * 61 + 29);
            // Dividing by the full spark count keeps the thinned sparks on the same cycle offsets
            // as in renderInternal, so both passes show the same positions.
            float sp = (t * (0.015f + 0.016f * m0) + (float) mote / charge.goldSparks()) % 1.0f;
            double ang = mote * 2.39996 + t * (0.022 + 0.012 * m2) + m1 * 2.0;
            double shellR = ((fpFirstPerson ? 1.5 : 0.7) + (fpFirstPerson ? 2.6 : 4.6) * Math.sqrt(m1)) * goldSpin2;
            Vec3 glyphPos = castRel.add(Math.cos(ang) * shellR, 0.10 + sp * (5.2 + 1.8 * p) + goldLift2 * (0.65 + 0.70 * m0), Math.sin(ang) * shellR);
            float alpha = motesAlpha * (float) Math.sin(sp * Math.PI);
            if (alpha <= 0.02f) continue;
            double glyphSize = (0.24 + 0.18 * m0) * charge.particleScale();
            ZoltraakRenderPass.emitFeatheredStarBurst(binIris, pose, glyphPos, right, up, glyphSize, 1.00f * motesFade, 0.84f * motesFade, 0.28f * motesFade, alpha);
        }

        // Stars are thinned to about 48. For example, 100 stars give a step of 2, so 50 are drawn.
        int starStep = Math.max(1, charge.casterStars() / 48);
        for (int star = 0; star < charge.casterStars(); star += starStep) {
            float s0 = ExplosionMagicRenderer.hashFloat(star * 41 + 9);
            float s1 = ExplosionMagicRenderer.hashFloat(star * 73 + 13);
            float sp = (t * (0.018f + 0.014f * s0) + (float) star / charge.casterStars()) % 1.0f;
            double ang = star * 2.399 + t * (0.036 + 0.010 * s1);
            double shellR = (fpFirstPerson ? 1.8 : 3.8) * (0.30 + 0.82 * (1.0 - sp * 0.45)) * goldSpin2;
            Vec3 starPos = castRel.add(Math.cos(ang) * shellR, 0.2 + sp * 5.2 + goldLift2 * (0.65 + 0.70 * s0), Math.sin(ang) * shellR);
            float alpha = motesAlpha * 1.15f * (float) Math.sin(sp * Math.PI);
            if (alpha <= 0.02f) continue;
            float rr = 1.0f, gg = 0.88f, bb = 0.24f;
            // The four colours follow star % 4 like the full pass. The default branch covers index
            // 3 and repeats the starting values.
            switch (star % 4) { case 0: rr = 0.26f; gg = 1.0f; bb = 0.42f; break; case 1: rr = 1.0f; gg = 0.30f; bb = 0.88f; break; case 2: rr = 0.24f; gg = 0.90f; bb = 1.0f; break; default: rr = 1.0f; gg = 0.88f; bb = 0.24f; break; }
            ZoltraakRenderPass.emitFeatheredStarBurst(binIris, pose, starPos, right, up, (0.36 + 0.28 * s0) * charge.particleScale(), rr * motesFade, gg * motesFade, bb * motesFade, Mth.clamp(alpha, 0.0f, 0.65f));
        }

        // Same 16-tick release fade as arcFade in renderInternal.
        float arcGate = releasing ? Math.max(0.0f, 1.0f - ExplosionMagicRenderer.smoothstep(outro / 16.0f)) : 1.0f;
        if (p > 0.16f && arcGate > 0.02f) {
            float arcStrengthIris = ExplosionMagicRenderer.smoothstep((p - 0.16f) / 0.20f) * motesAlpha * 1.10f * arcGate;
            Vec3 skyApexIris = targetRel.add(0.0, ExplosionMagicRenderer.getSkyApexHeight(r), 0.0);
            // Arcs are thinned to about 40. For example, 90 arc particles give a step of 2, so 45
            // are drawn, each as a star burst capped at alpha 0.60.
            int arcStep = Math.max(1, charge.arcParticles() / 40);
            for (int arc = 0; arc < charge.arcParticles(); arc += arcStep) {
                float a0 = ExplosionMagicRenderer.hashFloat(arc * 71 + 19);
                float a1 = ExplosionMagicRenderer.hashFloat(arc * 89 + 31);
                float ap = (t * (0.025f + 0.010f * a1) + (float) arc / charge.arcParticles()) % 1.0f;
                Vec3 linePos = staffRel.lerp(skyApexIris, ap);
                // Unlike renderInternal, the arc lift here is not scaled by the configured sky
                // height.
                double arcHeightIris = Math.sin(ap * Math.PI) * (5.6 + 4.2 * a0) + goldLift2 * 0.45;
                Vec3 parabolaPos = linePos.add(right.scale(Math.sin(ap * Math.PI * 2.0 + arc * 0.9) * (0.9 + 1.6 * a1))).add(0.0, arcHeightIris, 0.0);
                float arcAlpha = arcStrengthIris * (float) Math.sin(ap * Math.PI);
                if (arcAlpha <= 0.02f) continue;
                ZoltraakRenderPass.emitFeatheredStarBurst(binIris, pose, parabolaPos, right, up, (0.34 + 0.22 * a0) * charge.particleScale(), 1.00f * motesFade, 0.82f * motesFade, 0.30f * motesFade, Mth.clamp(arcAlpha, 0.0f, 0.60f));
            }
        }
    }

    /**
     * Draws a wide soft glow into softBuffer and a sharp four-point star into starBuffer at the
     * same centre. Callers flush the two buffers separately.
     */
    private static void emitBloomingFourPointStar(
        VertexConsumer starBuffer, VertexConsumer softBuffer, Matrix4f pose,
        Vec3 center, Vec3 right, Vec3 up, double radius, int colorIndex, float alpha) {
        float r, g, b, bloomB;
        // Indices 0 to 3 select fixed colours. Any other index, such as fall % 5 giving 4, falls
        // through to the default colour set.
        switch (colorIndex) {
            case 0 -> {
                r = 0.22f;
                g = 1.0f;
                b = 0.36f;
                bloomB = 0.92f;
            }
            case 1 -> {
                r = 1.0f;
                g = 0.26f;
                b = 0.88f;
                bloomB = 0.08f;
            }
            case 2 -> {
                r = 0.20f;
                g = 0.88f;
                b = 1.0f;
                bloomB = 0.26f;
            }
            case 3 -> {
                r = 1.0f;
                g = 0.90f;
                b = 0.22f;
                bloomB = 0.84f;
            }
            default -> {
                r = 1.0f;
                g = 0.56f;
                b = 0.14f;
                bloomB = 0.68f;
            }
        }
        // The glow quad is 2.4 times the star radius at 62% of its alpha. bloomB is passed where
        // the other billboard calls pass their first colour-like argument.
        ExplosionMagicRenderer.emitBillboardQuad(softBuffer, pose, center, right, up, radius * 2.4, radius * 2.4, bloomB, 0.10f, 0.98f, alpha * 0.62f);
        ExplosionMagicRenderer.emitFourPointStar(starBuffer, pose, center, right, up, radius, r, g, b, alpha);
    }

    /**
     * Stream alpha ramps in between p 0.02 and 0.12 and out between 0.56 and 0.72. From p 0.36 to
     * 0.70 the ropes tighten to 48% of their reach. headAdvance moves the packet heads up to 0.62
     * further along, so late streams gather at the staff.
     */
    private static void emitManaAbsorptionStreams(
        VertexConsumer buffer, Matrix4f pose, Vec3 castRel, Vec3 staffRel,
        Vec3 right, float p, float t, float manaStrength, boolean fpFirstPerson, boolean irisProxy) {
        // The two eased terms multiply, so the alpha is the ramp-in times the ramp-out. Anything
        // at or below 0.015 returns before any geometry is built.
        float manaAlpha = manaStrength * (
            ExplosionMagicRenderer.smoothstep((p - 0.02f) / 0.10f) *
            (1.0f - ExplosionMagicRenderer.smoothstep((p - 0.56f) / 0.16f)));
        if (manaAlpha <= 0.015f) return;
        // At p 0.70 and above, the tightening factor is 0.48, and it multiplies both reach and
        // boost.
        double manaTight = 1.0 - 0.52 * ExplosionMagicRenderer.smoothstep((p - 0.36f) / 0.34f);
        double headAdvance = 0.62 * ExplosionMagicRenderer.smoothstep((p - 0.44f) / 0.26f);
        // Streams gather at a point 35% of the way from the caster toward the staff horizontally,
        // but at the caster's own height.
        Vec3 arms = new Vec3(
            Mth.lerp(0.35, castRel.x, staffRel.x),
            castRel.y,
            Mth.lerp(0.35, castRel.z, staffRel.z));
        // The Iris path draws 10 ropes instead of 12 and takes its colour scale from
        // irisFadeGuard, while the full path uses a fade of 1.
        int ropes = irisProxy ? 10 : 12;
        float streamFade = irisProxy ? ZoltraakRenderPass.irisFadeGuard(manaAlpha) : 1.0f;
        for (int rope = 0; rope < ropes; rope++) {
            float r0 = ExplosionMagicRenderer.hashFloat(rope * 29 + 7);
            float r1 = ExplosionMagicRenderer.hashFloat(rope * 43 + 19);
            float r2 = ExplosionMagicRenderer.hashFloat(rope * 67 + 31);
            // Ropes are evenly spaced around the circle with up to ±0.13 radians of hashed jitter,
            // and all turn slowly with t.
            double ang = rope * (Math.PI * 2.0 / ropes) + (r0 - 0.5) * 0.26 + t * 0.012;
            double reach = fpFirstPerson ? 2.2 : 2.9 + 1.15 * r1;
            double boost = fpFirstPerson ? 1.7 : 2.2 + 1.35 * r2;
            reach *= manaTight;
            boost *= manaTight;
            // The curve starts on the ground at reach, bulges up to boost at 94% of reach, then
            // bends in to just above the staff. The staff itself is the fourth control point.
            Vec3 p0 = arms.add(Math.cos(ang) * reach, 0.08, Math.sin(ang) * reach);
            Vec3 p1 = arms.add(Math.cos(ang + 0.07) * (reach * 0.94), boost * 0.96, Math.sin(ang + 0.07) * (reach * 0.94));
            Vec3 p2 = staffRel.add(Math.cos(ang + 0.03) * (reach * 0.22), Math.max(0.42, boost * 0.42), Math.sin(ang + 0.03) * (reach * 0.22));
            double width = (fpFirstPerson ? 0.065 : 0.095 + 0.045 * r2) * (0.78 + 0.22 * p);
            // Two packets per rope run half a cycle apart, so one is usually visible while the
            // other wraps.
            for (int packet = 0; packet < 2; packet++) {
                double cycle = (t * (0.044 + 0.016 * r2) + rope * 0.31 + packet * 0.50) % 1.0;
                // headU runs from headAdvance at cycle 0 up to 1.48 + headAdvance at cycle 1. The drawn
                // slice is [headU - 0.5, headU], clamped to the curve. For example, with cycle 0.5
                // and headAdvance 0, headU is 0.5 * 0.81 * 1.48 = 0.599, so u0 is 0.099 and u1 is
                // 0.599.
                double headU = cycle * (0.62 + 0.38 * cycle) * 1.48 + headAdvance;
                double u0 = Mth.clamp(headU - 0.5, 0.0, 1.0);
                double u1 = Mth.clamp(headU, 0.0, 1.0);
                // Packets whose clamped span is 0.06 or shorter are skipped. For example, near the
                // end of a cycle headU is about 1.48, giving u0 0.98 and u1 1.0.
                if (u1 - u0 <= 0.06) continue;
                // The tint is a fixed per-rope, per-packet value in 0..0.99. For example, rope 3,
                // packet 1 gives (51 + 43) % 100 = 94, so 0.94.
                float tint = ((rope * 17 + packet * 43) % 100) / 100.0f;
                if (irisProxy)
                    emitIrisStreamPacket(buffer, pose, right, p0, p1, p2, staffRel, u0, u1, width, streamFade, manaAlpha);
                else
                    emitCyanStreamPacket(buffer, pose, right, p0, p1, p2, staffRel, u0, u1, p, tint, width, manaAlpha);
            }
        }
    }

    /**
     * Cubic Bézier in Bernstein form. u 0 returns p0 and u 1 returns p3, and values between blend
     * all four points.
     */
    private static Vec3 evalCubicBezier(Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, double u) {
        double inv = 1.0 - u;
        Vec3 a = p0.scale(inv * inv * inv);
        Vec3 b = p1.scale(3.0 * inv * inv * u);
        Vec3 c = p2.scale(3.0 * inv * u * u);
        Vec3 d = p3.scale(u * u * u);
        return a.add(b).add(c).add(d);
    }

    /**
     * Builds a ribbon of 12 quads along the curve between u0 and u1. Its width flares from narrow
     * at the tail, and the colour slots carry progress and tint.
     */
    private static void emitCyanStreamPacket(
        VertexConsumer buffer, Matrix4f pose, Vec3 right, Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3,
        double u0, double u1, float progress, float tint, double width, float alpha) {
        // 12 segments need 13 spine points; the extra point is why the arrays are sized segs + 1.
        int segs = 12;
        Vec3[] spine = new Vec3[segs + 1];
        Vec3[] offsets = new Vec3[segs + 1];
        for (int i = 0; i <= segs; i++) {
            double u = Mth.lerp(i / (double) segs, u0, u1);
            spine[i] = evalCubicBezier(p0, p1, p2, p3, u);
        }
        for (int i = 0; i <= segs; i++) {
            double tNorm = i / (double) segs;
            // End points use one-sided differences, reusing their own point as prev or next, so
            // the tangent stays defined at both ends.
            Vec3 prev = spine[Math.max(0, i - 1)];
            Vec3 next = spine[Math.min(segs, i + 1)];
            Vec3 tangent = next.subtract(prev);
            // Spine points are camera-relative, so the negated position points at the camera.
            // Crossing the tangent with it gives a sideways vector that keeps the ribbon facing
            // the viewer; near-zero results fall back to right.
            Vec3 side = tangent.cross(spine[i].scale(-1.0));
            if (side.lengthSqr() < 1e-5) side = right;
            else side = side.normalize();
            double tipT = Mth.lerp(tNorm, u0, u1);
            // The flare is 0.20 at the tail, where tNorm is 0, and grows with tNorm to the power
            // 0.72, shaped further by the eased term over 0.84..1.
            double flare = 0.20 + 0.95 * (Math.pow(tNorm, 0.72) * ExplosionMagicRenderer.smoothstep(1.0f, 0.84f, (float) tNorm));
            // Only packets reaching past u 0.9 are narrowed, with the factor computed from each
            // point's own curve position. This thins the stream where it enters the staff.
            if (u1 > 0.9) flare *= 1.0 - 0.55 * ExplosionMagicRenderer.smoothstep(0.9f, 1.0f, (float) tipT);
            offsets[i] = side.scale(width * flare);
        }
        // Each segment emits one quad of four vertices in order: left of i, left of i+1, right of
        // i+1, right of i. U runs along the length and V across the width.
        for (int i = 0; i < segs; i++) {
            float v0 = i / (float) segs;
            float v1 = (i + 1) / (float) segs;
            Vec3 a0 = spine[i].subtract(offsets[i]);
            Vec3 a1 = spine[i + 1].subtract(offsets[i + 1]);
            Vec3 b1 = spine[i + 1].add(offsets[i + 1]);
            Vec3 b0 = spine[i].add(offsets[i]);
            buffer.addVertex(pose, (float) a0.x, (float) a0.y, (float) a0.z).setUv(v0, 0.0f).setColor(progress, tint, 0.84f, alpha);
            buffer.addVertex(pose, (float) a1.x, (float) a1.y, (float) a1.z).setUv(v1, 0.0f).setColor(progress, tint, 0.84f, alpha);
            buffer.addVertex(pose, (float) b1.x, (float) b1.y, (float) b1.z).setUv(v1, 1.0f).setColor(progress, tint, 0.84f, alpha);
            buffer.addVertex(pose, (float) b0.x, (float) b0.y, (float) b0.z).setUv(v0, 1.0f).setColor(progress, tint, 0.84f, alpha);
        }
    }

    /**
     * Lighter Iris version: six feathered beam segments instead of a quad strip. The width and
     * alpha of each segment follow its distance along the packet.
     */
    private static void emitIrisStreamPacket(
        VertexConsumer buffer, Matrix4f pose, Vec3 right, Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3,
        double u0, double u1, double width, float fade, float manaStrength) {
        int segs = 6;
        // The start point is evaluated once, and each loop step reuses the previous end, so six
        // segments need seven curve evaluations.
        Vec3 prev = evalCubicBezier(p0, p1, p2, p3, u0);
        for (int i = 1; i <= segs; i++) {
            double tNorm = i / (double) segs;
            double u = Mth.lerp(tNorm, u0, u1);
            Vec3 next = evalCubicBezier(p0, p1, p2, p3, u);
            Vec3 tangent = next.subtract(prev);
            // As in emitCyanStreamPacket, the side is perpendicular to the tangent and the
            // direction to the camera, but it is taken at the segment's start point.
            Vec3 side = tangent.cross(prev.scale(-1.0));
            if (side.lengthSqr() < 1e-5) side = right;
            else side = side.normalize();
            // The flare rises as tNorm to the power 0.70, then falls linearly to zero over the
            // last 12%. For example, tNorm 5/6 gives about 0.88, and tNorm 1 gives 0.
            double flare = Math.pow(tNorm, 0.70) * (1.0 - Math.max(0, tNorm - 0.88) / 0.12);
            float segA = manaStrength * (float) flare;
            // Segments whose alpha is 0.015 or lower are skipped. This always includes the final
            // segment, whose flare is zero.
            if (segA > 0.015f) {
                float red = 0.50f * fade;
                float green = 0.94f * fade;
                float blue = 1.00f * fade;
                ZoltraakRenderPass.emitFeatheredBeamSegment(
                    buffer, pose, prev, next, side, width * 0.45, width * 1.85,
                    red, green, blue, segA, 0.06f * fade, 0.56f * fade, 1.00f * fade, segA * 0.50f);
            }
            prev = next;
        }
    }
}
