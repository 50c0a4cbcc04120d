package com.raldetor.zoltraakcinematic.client.renderer;

import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicClientConfig;
import com.raldetor.zoltraakcinematic.entity.boss.QualBossEntity;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

/**
 * Draws the array of QualBossEntity.ARRAY_CIRCLES corrupted circles behind Qual while it fires
 * barrage volleys (casting state 2), where the bolts start. Like ExplosionMagicRenderer it draws
 * after translucent blocks, or, while a shader pack is in use, captures each array for
 * renderIrisPhase1 and renderDeferred.
 */
public final class ZoltraakBarrageArrayRenderer {
    /** Radius of one circle of the array. */
    public static final double CIRCLE_RADIUS = 0.55;
    /** Ticks the array takes to fade in once the barrage starts. */
    public static final float FADE_IN_TICKS = 4.0F;
    /** Turn of each circle per tick, in radians. */
    public static final double SPIN_PER_TICK = 0.06;
    private static final int RING_SEGMENTS = 20;
    // The corrupted colouring ZoltraakRenderPass uses for black spells.
    private static final float R = 0.78F, G = 0.28F, B = 1.0F;

    /** Captured draws by Qual's entity id, in capture order; emptied at every capture. */
    private static final Map<Integer, DeferredArray> DEFERRED = new LinkedHashMap<>();

    private record DeferredArray(QualBossEntity entity, float partial, PoseStack pose,
                                 Matrix4f modelView, Matrix4f projection) {}

    private ZoltraakBarrageArrayRenderer() {}

    public static boolean hasDeferredDraw() {
        return !DEFERRED.isEmpty();
    }

    public static void clearDeferred() {
        DEFERRED.clear();
    }

