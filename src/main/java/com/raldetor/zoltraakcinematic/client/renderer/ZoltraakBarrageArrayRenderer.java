/*
 * Each frame, onRenderLevelStage finds every Qual in the barrage casting state and hands it to
 * DeferredStageDraws. DeferredStageDraws either calls renderInternal at once or keeps it for the
 * shader-pack passes. renderInternal fades the array in from the tick the state began and builds
 * one set of spinning axes that all circles share. It then draws each circle at Qual's array
 * position relative to the pose at Qual's feet, as plain rings or as textured emissive proxies.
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
    /**
     * Segments per full ring; there are fewer than on the sealing rings because each circle is
     * small.
     */
    private static final int RING_SEGMENTS = 20;
    // The corrupted colouring ZoltraakRenderPass uses for black spells.
    private static final float R = 0.78F, G = 0.28F, B = 1.0F;

    /** Draws now or captured by Qual's entity id. */
    private static final DeferredStageDraws<QualBossEntity> DRAWS =
            new DeferredStageDraws<>(ZoltraakBarrageArrayRenderer::renderInternal, ZoltraakCinematicClientConfig::getBarrageGlow);

    private ZoltraakBarrageArrayRenderer() {}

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
            // Only the barrage casting state shows the array; other states and removed entities
            // are skipped.
            if (!(e instanceof QualBossEntity qual) || qual.isRemoved()
                    || qual.getCastingState() != QualBossEntity.CASTING_BARRAGE) continue;
            DRAWS.add(frame, qual, qual);
        }
    }

    /** Emissive proxies of the captured arrays; skipped when barrage glow is off. */
    public static void renderIrisPhase1(MultiBufferSource.BufferSource bufferSource, Matrix4fStack modelViewStack) {
        DRAWS.renderIrisPhase1(bufferSource, modelViewStack);
    }

    public static void renderDeferred(MultiBufferSource.BufferSource bufferSource, Matrix4fStack modelViewStack) {
        DRAWS.renderDeferred(bufferSource, modelViewStack);
    }

    /**
     * The pose sits at Qual's feet. Each circle faces where Qual faces and turns slowly: two
     * rings (LIGHT, triangles), or the textured magic circle with its halo for the shader-pack
     * proxy pass.
     */
    private static void renderInternal(QualBossEntity qual, float pt, Matrix4f pose,
                                       MultiBufferSource source, boolean irisProxy) {
        // Casting-state ticks plus pt; for example, 2.5 gives an alpha of 2.5 / 4 = 0.625, and
        // from 4 ticks on the array is fully opaque.
        float age = qual.getCastingStateTicks() + pt;
        float alpha = Mth.clamp(age / FADE_IN_TICKS, 0.0F, 1.0F);
        if (alpha <= 0.004F) return;
        Vec3 origin = qual.getPosition(pt);
        Vec3 facing = qual.getArrayFacing(pt);
        // Turns facing a quarter turn about the vertical in the horizontal plane; facing (0,0,1)
        // gives side (-1,0,0).
        Vec3 side = new Vec3(-facing.z, 0.0, facing.x);
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        double spin = (qual.tickCount + pt) * SPIN_PER_TICK;
        // At spin 0 axisX is side and axisY is up; at π/2 axisX is up and axisY is -side. The pair
        // turns within the plane of side and up.
        Vec3 axisX = side.scale(Math.cos(spin)).add(up.scale(Math.sin(spin)));
        Vec3 axisY = up.scale(Math.cos(spin)).subtract(side.scale(Math.sin(spin)));

        // A buffer is fetched only for the direct draw; the proxy call is passed source and draws
        // from it itself.
        VertexConsumer buf = irisProxy ? null : source.getBuffer(ZoltraakRenderTypes.LIGHT);
        for (int i = 0; i < QualBossEntity.ARRAY_CIRCLES; i++) {
            // Subtracting Qual's position gives offsets relative to the pose origin at its feet.
            Vec3 center = qual.getArrayCircleCenter(i, pt).subtract(origin);
            if (irisProxy) {
                // The axes are scaled by the radius so the textured circle spans CIRCLE_RADIUS
                // from its centre.
                ZoltraakRenderPass.emitIrisMagicCircleWithAura(source, pose, center,
                        axisX.scale(CIRCLE_RADIUS), axisY.scale(CIRCLE_RADIUS), R, G, B, alpha, true, 2, false);
            } else {
                // The outer ring spans 0.82 to 1.0 of the radius and the inner ring 0.40 to 0.50,
                // which leaves an empty band between them.
                DeferredStageDraws.band(buf, pose, center, axisX, axisY, CIRCLE_RADIUS * 0.82, CIRCLE_RADIUS, 0.0, Math.PI * 2.0, RING_SEGMENTS, R, G, B, alpha * 0.85F);
                DeferredStageDraws.band(buf, pose, center, axisX, axisY, CIRCLE_RADIUS * 0.40, CIRCLE_RADIUS * 0.50, 0.0, Math.PI * 2.0, RING_SEGMENTS, R, G, B, alpha * 0.6F);
            }
        }
        if (irisProxy) {
            // The textured circles first, so the halos draw over them.
            ZoltraakRenderTypes.endIrisBatch(source, ZoltraakRenderTypes.irisEmissiveTextured(ZoltraakRenderTypes.TEX_MAGIC_CIRCLE));
            ZoltraakRenderTypes.endIrisBatch(source, ZoltraakRenderTypes.IRIS_EMISSIVE_QUAD);
        } else {
            // The bloom strength comes from the barrage glow setting, the same value DRAWS uses to
            // decide whether the proxy pass runs.
            ZoltraakRenderPass.endBatchWithBloom(source, ZoltraakRenderTypes.LIGHT, ZoltraakCinematicClientConfig.getBarrageGlow());
        }
    }
}
