/*
 * Each frame, onRenderLevelStage finds every Qual with sealing ticks left and hands it to
 * DeferredStageDraws. DeferredStageDraws either calls renderInternal at once or keeps it for the
 * shader-pack passes. renderInternal works out how far the sealing has progressed from the ticks
 * remaining and builds all geometry in a pose centred at Qual's feet. Because of this, the same
 * code serves the direct draw and the emissive proxy, and only the choice of buffer differs.
 */
package com.raldetor.zoltraakcinematic.client.renderer;

import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicClientConfig;
import com.raldetor.zoltraakcinematic.entity.boss.QualBossEntity;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

/**
 * Draws the sealing-stone runes on the ground under Qual while it returns into its sealing stone
 * (QualBossEntity.getSealingTicks() above 0): two rings and a turning band of rune strokes that
 * close in and fade as Qual goes. Like ExplosionMagicRenderer it draws after translucent blocks,
 * or, while a shader pack is in use, captures each seal for renderIrisPhase1 and renderDeferred.
 */
public final class QualSealingStoneRenderer {
    /** Radius of the outer rune ring when it is fully open. */
    public static final double SEAL_RADIUS = 1.6;
    /** Number of rune strokes between the rings. */
    public static final int RUNE_COUNT = 8;
    /** Turn of the runes per tick, in radians. */
    public static final double SPIN_PER_TICK = 0.08;
    /** Lift off the ground so the runes do not sink into it. */
    public static final double GROUND_LIFT = 0.02;
    /**
     * Used for the two full rings and also passed for each short rune stroke.
     */
    private static final int RING_SEGMENTS = 32;
    // The corrupted colouring ZoltraakRenderPass uses for black spells.
    private static final float R = 0.78F, G = 0.28F, B = 1.0F;

    /** Draws now or captured by Qual's entity id. */
    private static final DeferredStageDraws<QualBossEntity> DRAWS =
            new DeferredStageDraws<>(QualSealingStoneRenderer::renderInternal, ZoltraakCinematicClientConfig::getQualGlow);

    private QualSealingStoneRenderer() {}

    /**
     * True while a captured seal is waiting for the shader-pack passes.
     */
    public static boolean hasDeferredDraw() {
        return DRAWS.hasDraw();
    }

    public static void clearDeferred() {
        DRAWS.clear();
    }