    /** Runs once per frame, after translucent blocks. */
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        if (ShaderCompatibility.isShadowPass()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) { clearDeferred(); return; }
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Camera camera = event.getCamera();
        Vec3 cam = camera != null ? camera.getPosition() : mc.gameRenderer.getMainCamera().getPosition();
        boolean capture = ShaderCompatibility.useFullDetailPass();
        if (capture) DEFERRED.clear();
        MultiBufferSource.BufferSource bs = mc.renderBuffers().bufferSource();
        PoseStack poseStack = event.getPoseStack();
        for (Entity e : mc.level.entitiesForRendering()) {
            if (!(e instanceof QualBossEntity qual) || qual.isRemoved()
                    || qual.getCastingState() != QualBossEntity.CASTING_BARRAGE) continue;
            Vec3 pos = qual.getPosition(pt);
            if (capture) {
                // A snapshot of the event's pose, since its stack keeps changing after this.
                PoseStack local = new PoseStack();
                local.last().pose().set(poseStack.last().pose());
                local.last().normal().set(poseStack.last().normal());
                local.translate(pos.x - cam.x, pos.y - cam.y, pos.z - cam.z);
                DEFERRED.put(qual.getId(), new DeferredArray(qual, pt, local,
                        new Matrix4f(RenderSystem.getModelViewMatrix()), new Matrix4f(RenderSystem.getProjectionMatrix())));
                continue;
            }
            poseStack.pushPose();
            poseStack.translate(pos.x - cam.x, pos.y - cam.y, pos.z - cam.z);
            renderInternal(qual, pt, poseStack.last().pose(), bs, false);
            poseStack.popPose();
        }
    }

    /** Emissive proxies of the captured arrays; skipped when barrage glow is off. */
    public static void renderIrisPhase1(MultiBufferSource.BufferSource bufferSource, Matrix4fStack modelViewStack) {
        if (DEFERRED.isEmpty()) return;
        float glow = ZoltraakCinematicClientConfig.getBarrageGlow();
        if (glow <= 0.004F) return;
        for (DeferredArray deferred : DEFERRED.values()) {
            if (deferred.entity.isRemoved()) continue;
            modelViewStack.set(deferred.modelView); RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(deferred.projection, VertexSorting.DISTANCE_TO_ORIGIN);
            ZoltraakRenderPass.renderIrisScaled(bufferSource, glow,
                    () -> renderInternal(deferred.entity, deferred.partial, deferred.pose.last().pose(), bufferSource, true));
        }
    }

    public static void renderDeferred(MultiBufferSource.BufferSource bufferSource, Matrix4fStack modelViewStack) {
        if (DEFERRED.isEmpty()) return;
        for (DeferredArray deferred : DEFERRED.values()) {
            if (deferred.entity.isRemoved()) continue;
            modelViewStack.set(deferred.modelView); RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(deferred.projection, VertexSorting.DISTANCE_TO_ORIGIN);
            renderInternal(deferred.entity, deferred.partial, deferred.pose.last().pose(), bufferSource, false);
        }
    }

    /**
     * The pose sits at Qual's feet. Each circle faces where Qual faces and turns slowly: two
     * rings (LIGHT, triangles), or the textured magic circle with its halo for the shader-pack
     * proxy pass.
     */
    private static void renderInternal(QualBossEntity qual, float pt, Matrix4f pose,
                                       MultiBufferSource source, boolean irisProxy) {
        float age = qual.getCastingStateTicks() + pt;
        float alpha = Mth.clamp(age / FADE_IN_TICKS, 0.0F, 1.0F);
        if (alpha <= 0.004F) return;
        Vec3 origin = qual.getPosition(pt);
        Vec3 facing = qual.getArrayFacing(pt);
        Vec3 side = new Vec3(-facing.z, 0.0, facing.x);
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        double spin = (qual.tickCount + pt) * SPIN_PER_TICK;
        Vec3 axisX = side.scale(Math.cos(spin)).add(up.scale(Math.sin(spin)));
        Vec3 axisY = up.scale(Math.cos(spin)).subtract(side.scale(Math.sin(spin)));

        VertexConsumer buf = irisProxy ? null : source.getBuffer(ZoltraakRenderTypes.LIGHT);
        for (int i = 0; i < QualBossEntity.ARRAY_CIRCLES; i++) {
            Vec3 center = qual.getArrayCircleCenter(i, pt).subtract(origin);
            if (irisProxy) {
                ZoltraakRenderPass.emitIrisMagicCircleWithAura(source, pose, center,
                        axisX.scale(CIRCLE_RADIUS), axisY.scale(CIRCLE_RADIUS), R, G, B, alpha, true, 2, false);
            } else {
                ring(buf, pose, center, axisX, axisY, CIRCLE_RADIUS * 0.82, CIRCLE_RADIUS, alpha * 0.85F);
                ring(buf, pose, center, axisX, axisY, CIRCLE_RADIUS * 0.40, CIRCLE_RADIUS * 0.50, alpha * 0.6F);
            }
        }
        if (irisProxy) {
            // The textured circles first, so the halos draw over them.
            ZoltraakRenderTypes.endIrisBatch(source, ZoltraakRenderTypes.irisEmissiveTextured(ZoltraakRenderTypes.TEX_MAGIC_CIRCLE));
            ZoltraakRenderTypes.endIrisBatch(source, ZoltraakRenderTypes.IRIS_EMISSIVE_QUAD);
        } else {
            ZoltraakRenderPass.endBatchWithBloom(source, ZoltraakRenderTypes.LIGHT, ZoltraakCinematicClientConfig.getBarrageGlow());
        }
    }

    /** A flat band between two radii around center in the plane of the two unit axes, as triangles. */
    private static void ring(VertexConsumer buf, Matrix4f pose, Vec3 center, Vec3 axisX, Vec3 axisY,
                             double inner, double outer, float a) {
        for (int s = 0; s < RING_SEGMENTS; s++) {
            double a0 = Math.PI * 2.0 * s / RING_SEGMENTS;
            double a1 = Math.PI * 2.0 * (s + 1) / RING_SEGMENTS;
            Vec3 d0 = axisX.scale(Math.cos(a0)).add(axisY.scale(Math.sin(a0)));
            Vec3 d1 = axisX.scale(Math.cos(a1)).add(axisY.scale(Math.sin(a1)));
            Vec3 i0 = center.add(d0.scale(inner)), o0 = center.add(d0.scale(outer));
            Vec3 i1 = center.add(d1.scale(inner)), o1 = center.add(d1.scale(outer));
            ZoltraakRenderPass.addColorVertex(buf, pose, i0, R, G, B, a);
            ZoltraakRenderPass.addColorVertex(buf, pose, o0, R, G, B, a);
            ZoltraakRenderPass.addColorVertex(buf, pose, o1, R, G, B, a);
            ZoltraakRenderPass.addColorVertex(buf, pose, i0, R, G, B, a);
            ZoltraakRenderPass.addColorVertex(buf, pose, o1, R, G, B, a);
            ZoltraakRenderPass.addColorVertex(buf, pose, i1, R, G, B, a);
        }
    }
}
