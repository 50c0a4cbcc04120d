/*
 * Draws the Qual boss model through GeckoLib with an auto-glowing layer, then adds additive VFX: a
 * rising miasma, a singularity with spiral arcs while the cataclysmic attack charges or is cast,
 * and an expanding teleport ring. When a full-detail shader pass is active and no replay is
 * running, render draws no VFX; it snapshots the pose and camera matrices into the shared static
 * DEFERRED_DRAWS list instead. renderIrisPhase1 replays that list as a simplified emissive proxy
 * and leaves it intact. renderDeferred replays it with the full VFX and then empties it, so it
 * must run after renderIrisPhase1 in a frame.
 */
package com.raldetor.zoltraakcinematic.client.renderer;

import com.raldetor.zoltraakcinematic.client.model.QualBossModel;
import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicClientConfig;
import com.raldetor.zoltraakcinematic.entity.boss.QualBossEntity;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;

import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * Renders the Qual boss with additive, emissive VFX (dark miasma, a cataclysmic singularity and a
 * teleport shockwave). All batches flush through {@link ZoltraakRenderPass}.
 *
 * Without a full-detail shader pass the VFX are drawn directly after the model. With one, the draw
 * is captured and replayed later via {@link #renderIrisPhase1} and {@link #renderDeferred}.
 */
public class QualBossRenderer extends GeoEntityRenderer<QualBossEntity> {

    /**
     * Qual VFX draw captured during the main entity pass, together with the matrices needed to
     * replay it later.
     */
    public record DeferredQualVfxDraw(
            QualBossRenderer renderer,
            QualBossEntity entity,
            float partialTick,
            PoseStack pose,
            Matrix4f modelView,
            Matrix4f projection
    ) {}

    /**
     * Static, so every renderer instance feeds one list; only renderDeferred and clearDeferred
     * empty it.
     */
    private static final List<DeferredQualVfxDraw> DEFERRED_DRAWS = new ArrayList<>();

    /**
     * True while captured draws are waiting for a replay pass.
     */
    public static boolean hasDeferredDraw() {
        return !DEFERRED_DRAWS.isEmpty();
    }

    public static void clearDeferred() {
        // Discards captured draws without drawing them.
        DEFERRED_DRAWS.clear();
    }

    /** Replays the captured draws as the emissive proxy; the captured list is kept. */
    public static void renderIrisPhase1(MultiBufferSource.BufferSource bufferSource,
            Matrix4fStack modelView) {
        if (DEFERRED_DRAWS.isEmpty()) {
            return;
        }

        // Read once and applied to every replayed draw in this call.
        float qualGlow = ZoltraakCinematicClientConfig.getQualGlow();
        for (DeferredQualVfxDraw deferred : DEFERRED_DRAWS) {
            QualBossEntity entity = deferred.entity();
            // A draw whose entity was removed or hidden after capture is skipped here but stays in
            // the list until renderDeferred clears it.
            if (entity.isRemoved() || entity.isInvisible()) {
                continue;
            }

            // Restores the capture-time camera matrices so the copied pose lands where it was
            // captured; the passed stack is left holding the last replayed value.
            modelView.set(deferred.modelView());
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(deferred.projection(), VertexSorting.DISTANCE_TO_ORIGIN);

            // The proxy is emitted inside the callback, so renderIrisScaled can apply qualGlow
            // around the batch that emitIrisEmissiveProxy ends.
            ZoltraakRenderPass.renderIrisScaled(bufferSource, qualGlow, () ->
                    deferred.renderer().emitIrisEmissiveProxy(
                            entity,
                            deferred.partialTick(),
                            deferred.pose(),
                            bufferSource
                    )
            );
        }
    }

    /** Replays the captured draws with the full mathematical VFX, then clears them. */
    public static void renderDeferred(MultiBufferSource.BufferSource bufferSource,
            Matrix4fStack modelView) {
        if (DEFERRED_DRAWS.isEmpty()) {
            return;
        }

        for (DeferredQualVfxDraw deferred : DEFERRED_DRAWS) {
            QualBossEntity entity = deferred.entity();
            if (entity.isRemoved() || entity.isInvisible()) {
                continue;
            }

            modelView.set(deferred.modelView());
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(deferred.projection(), VertexSorting.DISTANCE_TO_ORIGIN);

            // Unlike phase 1, the full VFX path reads qualGlow itself and returns early when it is
            // near zero.
            deferred.renderer().renderQualMathematicalVFX(
                    entity,
                    deferred.partialTick(),
                    deferred.pose(),
                    bufferSource
            );
        }

        // Cleared only after the loop, so skipped entries are dropped as well and the next frame
        // starts empty.
        DEFERRED_DRAWS.clear();
    }

    public QualBossRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new QualBossModel());
        // The layer adds the model's emissive texture; shadowRadius is in blocks.
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
        this.shadowRadius = 0.6F;
    }

    @Override
    public boolean shouldRender(QualBossEntity animatable, Frustum frustum,
            double camX, double camY, double camZ) {
        // Culling is left to the entity's own check; the frustum is not consulted.
        return animatable.shouldRender(camX, camY, camZ);
    }

    @Override
    public void render(QualBossEntity entity, float entityYaw, float partialTick,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {

        // The model is drawn first and in every case, including the shadow pass and for invisible
        // entities; the early returns below only drop the VFX.
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);

        if (entity.isInvisible()) return;

        // Full-detail shader pass: capture the pose and matrices and draw the VFX later instead of
        // now. While replaying, the VFX are drawn immediately.
        if (!ZoltraakRenderPass.isReplaying() && ShaderCompatibility.useFullDetailPass()) {
            if (ShaderCompatibility.isShadowPass()) {
                // No VFX in the shadow pass.
                return;
            }
            // Only the top stack entry is kept, copied value by value, because the caller's stack
            // keeps changing after this method returns.
            PoseStack copy = new PoseStack();
            copy.last().pose().set(poseStack.last().pose());
            copy.last().normal().set(poseStack.last().normal());
            // Fresh Matrix4f copies hold the values as they are now, so later changes to the
            // global matrices do not reach the replay.
            Matrix4f modelView = new Matrix4f(RenderSystem.getModelViewMatrix());
            Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix());
            // The renderer itself is stored so the static replay methods can call its instance
            // methods.
            DEFERRED_DRAWS.add(new DeferredQualVfxDraw(this, entity, partialTick, copy, modelView, projection));
            return;
        }

        // Reached with no full-detail pass, or while a replay is running, so the VFX are drawn at
        // once.
        renderQualMathematicalVFX(entity, partialTick, poseStack, bufferSource);
    }

    /** Number of miasma star bursts in the emissive proxy (normal / phase 4). */
    private static final int IRIS_MIASMA_THROTTLE = 5;
    /**
     * Same counts as the full miasma in renderSubtleDarkMiasma, so the proxy lines up with it
     * burst for burst.
     */
    private static final int IRIS_MIASMA_THROTTLE_P4 = 8;

    /**
     * Emissive proxy of the VFX: feathered star bursts for the miasma and singularity, beam
     * segments for the arcs and a feathered ring for the teleport pulse.
     */
    private void emitIrisEmissiveProxy(QualBossEntity entity, float partialTick,
            PoseStack poseStack, MultiBufferSource bufferSource) {
        Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        // Tick count plus partialTick gives smooth time between ticks; every animation below runs
        // on it.
        float time = entity.tickCount + partialTick;
        boolean phase4 = entity.getPhase() == QualBossEntity.CATACLYSMIC_PHASE;
        boolean cataclysmic = entity.isCataclysmicCharging() || entity.getCastingState() == QualBossEntity.CASTING_CATACLYSMIC;
        int teleportFlash = entity.getTeleportFlashTicks();

        // Unit X and Y rotated by the camera quaternion form a screen-aligned basis, so the bursts
        // face the viewer.
        Vec3 camRight = new Vec3(new Vector3f(1, 0, 0).rotate(camera.rotation()));
        Vec3 camUp = new Vec3(new Vector3f(0, 1, 0).rotate(camera.rotation()));

        VertexConsumer glow = bufferSource.getBuffer(ZoltraakRenderTypes.IRIS_EMISSIVE_QUAD);
        Matrix4f poseMatrix = poseStack.last().pose();

        int renderLayers = phase4 ? IRIS_MIASMA_THROTTLE_P4 : IRIS_MIASMA_THROTTLE;
        for (int i = 0; i < renderLayers; i++) {
            // Each burst gets a 1.618 offset, which staggers both its rise cycle and its orbit
            // angle.
            float phaseOffset = i * 1.618f;
            float riseSpeed = 0.02f;
            // Cycles 0 to 1 every 50 ticks. Example: time 100, i 1 gives (2 + 1.618) % 1 = 0.618,
            // so yOffset is 0.25 + 0.618 × 1.85 ≈ 1.39.
            float progress = (time * riseSpeed + phaseOffset) % 1.0f;
            float xOrbit = Mth.cos(time * 0.025f + phaseOffset * 2.4f) * (0.55f + 0.2f * Mth.sin(time * 0.015f + phaseOffset * 3.1f));
            float zOrbit = Mth.sin(time * 0.025f + phaseOffset * 2.4f) * (0.55f + 0.2f * Mth.sin(time * 0.015f + phaseOffset * 3.1f));
            float yOffset = 0.25f + progress * 1.85f;
            // sin(progress × π) is 0 at both ends of the rise and 1 midway; at 0.618 it is about
            // 0.93.
            float edgeFade = Mth.sin(progress * (float) Math.PI);
            // Example: not phase 4 with edgeFade 0.93 gives 0.65 × 0.93 × 0.74 ≈ 0.45.
            float baseAlpha = (phase4 ? 0.85f : 0.65f) * edgeFade * 0.74f;
            float alpha = Mth.clamp(baseAlpha, 0.0f, 0.72f);
            float size = 0.32f + 0.09f * Mth.sin(time * 0.08f + phaseOffset);
            size *= edgeFade;
            // Skips bursts near the start or end of the rise, where edgeFade shrinks alpha and
            // size toward zero.
            if (alpha <= 0.015f || size <= 0.01f) {
                continue;
            }

            // The returned factor scales only the colour channels; alpha is passed unscaled.
            float fadeBoost = ZoltraakRenderPass.irisFadeGuard(alpha);
            ZoltraakRenderPass.emitFeatheredStarBurst(glow, poseMatrix,
                    new Vec3(xOrbit, yOffset, zOrbit),
                    camRight, camUp, size,
                    0.76f * fadeBoost, 0.22f * fadeBoost, 1.0f * fadeBoost,
                    alpha);
        }

        if (cataclysmic) {
            // Same centre as the singularity translation in renderCataclysmicSingularity.
            Vec3 center = new Vec3(0.0, 1.85, 1.35);
            // Pulses between 1.65 and 2.45.
            float pulse = 2.05f + 0.4f * Mth.sin(time * 0.8f);
            float outerAlpha = 0.68f;
            float coreAlpha = 0.78f;
            ZoltraakRenderPass.emitFeatheredStarBurst(glow, poseMatrix, center, camRight, camUp, pulse,
                    0.8f, 0.24f, 1.0f, outerAlpha);
            // Brighter inner core at 0.52 of the outer size, drawn at the same centre.
            ZoltraakRenderPass.emitFeatheredStarBurst(glow, poseMatrix, center, camRight, camUp, pulse * 0.52f,
                    0.96f, 0.52f, 1.0f, coreAlpha);

            // Spiral arcs around the singularity, drawn as feathered beam segments.
            int rays = 4;
            // Four rays at 90° apart; twelve segments each, against sixteen per arc in the full
            // pass.
            int segments = 12;
            for (int r = 0; r < rays; r++) {
                float rayPhase = (float) (r * Math.PI * 2.0 / rays);
                for (int s = 0; s < segments; s++) {
                    float tA = s / (float) segments;
                    float tB = (s + 1) / (float) segments;
                    // Radius shrinks from 4.2 at tA 0 to 0 at tA 1; at tA 0.5 it is 4.2 × 0.5^1.6
                    // ≈ 1.39.
                    float rA = 4.2f * (float) Math.pow(1.0f - tA, 1.6);
                    float rB = 4.2f * (float) Math.pow(1.0f - tB, 1.6);
                    // Three full turns over the arc, offset per ray and rotating by 0.45 radians
                    // per tick.
                    float thetaA = tA * (float) Math.PI * 6.0f + rayPhase + time * 0.45f;
                    float thetaB = tB * (float) Math.PI * 6.0f + rayPhase + time * 0.45f;
                    // The singularity centre is added to the coordinates here, since this method
                    // never translates the pose.
                    Vec3 start = new Vec3(rA * Mth.cos(thetaA), 1.85 + (tA - 0.5f) * 0.8f, 1.35 + rA * Mth.sin(thetaA));
                    Vec3 end = new Vec3(rB * Mth.cos(thetaB), 1.85 + (tB - 0.5f) * 0.8f, 1.35 + rB * Mth.sin(thetaB));
                    Vec3 delta = end.subtract(start);
                    // Skips segments too short to give a direction.
                    if (delta.lengthSqr() < 1.0e-6) continue;
                    // camRight × camUp is the view axis; crossing the segment with it gives a
                    // width direction perpendicular to the segment on screen. When the two are
                    // parallel it falls back to camUp.
                    Vec3 be = delta.cross(camRight.cross(camUp));
                    Vec3 bn = be.lengthSqr() < 1.0e-5 ? camUp : be.normalize();
                    // 0.88 × 0.72 ≈ 0.63 at the outer end, under the 0.7 cap, falling to about
                    // 0.05 on the last segment (tA 11/12).
                    float alpha = Mth.clamp(0.88f * (1.0f - tA) * 0.72f, 0.0f, 0.7f);
                    float fadeBoost = ZoltraakRenderPass.irisFadeGuard(alpha);
                    ZoltraakRenderPass.emitFeatheredBeamSegment(glow, poseMatrix, start, end, bn,
                            0.04,
                            0.22 * (1.0 - tA * 0.4),
                            0.88f * fadeBoost, 0.32f * fadeBoost, 1.0f * fadeBoost, alpha,
                            0.58f * fadeBoost, 0.14f * fadeBoost, 0.96f * fadeBoost,
                            alpha * 0.65f);
                }
            }
        }

        if (teleportFlash > 0) {
            // Runs 0 to 1 as the flash ticks count down; Math.max caps it at 1. A tick count above
            // TELEPORT_FLASH_TICKS makes it negative, which the next check skips.
            float progress = 1.0f - Math.max(0.0f, (teleportFlash - partialTick) / QualBossEntity.TELEPORT_FLASH_TICKS);
            if (progress >= 0.0f && progress <= 1.0f) {
                // Eases out toward 5.2. Example: progress 0.5 gives 5.2 × (1 − e^−2.25) ≈ 4.65,
                // with alpha 0.25 × 0.7 = 0.175.
                float ringRadius = 5.2f * (1.0f - (float) Math.exp(-4.5 * progress));
                float baseAlpha = ((1.0f - progress) * (1.0f - progress)) * 0.7f;
                float alpha = Mth.clamp(baseAlpha, 0.0f, 0.72f);
                if (alpha > 0.02f) {
                    // Expanding feathered ring for the teleport pulse.
                    float fadeBoost = ZoltraakRenderPass.irisFadeGuard(alpha);
                    // Flat ring in the XZ plane at height 1.2, spanning radius − 0.85 (at least
                    // 0.1) to radius + 1.05 over 28 segments.
                    ZoltraakRenderPass.emitFeatheredRing(glow, poseMatrix, new Vec3(0, 1.2, 0),
                            new Vec3(1, 0, 0), new Vec3(0, 0, 1),
                            Math.max(0.1, ringRadius - 0.85), ringRadius, ringRadius + 1.05, 28,
                            0.84f * fadeBoost, 0.28f * fadeBoost, 1.0f * fadeBoost, alpha);
                }
            }
        }

        // Ends the proxy batch here, so it is drawn inside the renderIrisScaled callback.
        ZoltraakRenderTypes.endIrisBatch(bufferSource, ZoltraakRenderTypes.IRIS_EMISSIVE_QUAD);
    }

    // ================= Full mathematical VFX =================

    private void renderQualMathematicalVFX(QualBossEntity entity, float partialTick,
            PoseStack poseStack, MultiBufferSource bufferSource) {
        float qualGlow = ZoltraakCinematicClientConfig.getQualGlow();
        // Near-zero glow skips every effect and every flush.
        if (qualGlow <= 0.004F) {
            return;
        }

        Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        float time = entity.tickCount + partialTick;
        int phase = entity.getPhase();
        boolean cataclysmic = entity.isCataclysmicCharging() || entity.getCastingState() == QualBossEntity.CASTING_CATACLYSMIC;

        // 1. THE ASCENDING MIASMA (Dense Up-close -> Tenuous Up-high)
        renderSubtleDarkMiasma(entity, camera, time, poseStack, bufferSource, phase == QualBossEntity.CATACLYSMIC_PHASE);

        // 2. THE SINGULARITY (only during cataclysmic charge or casting state 3)
        if (cataclysmic) {
            // Uses the same charging-or-casting test as the proxy.
            renderCataclysmicSingularity(entity, camera, time, poseStack, bufferSource);
        }

        // 3. THE TELEPORT SHOCKWAVE
        int teleportFlash = entity.getTeleportFlashTicks();
        if (teleportFlash > 0) {
            renderTeleportShockwave(teleportFlash, partialTick, poseStack, bufferSource);
        }

        // Flush the remaining batches with bloom.
        ZoltraakRenderPass.endBatchWithBloom(bufferSource, ZoltraakRenderTypes.BLACK_GLOW, qualGlow);
        // Each helper already ends its own batch; these calls end anything still pending for the
        // four types in a fixed order.
        ZoltraakRenderPass.endBatchWithBloom(bufferSource, ZoltraakRenderTypes.CORONA, qualGlow);
        ZoltraakRenderPass.endBatchWithBloom(bufferSource, ZoltraakRenderTypes.LIGHT, qualGlow);
        ZoltraakRenderPass.endBatchWithBloom(bufferSource, ZoltraakRenderTypes.ZOL_IMPACT, qualGlow);
    }

    private void renderSubtleDarkMiasma(QualBossEntity entity, Camera camera, float time,
            PoseStack poseStack, MultiBufferSource bufferSource, boolean phase4) {
        // One buffer for all particles, flushed once after the loop.
        VertexConsumer darkGlow = bufferSource.getBuffer(ZoltraakRenderTypes.BLACK_GLOW);

        int numParticles = phase4 ? 8 : 5;
        for (int i = 0; i < numParticles; i++) {
            float phaseOffset = i * 1.618f;
            float riseSpeed = 0.020f;
            float progress = (time * riseSpeed + phaseOffset) % 1.0f;

            float radius = 0.55f + 0.20f * Mth.sin(time * 0.015f + phaseOffset * 3.1f);
            float orbitalSpeed = 0.025f;
            float xOrbit = Mth.cos(time * orbitalSpeed + phaseOffset * 2.4f) * radius;
            float zOrbit = Mth.sin(time * orbitalSpeed + phaseOffset * 2.4f) * radius;

            float yOffset = 0.25f + progress * 1.85f;
            float edgeFade = Mth.sin(progress * (float) Math.PI);
            // Integer alpha out of 255, peaking at 110 in phase 4 and 75 otherwise.
            int alpha = (int) (edgeFade * (phase4 ? 110 : 75));
            // Smaller than the proxy bursts: 0.13 to 0.23 before edgeFade.
            float size = 0.18f + 0.05f * Mth.sin(time * 0.08f + phaseOffset);
            size *= edgeFade;
            // Skips near-transparent or tiny particles at the ends of the rise.
            if (alpha <= 4 || size <= 0.01f) {
                continue;
            }

            // Translate, then turn to face the camera; popPose returns to the entity pose before
            // the next particle.
            poseStack.pushPose();
            poseStack.translate(xOrbit, yOffset, zOrbit);
            poseStack.mulPose(camera.rotation());
            renderQuad(poseStack, darkGlow, size, 110, 15, 160, alpha);
            poseStack.popPose();
        }

        flush(bufferSource, ZoltraakRenderTypes.BLACK_GLOW);
    }

    private void renderCataclysmicSingularity(QualBossEntity entity, Camera camera, float time,
            PoseStack poseStack, MultiBufferSource bufferSource) {
        poseStack.pushPose();
        // Center of the singularity, relative to the entity
        poseStack.translate(0.0, 1.85, 1.35);

        // Ranges from 1.25 to 1.95.
        float singularitySize = 1.6f + 0.35f * Mth.sin(time * 0.8f);

        // The Dark Nova Corona Pass
        poseStack.pushPose();
        poseStack.mulPose(camera.rotation());
        renderQuad(poseStack, bufferSource.getBuffer(ZoltraakRenderTypes.CORONA), singularitySize,
                Mth.clamp(Math.round(time % 255), 0, 255), 80, 255, 255);
        flush(bufferSource, ZoltraakRenderTypes.CORONA);

        // The lens flare glow
        if (ZoltraakCinematicClientConfig.isLensFlaresEnabled()) {
            // Drawn with the same camera-facing pose at 1.8 times the corona size.
            renderQuad(poseStack, bufferSource.getBuffer(ZoltraakRenderTypes.BLACK_GLOW),
                    singularitySize * 1.8f, 230, 30, 255, 240);
            flush(bufferSource, ZoltraakRenderTypes.BLACK_GLOW);
        }
        // Drops the camera rotation, so the arcs below lie in the entity's own horizontal plane.
        poseStack.popPose();

        // The Event Horizon Accretion Disk (4 Independent Arcs spiraling down to a coil)
        VertexConsumer ribbonConsumer = bufferSource.getBuffer(ZoltraakRenderTypes.LIGHT);
        // Taken after the pop, so this matrix holds only the entity pose plus the singularity
        // translation.
        Matrix4f matrix = poseStack.last().pose();
        int numArcs = 4;
        int segmentsPerArc = 16;

        for (int arc = 0; arc < numArcs; arc++) {
            float arcPhase = (float) (arc * Math.PI * 2.0 / numArcs);

            for (int i = 0; i < segmentsPerArc; i++) {
                float tA = i / (float) segmentsPerArc;
                float tB = (i + 1) / (float) segmentsPerArc;
                // Same spiral as the proxy arcs: radius 4.2 × (1 − t)^1.6, three turns per arc.
                float radiusA = 4.2f * (float) Math.pow(1.0f - tA, 1.6);
                float radiusB = 4.2f * (float) Math.pow(1.0f - tB, 1.6);
                float thetaA = tA * (float) Math.PI * 6.0f + arcPhase + time * 0.45f;
                float thetaB = tB * (float) Math.PI * 6.0f + arcPhase + time * 0.45f;

                float x1 = radiusA * Mth.cos(thetaA);
                float z1 = radiusA * Mth.sin(thetaA);
                // Height rises from −0.4 at the outer end to +0.4 near the centre.
                float y1 = (tA - 0.5f) * 0.8f;

                float x2 = radiusB * Mth.cos(thetaB);
                float z2 = radiusB * Mth.sin(thetaB);
                float y2 = (tB - 0.5f) * 0.8f;

                // Half-height falls from 0.08 at the outer end to 0.04 at the inner end.
                float thickness = 0.08f * (1.0f - tA * 0.5f);
                // Green and alpha fade toward the inner end of the arc
                int r = 240;
                int g = (int) (30 * (1.0f - tA));
                int b = 255;
                // Example: at tA 0.5, green is 15 and alpha 115.
                int a = (int) (230 * (1.0f - tA));

                // Ribbon segment as two triangles
                ribbonConsumer.addVertex(matrix, x1, y1 - thickness, z1).setColor(r, g, b, a);
                ribbonConsumer.addVertex(matrix, x2, y2 - thickness, z2).setColor(r, g, b, a);
                ribbonConsumer.addVertex(matrix, x2, y2 + thickness, z2).setColor(r, g, b, a);
                ribbonConsumer.addVertex(matrix, x1, y1 - thickness, z1).setColor(r, g, b, a);
                ribbonConsumer.addVertex(matrix, x2, y2 + thickness, z2).setColor(r, g, b, a);
                ribbonConsumer.addVertex(matrix, x1, y1 + thickness, z1).setColor(r, g, b, a);
            }
        }
        // Flushes the arcs before the outer pop, matching the push made at the start of the
        // method.
        flush(bufferSource, ZoltraakRenderTypes.LIGHT);
        poseStack.popPose();
    }

    private void renderTeleportShockwave(int flashTicks, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource) {
        VertexConsumer shockConsumer = bufferSource.getBuffer(ZoltraakRenderTypes.ZOL_IMPACT);
        float progress = 1.0f - Math.max(0.0f, (flashTicks - partialTick) / QualBossEntity.TELEPORT_FLASH_TICKS);
        if (progress < 0.0f || progress > 1.0f) {
            return;
        }

        float radius = 5.2f * (1.0f - (float) Math.exp(-4.5 * progress));
        // Squared fade from 255; progress 0.5 gives 63.
        int alpha = (int) (255 * (1.0f - progress) * (1.0f - progress));

        poseStack.pushPose();
        poseStack.translate(0.0, 1.2, 0.0);
        // Rotating 90° about X lays the quad flat; with radius as the half-size, the square is 2 ×
        // radius across.
        poseStack.mulPose(Axis.XP.rotationDegrees(90.0f));
        renderQuad(poseStack, shockConsumer, radius, 220, 40, 255, alpha);
        poseStack.popPose();
        flush(bufferSource, ZoltraakRenderTypes.ZOL_IMPACT);
    }

    private static void renderQuad(PoseStack poseStack, VertexConsumer consumer, float size,
            int r, int g, int b, int a) {
        Matrix4f matrix = poseStack.last().pose();
        consumer.addVertex(matrix, -size, size, 0.0f).setUv(0.0f, 0.0f).setColor(r, g, b, a);
        consumer.addVertex(matrix, size, size, 0.0f).setUv(1.0f, 0.0f).setColor(r, g, b, a);
        consumer.addVertex(matrix, size, -size, 0.0f).setUv(1.0f, 1.0f).setColor(r, g, b, a);
        consumer.addVertex(matrix, -size, -size, 0.0f).setUv(0.0f, 1.0f).setColor(r, g, b, a);
    }

    private static void flush(MultiBufferSource bufferSource, RenderType renderType) {
        // Reads the glow setting afresh on each call, so every flush uses the current config
        // value.
        ZoltraakRenderPass.endBatchWithBloom(bufferSource, renderType,
                ZoltraakCinematicClientConfig.getQualGlow());
    }
}