    /** Runs once per frame, after translucent blocks. */
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        DeferredStageDraws.Frame frame = DRAWS.begin(event);
        if (frame == null) return;
        for (Entity e : Minecraft.getInstance().level.entitiesForRendering()) {
            // Removed entities and Quals with no sealing ticks left are skipped, so the runes
            // appear only while sealing is under way.
            if (!(e instanceof QualBossEntity qual) || qual.isRemoved() || qual.getSealingTicks() <= 0) continue;
            DRAWS.add(frame, qual, qual);
        }
    }

    /** Emissive proxies of the captured seals; skipped when Qual glow is off. */
    public static void renderIrisPhase1(MultiBufferSource.BufferSource bufferSource, Matrix4fStack modelViewStack) {
        DRAWS.renderIrisPhase1(bufferSource, modelViewStack);
    }

    public static void renderDeferred(MultiBufferSource.BufferSource bufferSource, Matrix4fStack modelViewStack) {
        DRAWS.renderDeferred(bufferSource, modelViewStack);
    }

    /**
     * The pose sits at Qual's feet. progress runs 0 to 1 over the sealing: the rings open over
     * the first quarter and close to nothing over the last, and the whole seal fades in and out.
     * Drawn as LIGHT triangles, or as feathered emissive rings for the shader-pack proxy pass.
     */
    private static void renderInternal(QualBossEntity qual, float pt, Matrix4f pose,
                                       MultiBufferSource source, boolean irisProxy) {
        // getSealingTicks counts down, and subtracting pt moves progress smoothly between ticks.
        // With SEALING_TICKS of S, S remaining gives about 0, S/2 remaining gives 0.5, and a value
        // below 0 is clamped to 1.
        float progress = Mth.clamp(1.0F - (qual.getSealingTicks() - pt) / QualBossEntity.SEALING_TICKS, 0.0F, 1.0F);
        // The sine curve is 0 at both ends and 1 halfway, so progress 0.5 gives full opacity.
        float alpha = Mth.sin(progress * (float) Math.PI);
        // Near-invisible frames draw nothing and issue no batch.
        if (alpha <= 0.004F) return;
        // Progress 0.1 gives min(1, 0.4) * min(1, 3.6) = 0.4, anything from 0.25 to 0.75 gives 1,
        // and 0.9 gives 0.4 again.
        double open = Math.min(1.0, progress * 4.0) * Math.min(1.0, (1.0 - progress) * 4.0);
        // The 0.05 floor keeps the outer ring at no less than 0.08 in radius.
        double outer = SEAL_RADIUS * Math.max(0.05, open);
        double inner = outer * 0.7;
        // The axes span the horizontal plane, so the rings lie flat on the ground just above
        // Qual's feet.
        Vec3 center = new Vec3(0.0, GROUND_LIFT, 0.0);
        Vec3 axisX = new Vec3(1.0, 0.0, 0.0);
        Vec3 axisZ = new Vec3(0.0, 0.0, 1.0);

        if (irisProxy) {
            VertexConsumer buf = source.getBuffer(ZoltraakRenderTypes.IRIS_EMISSIVE_QUAD);
            float headroom = ZoltraakRenderPass.irisFadeGuard(alpha);
            // The outer proxy ring feathers from 0.9 to 1.12 times outer, and the inner ring from
            // 0.9 to 1.1 times inner.
            ZoltraakRenderPass.emitFeatheredRing(buf, pose, center, axisX, axisZ, outer * 0.9, outer, outer * 1.12,
                    RING_SEGMENTS, R * headroom, G * headroom, B * headroom, alpha * 0.7F);
            ZoltraakRenderPass.emitFeatheredRing(buf, pose, center, axisX, axisZ, inner * 0.9, inner, inner * 1.1,
                    RING_SEGMENTS, R * headroom, G * headroom, B * headroom, alpha * 0.5F);
            // The proxy batch is ended here because the method returns before the LIGHT batch
            // below.
            ZoltraakRenderTypes.endIrisBatch(source, ZoltraakRenderTypes.IRIS_EMISSIVE_QUAD);
            return;
        }

        VertexConsumer buf = source.getBuffer(ZoltraakRenderTypes.LIGHT);
        // The outer band covers 0.92 to 1.0 of outer and the inner band 0.9 to 1.0 of inner; at
        // full size these are 1.472–1.6 and 1.008–1.12.
        DeferredStageDraws.band(buf, pose, center, axisX, axisZ, outer * 0.92, outer, 0.0, Math.PI * 2.0, RING_SEGMENTS, R, G, B, alpha);
        DeferredStageDraws.band(buf, pose, center, axisX, axisZ, inner * 0.9, inner, 0.0, Math.PI * 2.0, RING_SEGMENTS, R, G, B, alpha * 0.8F);
        // Rune strokes: short arcs between the rings, turning with time.
        double spin = (qual.tickCount + pt) * SPIN_PER_TICK;
        // Each stroke fills 45% of its 2π/8 sector, about 0.353 radians, which leaves gaps between
        // the runes.
        double stroke = Math.PI * 2.0 / RUNE_COUNT * 0.45;
        for (int i = 0; i < RUNE_COUNT; i++) {
            double start = spin + Math.PI * 2.0 * i / RUNE_COUNT;
            // The strokes run from inner*1.08 to outer*0.84, which at full size is 1.2096 to
            // 1.344, so they sit clear of both rings.
            DeferredStageDraws.band(buf, pose, center, axisX, axisZ, inner * 1.08, outer * 0.84, start, start + stroke, RING_SEGMENTS, R, G, B, alpha * 0.9F);
        }
        // The bloom strength comes from the Qual glow setting, the same value DRAWS uses to decide
        // whether the proxy pass runs.
        ZoltraakRenderPass.endBatchWithBloom(source, ZoltraakRenderTypes.LIGHT, ZoltraakCinematicClientConfig.getQualGlow());
    }
}
