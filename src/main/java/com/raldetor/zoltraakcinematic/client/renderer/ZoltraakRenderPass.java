/*
 * Defers the draws of spell-visual entities and of several other renderers, then draws them later
 * with the matrices that were active when they were captured. defer() stores a renderer call in
 * DRAWS, keyed by entity id, with copies of its pose, model-view and projection matrices.
 * onRenderLevelStage() walks those records at the AFTER_WEATHER stage and emits emissive proxy
 * geometry: circles, beams, rings and bursts. finish() replays the real renderer calls with the
 * replaying flag set so that defer() lets them draw, then clears every record. begin() and
 * finish() both clear the shared state and onRenderLevelStage() only reads it, so it must run
 * between them to see a frame's captures. The geometry helpers write vertices through
 * addColorVertex or addProxyVertex, which multiply alpha by activeIrisBloomScale, the value
 * renderIrisScaled sets around each drawing pass.
 */
package com.raldetor.zoltraakcinematic.client.renderer;

import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicClientConfig;
import com.raldetor.zoltraakcinematic.entity.ZoltraakBarrageProjectileEntity;
import com.raldetor.zoltraakcinematic.entity.ZoltraakCinematicBeamEntity;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public final class ZoltraakRenderPass {
    public static final ResourceLocation PROXY_TEX = ResourceLocation.fromNamespaceAndPath("zoltraak_cinematic", "textures/spell/zoltraak_glow.png");
    /**
     * Captured entity draws keyed by entity id. LinkedHashMap keeps capture order for replay, and
     * a second capture of the same id replaces the record in place, so each entity is replayed
     * once with its latest matrices.
     */
    private static final Map<Integer, Draw> DRAWS = new LinkedHashMap<>();
    /**
     * Immediate buffer source with a 256 KiB builder, shared by the proxy pass and the replay.
     * Every user ends its batches before moving on, so nothing carries over between draws.
     */
    private static final MultiBufferSource.BufferSource BUFFERS = MultiBufferSource.immediate(new ByteBufferBuilder(262144));
    /**
     * True only inside finish()'s try block. While it is set, defer() returns false, so renderer
     * calls made by the replay draw directly instead of capturing themselves again.
     */
    private static boolean replaying;
    /**
     * Alpha multiplier applied by addColorVertex and addProxyVertex. It is 1 except while
     * renderIrisScaled is running a draw callback.
     */
    private static float activeIrisBloomScale = 1.0F;

    public static boolean isReplaying() {
        return replaying;
    }

    /**
     * A null visual gets the neutral 1.0. LARGE and RAPID read their own glow settings, and every
     * other mode falls through to the plain Zoltraak glow value.
     */
    public static float getSpellBloomScale(IZoltraakVisualEntity visual) {
        if (visual == null) return 1.0F;

        return switch (visual.mode()) {
            case LARGE -> ZoltraakCinematicClientConfig.getGreatZoltraakGlow();
            case RAPID -> ZoltraakCinematicClientConfig.getBarrageGlow();
            default -> ZoltraakCinematicClientConfig.getZoltraakGlow();
        };
    }

    public static float[] beginBloomColorScale(float scale) {
        return beginBloomColorScale(scale, 0.0F);
    }

    /**
     * Scales the current shader colour for one draw and returns the previous colour for
     * restoreShaderColor. The scale is clamped to [0, 2]. Above 1 it brightens RGB and leaves
     * alpha alone, and below 1 it keeps RGB and lowers alpha. For example, 1.5 multiplies RGB by
     * 1.5, and 0.5 with alphaWhenDim 0 multiplies alpha by lerp(0.5, 0, 1) = 0.5.
     */
    public static float[] beginBloomColorScale(float scale, float alphaWhenDim) {
        // The clone keeps the saved values independent of the array the render system hands back,
        // which the setShaderColor call below changes.
        float[] previous = RenderSystem.getShaderColor().clone();
        float clamped = Mth.clamp(scale, 0.0F, 2.0F);
        // A scale within 0.002 of 1 leaves the colour untouched, so the returned array still
        // matches the current colour and restoring it is harmless.
        if (Math.abs(clamped - 1.0F) > 0.002F) {
            float rgb = clamped > 1.0F ? clamped : 1.0F;
            float alpha = clamped >= 1.0F ? 1.0F
                    : Mth.clamp(Mth.lerp(clamped, alphaWhenDim, 1.0F), 0.0F, 1.0F);
            RenderSystem.setShaderColor(
                    previous[0] * rgb,
                    previous[1] * rgb,
                    previous[2] * rgb,
                    previous[3] * alpha
            );
        }
        return previous;
    }

    /**
     * Null or short arrays are ignored, so a caller may pass whatever beginBloomColorScale
     * returned without checking it.
     */
    public static void restoreShaderColor(float[] previous) {
        if (previous != null && previous.length >= 4) {
            RenderSystem.setShaderColor(previous[0], previous[1], previous[2], previous[3]);
        }
    }

    public static void endBatchWithBloom(MultiBufferSource buffers, RenderType type, float scale) {
        endBatchWithBloom(buffers, type, scale, 0.0F);
    }

    /**
     * Only a BufferSource can flush a single render type. For any other MultiBufferSource the
     * method returns without flushing and without touching the shader colour.
     */
    public static void endBatchWithBloom(MultiBufferSource buffers, RenderType type, float scale, float alphaWhenDim) {
        if (!(buffers instanceof MultiBufferSource.BufferSource bufferSource)) return;
        float[] previous = beginBloomColorScale(scale, alphaWhenDim);
        // The finally block restores the colour even if endBatch throws, so a failed flush cannot
        // leave later draws tinted.
        try {
            bufferSource.endBatch(type);
        } finally {
            restoreShaderColor(previous);
        }
    }

    // Scales above 1.0 are drawn as a second additive pass carrying the excess.
    public static void renderIrisScaled(MultiBufferSource.BufferSource buffers, float scale, Runnable draw) {
        // Scales at or below 0.004 draw nothing. The first pass uses min(scale, 1), and only
        // scales above 1.005 get a second pass at scale − 1. For example, 1.6 draws at 1.0 and
        // then at 0.6, while 0.7 draws once at 0.7.
        float clamped = Mth.clamp(scale, 0.0F, 2.0F);
        if (clamped <= 0.004F) return;
        activeIrisBloomScale = Math.min(clamped, 1.0F);
        try {
            draw.run();
            // The batch is ended after each run because the scale is baked into vertex alpha as it
            // is written. Without the flush, the second pass would share one batch with vertices
            // of a different scale.
            buffers.endBatch();
            if (clamped > 1.005F) {
                activeIrisBloomScale = clamped - 1.0F;
                draw.run();
                buffers.endBatch();
            }
        } finally {
            // Reset in finally so helpers called outside this method, or after an exception, write
            // alpha unscaled.
            activeIrisBloomScale = 1.0F;
        }
    }

    /**
     * Drops everything captured for the previous frame: this class's draws, the other renderers'
     * deferred draws and the two post processors' pending iris passes.
     */
    public static void begin() {
        DRAWS.clear();
        ZoltraakBarrageArrayRenderer.clearDeferred();
        QualSealingStoneRenderer.clearDeferred();
        GargantuaPreviewRenderer.clearDeferred();
        DefenseBarrierRenderer.clearDeferred();
        QualBossRenderer.clearDeferred();
        GargantuaRenderer.clearDeferredIris();
        ExplosionMagicRenderer.clearDeferred();
        ExplosionChargeRenderer.clearDeferred();
        GargantuaPostProcessor.clearDeferredIrisPass();
        ExplosionPostProcessor.clearDeferredIrisPass();
    }

    // Captures the entity draw together with its matrices so it can be replayed in finish().
    public static <T extends Entity & IZoltraakVisualEntity> boolean defer(
            EntityRenderer<T> renderer,
            T entity,
            float entityYaw,
            float partialTick,
            PoseStack poseStack,
            int packedLight
    ) {
        // False tells the caller that nothing was captured. That happens during replay, so the
        // draw is not recaptured, and when the full-detail pass is off.
        if (replaying || !ShaderCompatibility.useFullDetailPass()) return false;
        // In the shadow pass nothing is recorded, yet true is returned, so the entity counts as
        // handled and is not drawn there.
        if (ShaderCompatibility.isShadowPass()) return true;

        // Only the top pose and normal matrices are copied into a fresh stack. The record
        // therefore does not depend on the caller's stack, which keeps changing after this call.
        PoseStack copy = new PoseStack();
        copy.last().pose().set(poseStack.last().pose());
        copy.last().normal().set(poseStack.last().normal());
        // Keyed by entity id, so capturing the same entity twice in a frame keeps only the latest
        // call. Both matrices are copied into new Matrix4f objects so later changes to the render
        // system's matrices do not alter the record.
        DRAWS.put(entity.getId(), new Draw(
                renderer,
                entity,
                entityYaw,
                partialTick,
                copy,
                new Matrix4f(RenderSystem.getModelViewMatrix()),
                new Matrix4f(RenderSystem.getProjectionMatrix()),
                packedLight
        ));
        return true;
    }
    
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Runs only at AFTER_WEATHER, outside the shadow pass and when world glow is enabled.
        // Every other stage returns at once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) return;
        if (!ShaderCompatibility.useFullDetailPass() || ShaderCompatibility.isShadowPass()) return;
        if (!ZoltraakCinematicClientConfig.isWorldGlowActive(true)) return;
        // Each renderer's deferred flag is read once, so the early exit and the draw steps below
        // agree. The Gargantua iris flag is checked only here; finish() just clears that state.
        boolean da = ZoltraakBarrageArrayRenderer.hasDeferredDraw();
        boolean qs = QualSealingStoneRenderer.hasDeferredDraw();
        boolean gg = GargantuaPreviewRenderer.hasDeferredDraw();
        boolean dbb = DefenseBarrierRenderer.hasDeferredDraw();
        boolean qb = QualBossRenderer.hasDeferredDraw();
        boolean gi = GargantuaRenderer.hasDeferredIrisDraw();
        boolean ec = ExplosionChargeRenderer.hasDeferredDraw();
        boolean em = ExplosionMagicRenderer.hasDeferredDraw();
        // When nothing was captured by this class or any renderer, the method returns before
        // touching GL state.
        if (DRAWS.isEmpty() && !da && !qs && !gg && !dbb && !qb && !gi && !ec && !em) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        // The shader, shader colour, projection, model-view stack, framebuffer bindings, depth
        // test and depth mask are saved here and put back in the finally block, so the world pass
        // continues unchanged.
        ShaderInstance savedShader = RenderSystem.getShader();
        float[] savedColor = RenderSystem.getShaderColor().clone();
        RenderSystem.backupProjectionMatrix();
        Matrix4fStack mvStack = RenderSystem.getModelViewStack();
        mvStack.pushMatrix();
        int savedReadFbo = GL30.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int savedDrawFbo = GL30.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        boolean savedDepthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean savedDepthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        try {
            // Depth testing stays on so world geometry hides the glow. Depth writes are off so the
            // translucent proxies do not hide each other or anything drawn later.
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(false);
            // Starts from a white shader colour so the only scaling is the alpha applied through
            // activeIrisBloomScale.
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            // Each record's captured matrices are restored before drawing, so the proxy lands
            // where the entity was rendered. Entities removed since capture are skipped.
            for (Draw draw : DRAWS.values()) {
                if (draw.entity.isRemoved()) continue;
                mvStack.set(draw.modelView);
                RenderSystem.applyModelViewMatrix();
                RenderSystem.setProjectionMatrix(draw.projection, VertexSorting.DISTANCE_TO_ORIGIN);
                // The record stores a plain Entity, so the glow setting is looked up only when it
                // is a visual entity. Otherwise the neutral scale 1 is used.
                float spellScale = draw.entity instanceof IZoltraakVisualEntity visual
                        ? getSpellBloomScale(visual)
                        : 1.0F;
                renderIrisScaled(BUFFERS, spellScale,
                        () -> emitIrisEmissiveProxy(draw.entity, draw.partial, draw.pose, BUFFERS));
            }
            // Each renderer emits its phase-1 iris geometry and is flushed before the next one, so
            // their batches never mix. All of them receive the same model-view stack.
            if (da) {
                ZoltraakBarrageArrayRenderer.renderIrisPhase1(BUFFERS, mvStack);
                BUFFERS.endBatch();
            }
            if (qs) {
                QualSealingStoneRenderer.renderIrisPhase1(BUFFERS, mvStack);
                BUFFERS.endBatch();
            }
            if (gg) {
                GargantuaPreviewRenderer.renderIrisPhase1(BUFFERS, mvStack);
                BUFFERS.endBatch();
            }
            if (dbb) {
                DefenseBarrierRenderer.renderIrisPhase1(BUFFERS, mvStack);
                BUFFERS.endBatch();
            }
            if (qb) {
                QualBossRenderer.renderIrisPhase1(BUFFERS, mvStack);
                BUFFERS.endBatch();
            }
            if (gi) {
                GargantuaRenderer.renderIrisPhase1(BUFFERS, mvStack);
                BUFFERS.endBatch();
            }
            if (ec) {
                ExplosionChargeRenderer.renderIrisPhase1(BUFFERS, mvStack);
                BUFFERS.endBatch();
            }
            if (em) {
                ExplosionMagicRenderer.renderIrisPhase1(BUFFERS, mvStack);
                BUFFERS.endBatch();
            }
        } finally {
            // Framebuffers are rebound draw first, then read, to the ids saved on entry. The
            // matrices, colour, shader and depth state follow.
            GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, savedDrawFbo);
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, savedReadFbo);
            mvStack.popMatrix();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.restoreProjectionMatrix();
            RenderSystem.setShaderColor(savedColor[0], savedColor[1], savedColor[2], savedColor[3]);
            RenderSystem.setShader(() -> savedShader);
            if (savedDepthTest) RenderSystem.enableDepthTest();
            else RenderSystem.disableDepthTest();
            RenderSystem.depthMask(savedDepthMask);
            // Culling is enabled, blending disabled and the blend function reset whatever they
            // were before, so later draws start from these defaults.
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
            RenderSystem.defaultBlendFunc();
        }
    }

    /**
     * Builds a camera-aware frame around the spell's origin and hands it to the emitter for the
     * visual's mode. The cast is unchecked, so the entity must implement IZoltraakVisualEntity.
     * Its only caller passes records captured by defer(), whose entity type requires that.
     */
    private static <T extends Entity & IZoltraakVisualEntity> void emitIrisEmissiveProxy(Entity entity, float partial, PoseStack poseStack, MultiBufferSource.BufferSource buffers) {
        T visual = (T) entity;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        Vec3 cameraPos = mc.gameRenderer.getMainCamera().getPosition();
        Vec3 entityPos = visual.getPosition(partial);
        Vec3 anchor = visual.visualOrigin(partial);
        Vec3 dir = visual.visualDirection(partial);
        // A near-zero direction falls back to +Z, so every cross product below has a usable input.
        dir = dir.lengthSqr() < 1.0E-6 ? new Vec3(0.0, 0.0, 1.0) : dir.normalize();
        // Side is perpendicular to the beam and to world up. When the beam is almost vertical
        // (cross lengthSqr below 0.01, under about 6 degrees off the Y axis), the fallback is +X.
        Vec3 side = dir.cross(new Vec3(0.0, 1.0, 0.0));
        side = side.lengthSqr() < 0.01 ? new Vec3(1.0, 0.0, 0.0) : side.normalize();
        // Up completes a right-handed basis with side and dir, and the magic circles are laid out
        // in that plane.
        Vec3 up = side.cross(dir).normalize();
        // The pose already sits at the entity position, so translating by anchor − entityPos makes
        // every emitter coordinate relative to the visual origin.
        Vec3 localOrigin = anchor.subtract(entityPos);
        Vec3 toCamera = cameraPos.subtract(anchor);
        // lensSide is perpendicular to both the beam and the line to the camera, so flat beam
        // quads widened along it face the viewer. When the camera looks straight down the beam, it
        // falls back to side.
        Vec3 lensSide = dir.cross(toCamera);
        lensSide = lensSide.lengthSqr() < 1.0E-5 ? side : lensSide.normalize();
        // Camera-aligned right and up axes for billboards such as star bursts and the impact disc.
        Vec3 screenRight = new Vec3(new Vector3f(1.0F, 0.0F, 0.0F).rotate(mc.getEntityRenderDispatcher().cameraOrientation()));
        Vec3 screenUp = new Vec3(new Vector3f(0.0F, 1.0F, 0.0F).rotate(mc.getEntityRenderDispatcher().cameraOrientation()));

        poseStack.pushPose();
        poseStack.translate(localOrigin.x, localOrigin.y, localOrigin.z);
        Matrix4f pose = poseStack.last().pose();
        try {
            if (visual.mode() == ZoltraakMode.LARGE) {
                emitLargeIris(visual, partial, pose, dir, side, up, lensSide, toCamera, screenRight, screenUp, anchor, buffers);
            } else if (visual.mode() == ZoltraakMode.RAPID) {
                emitRapidIris(visual, partial, pose, dir, side, up, anchor, cameraPos, screenRight, screenUp, buffers);
            } else {
                emitSingleOrBlackIris(visual, partial, mc, pose, dir, side, up, lensSide, screenRight, screenUp, anchor, buffers);
            }
            // Both iris batches are flushed while this entity's pose is current, so one entity's
            // circles and quads are drawn before the next entity's.
            ZoltraakRenderTypes.endIrisBatch(buffers, ZoltraakRenderTypes.irisEmissiveTextured(ZoltraakRenderTypes.TEX_MAGIC_CIRCLE));
            ZoltraakRenderTypes.endIrisBatch(buffers, ZoltraakRenderTypes.IRIS_EMISSIVE_QUAD);
        } finally {
            // Popped in finally so an exception in an emitter cannot leave the captured stack one
            // level deep.
            poseStack.popPose();
        }
    }

    private static <T extends Entity & IZoltraakVisualEntity> void emitSingleOrBlackIris(
            T visual,
            float partial,
            Minecraft mc,
            Matrix4f pose,
            Vec3 dir,
            Vec3 side,
            Vec3 up,
            Vec3 lensSide,
            Vec3 screenRight,
            Vec3 screenUp,
            Vec3 anchor,
            MultiBufferSource.BufferSource buffers
    ) {
        // Nothing is drawn before the visual's age reaches 0. fireAlignedAge is negative before
        // FIRE_AGE and counts up from 0 after it.
        float age = visual.age(partial);
        if (age < 0.0F) return;
        float fireAlignedAge = age - ZoltraakCinematicBeamEntity.FIRE_AGE;
        // True only when the local player cast this spell and is viewing it in first person from
        // their own camera. The circle view settings then apply to SINGLE mode.
        boolean localFirstPerson = mc.player != null
                && visual.casterId() == mc.player.getId()
                && mc.getCameraEntity() == mc.player
                && mc.options.getCameraType().isFirstPerson();
        FirstPersonCircleView circleView = FirstPersonCircleView.resolve(visual);

        // The circle fades in over the first 4 age units and fades out between 8 and 20 units
        // after firing. At age 2 the fade-in is ease(0.5) = 0.5.
        float circleAlpha = ease(age / 4.0F) * (1.0F - ease((fireAlignedAge - 8.0F) / 12.0F));
        // The radius grows from 20% to 100% of 1.65 × scale over 11 age units. At full scale 1 it
        // is 1.65.
        double circleRadius = 1.65 * visual.scale() * (0.2 + 0.8 * ease(age / 11.0F));
        if (localFirstPerson && visual.mode() == ZoltraakMode.SINGLE) {
            circleRadius *= circleView.radiusScale();
        }
        // In first-person SINGLE mode the circle is pushed forward by the view's offset. Otherwise
        // it sits 0.03 in front of the origin.
        Vec3 circleOffset = dir.scale(localFirstPerson && visual.mode() == ZoltraakMode.SINGLE
                ? circleView.offsetForward() : 0.03);
        boolean blackSpell = visual.black();
        float r = blackSpell ? 0.78F : 0.54F;
        float g = blackSpell ? 0.28F : 0.84F;
        float b = 1.0F;
        if (circleAlpha > 0.015F) {
            // Black spells spin the circle the other way at the same rate.
            double rotation = blackSpell ? -age * 0.045 : age * 0.045;
            // Rotating side and up by the same angle gives two perpendicular axes of length
            // circleRadius, so the textured disc turns in its own plane.
            Vec3 radiusX = side.scale(Math.cos(rotation)).add(up.scale(Math.sin(rotation))).scale(circleRadius);
            Vec3 radiusY = up.scale(Math.cos(rotation)).subtract(side.scale(Math.sin(rotation))).scale(circleRadius);
            emitIrisMagicCircleWithAura(buffers, pose, circleOffset, radiusX, radiusY, r, g, b, circleAlpha, blackSpell, 2, false, circleView);
        }

        float formAlpha = ease(age / 14.0F);
        // tailFade stays 0 until the spell has fired, holds 1 for 7 age units, then eases to 0 by
        // 18 units after firing.
        float tailFade = visual.fired() && fireAlignedAge >= 0.0F ? 1.0F - ease((fireAlignedAge - 7.0F) / 11.0F) : 0.0F;
        // Before firing the muzzle glow is 55% of the form fade-in. After firing it is the larger
        // of an exponential flash decay and 85% of tailFade, so at the moment of firing it is
        // exp(0) = 1.
        float glowAlpha = fireAlignedAge < 0.0F
                ? formAlpha * 0.55F
                : Math.max((float) Math.exp(-Math.max(0.0F, fireAlignedAge) * 0.24), tailFade * 0.85F);
        // The beam grows 24 per age unit after firing, up to the view's reach. For example, 0.25
        // units after firing it is 6 long unless clamped.
        double beamLength = visual.fired() && fireAlignedAge >= 0.0F ? Math.min(circleView.maxBeamReach(visual.length()), fireAlignedAge * 24.0) : 0.0;
        // beamBack is a gap left in front of the circle before the beam starts. drawBeam below
        // needs the beam to be at least 0.08 longer than this gap.
        double beamBack = circleView.reduceVisuals()
                ? (blackSpell ? Math.min(0.24, beamLength * 0.35) : 0.0)
                : (blackSpell && localFirstPerson ? 0.45 : (blackSpell ? 0.10 : 0.0));
        // The beam is drawn only once it reaches at least 0.08 past its gap. With beamBack 0.10 it
        // must therefore be longer than 0.18.
        boolean drawBeam = visual.fired() && fireAlignedAge >= 0.0F && beamLength > beamBack + 0.08 && tailFade > 0.01F;
        // In SINGLE mode the muzzle glow uses the view's alpha. EDGE_ONLY sets it to 0, so
        // drawGlow becomes false for that mode.
        float irisSourceAlpha = visual.mode() == ZoltraakMode.SINGLE ? circleView.irisMuzzleAlphaScale() : 1.0F;
        boolean drawGlow = glowAlpha > 0.02F && irisSourceAlpha > 0.005F;
        float impactAge = age - visual.impactAge();
        // Impact effects cover [0, IMPACT_DURATION) after the impact age, and only for a fired
        // spell that hit something.
        boolean drawImpact = visual.fired() && visual.impact() && impactAge >= 0.0F && impactAge < ZoltraakImpactFx.IMPACT_DURATION;

        // Returning before getBuffer avoids opening a quad batch that would receive no vertices.
        if (!drawBeam && !drawGlow && !drawImpact) return;
        VertexConsumer emissiveQuad = buffers.getBuffer(ZoltraakRenderTypes.IRIS_EMISSIVE_QUAD);

        if (drawGlow) {
            double sourceScale = visual.mode() == ZoltraakMode.SINGLE ? circleView.irisMuzzleSizeScale() : (localFirstPerson ? 0.78 : 1.0);
            // For example, formAlpha 1 at the moment of firing gives 0.55 + 0.85 + 1.35 = 2.75,
            // before the source and spell scales are applied.
            double glowSize = (0.55 + formAlpha * 0.85 + (fireAlignedAge >= 0.0F ? 1.35 * Math.exp(-fireAlignedAge * 0.22) : 0.0)) * sourceScale * visual.scale();
            // irisFadeGuard dims RGB alongside low alpha. Below alpha 0.2 the colour shrinks
            // linearly, so fading quads darken instead of staying bright but thin.
            float headroom = irisFadeGuard(glowAlpha);
            float sourceAlpha = Mth.clamp(glowAlpha * irisSourceAlpha * (blackSpell && fireAlignedAge >= 0.0F ? 0.52F : 0.74F), 0.0F, 0.78F);
            // Two bursts per spell: a wider, dimmer outer one and a smaller, brighter inner one.
            // Black spells use violet tones and non-black ones use pale blue.
            if (blackSpell) {
                emitFeatheredStarBurst(emissiveQuad, pose, circleOffset, screenRight, screenUp, glowSize * 1.25, 0.56F * headroom, 0.14F * headroom, 0.96F * headroom, sourceAlpha * 0.72F);
                emitFeatheredStarBurst(emissiveQuad, pose, circleOffset, screenRight, screenUp, glowSize * 0.52, 0.78F * headroom, 0.28F * headroom, 1.0F * headroom, sourceAlpha * 0.82F);
            } else {
                emitFeatheredStarBurst(emissiveQuad, pose, circleOffset, screenRight, screenUp, glowSize * 0.48, 0.36F * headroom, 0.60F * headroom, 1.0F * headroom, sourceAlpha * 0.54F);
                emitFeatheredStarBurst(emissiveQuad, pose, circleOffset, screenRight, screenUp, glowSize * 0.28, 0.88F * headroom, 0.96F * headroom, 1.0F * headroom, sourceAlpha * 0.76F);
            }
        }
        if (drawBeam) {
            Vec3 start = circleOffset.add(dir.scale(beamBack));
            Vec3 end = circleOffset.add(dir.scale(beamLength));
            // The radius is narrower in first person, and black spells get a slightly thinner beam
            // than normal ones.
            double beamRadius = (localFirstPerson ? 1.15 : (blackSpell ? 1.45 : 1.6)) * visual.scale();
            float headroom = irisFadeGuard(tailFade);
            // Black spells draw two tapered layers, a darker core and a brighter halo, whose
            // widths shrink when the circle view reduces visuals. Other spells use the layered
            // beam helper.
            if (blackSpell) {
                float coreAlpha = Mth.clamp(tailFade * 0.74F, 0.0F, 0.84F);
                float haloAlpha = Mth.clamp(tailFade * 0.86F, 0.0F, 0.92F);
                float rootAlpha = Mth.clamp(tailFade * 0.12F, 0.0F, 0.16F);
                double coreStart = circleView.reduceVisuals() ? 0.36 : 0.42;
                double coreEnd = circleView.reduceVisuals() ? 1.55 : 2.85;
                double haloStart = circleView.reduceVisuals() ? 0.32 : 0.38;
                double haloEnd = circleView.reduceVisuals() ? 0.96 : 1.55;
                emitTaperedIrisBeamSegment(emissiveQuad, pose, start, end, lensSide, circleView, beamRadius * coreStart, beamRadius * coreEnd, 0.06F * headroom, 0.01F * headroom, 0.14F * headroom, rootAlpha, 0.58F * headroom, 0.12F * headroom, 0.96F * headroom, coreAlpha);
                emitTaperedIrisBeamSegment(emissiveQuad, pose, start, end, lensSide, circleView, beamRadius * haloStart, beamRadius * haloEnd, 0.08F * headroom, 0.02F * headroom, 0.18F * headroom, rootAlpha, 0.78F * headroom, 0.24F * headroom, 1.0F * headroom, haloAlpha);
            } else {
                emitIrisAnimeBeam(emissiveQuad, pose, start, end, lensSide, circleView, beamRadius, tailFade, headroom, 0.28, 0.46, 0.72, 1.0F);
            }
        }
        if (drawImpact) {
            // impactFade eases from 1 to 0 across the impact duration. The ring also decays
            // exponentially, and the disc decays with the normalised time impactT.
            float impactFade = 1.0F - ease(impactAge / ZoltraakImpactFx.IMPACT_DURATION);
            float impactT = Mth.clamp(impactAge / ZoltraakImpactFx.IMPACT_DURATION, 0.0F, 1.0F);
            float ringAlpha = (float) Math.exp(-impactAge * 0.22) * impactFade;
            float diskAlpha = impactFade * (float) Math.exp(-impactT * 2.15);
            if (ringAlpha > 0.015F || diskAlpha > 0.015F) {
                // A near-zero surface normal falls back to world up.
                Vec3 impactNormal = visual.normal().lengthSqr() > 0.0001 ? visual.normal().normalize() : new Vec3(0.0, 1.0, 0.0);
                // The ring centre is the impact point relative to the anchor, lifted 0.06 along
                // the normal so it sits just off the surface.
                Vec3 ringCenter = visual.end().subtract(anchor).add(impactNormal.scale(0.06));
                // Builds two in-plane axes for the surface. If the normal is nearly parallel to X,
                // the cross with Z is used instead.
                Vec3 right = impactNormal.cross(new Vec3(1.0, 0.0, 0.0));
                right = right.lengthSqr() < 0.01 ? impactNormal.cross(new Vec3(0.0, 0.0, 1.0)).normalize() : right.normalize();
                Vec3 forward = impactNormal.cross(right).normalize();
                // The ring radius grows from 2.4 to 8.0 × scale, and the exponent 0.52 makes it
                // spread fast early. At impactT 0.25 it is about 2.4 + 0.486 × 5.6 ≈ 5.12.
                double ringRadius = (2.4 + Math.pow(impactT, 0.52) * 5.6) * visual.scale();
                if (ringAlpha > 0.015F) {
                    float headroom = irisFadeGuard(ringAlpha);
                    // The ring fades 1.15 × scale inward, with an inner radius of at least 0.25,
                    // and 1.55 × scale outward.
                    emitFeatheredRing(emissiveQuad, pose, ringCenter, right, forward, Math.max(0.25, ringRadius - 1.15 * visual.scale()), ringRadius, ringRadius + 1.55 * visual.scale(), 28, r * headroom, g * headroom, b * headroom, Mth.clamp(ringAlpha * 0.72F, 0.0F, 0.76F));
                }
                if (diskAlpha > 0.018F) {
                    float headroom = irisFadeGuard(diskAlpha);
                    double diskRadius = (2.4 + Math.pow(impactT, 0.48) * 9.8) * visual.scale();
                    // The disc faces the camera rather than the surface, and it is moved out along
                    // the normal by 16% of its radius.
                    emitFeatheredRing(emissiveQuad, pose, ringCenter.add(impactNormal.scale(diskRadius * 0.16)), screenRight, screenUp, Math.max(0.4, diskRadius - 1.10 * visual.scale()), diskRadius, diskRadius + 1.30 * visual.scale(), 28, r * headroom, g * headroom, b * headroom, Mth.clamp(diskAlpha * 0.46F, 0.0F, 0.54F));
                }
                if (ringAlpha > 0.02F) {
                    float headroom = irisFadeGuard(ringAlpha);
                    Vec3 impactCenter = ringCenter.add(impactNormal.scale(0.32 * visual.scale()));
                    emitFeatheredStarBurst(emissiveQuad, pose, impactCenter, screenRight, screenUp, (3.2 + impactAge * 0.16) * visual.scale(), r * headroom, g * headroom, b * headroom, Mth.clamp(ringAlpha * 0.68F, 0.0F, 0.72F));
                    emitFeatheredStarBurst(emissiveQuad, pose, impactCenter, screenRight, screenUp, (1.6 + impactAge * 0.07) * visual.scale(), (blackSpell ? 0.88F : 0.86F) * headroom, (blackSpell ? 0.40F : 0.98F) * headroom, 1.0F * headroom, Mth.clamp(ringAlpha * 0.78F, 0.0F, 0.82F));
                }
            }
        }
    }

    private static <T extends Entity & IZoltraakVisualEntity> void emitLargeIris(
            T visual,
            float partial,
            Matrix4f pose,
            Vec3 dir,
            Vec3 side,
            Vec3 up,
            Vec3 lensSide,
            Vec3 toCamera,
            Vec3 screenRight,
            Vec3 screenUp,
            Vec3 anchor,
            MultiBufferSource.BufferSource buffers
    ) {
        // rawAge drives this mode. Every layer is multiplied by a global fade that runs from age
        // 100 to 126, and once it drops to 0.01 nothing is drawn.
        float age = visual.rawAge(partial);
        float ageAfterOpen = age - 20.0F;
        float alpha = 1.0F - ease((age - 100.0F) / 26.0F);
        if (age < 0.0F || alpha <= 0.01F) return;
        boolean black = visual.black();
        float r = black ? 0.78F : 0.4F;
        float g = black ? 0.28F : 0.94F;
        float b = 1.0F;

        // The circle fades in over 3 age units. Its radius grows from 65% to 100% of 9.3 over 13
        // units.
        float circleAlpha = ease(age / 3.0F) * alpha;
        if (circleAlpha > 0.015F) {
            double radius = 9.3 * (0.65 + 0.35 * ease(age / 13.0F));
            double rotation = age * 0.03;
            Vec3 radiusX = side.scale(Math.cos(rotation)).add(up.scale(Math.sin(rotation))).scale(radius);
            Vec3 radiusY = up.scale(Math.cos(rotation)).subtract(side.scale(Math.sin(rotation))).scale(radius);
            emitIrisMagicCircleWithAura(buffers, pose, dir.scale(0.05), radiusX, radiusY, r, g, b, circleAlpha, black, 2, false);
        }

        // beamStart eases from 0 to 1 between ages 10 and 20 and scales the beam width, so the
        // beam widens open rather than popping in.
        double beamStart = ease((age - 10.0F) / 10.0F);
        // Before firing, the front stays at 0.025, so only a short stub can show.
        double beamEnd = visual.fired() ? visual.beamFront(partial) : 0.025;
        // From 80 units after opening (age 100), the back advances 2.5 per unit while beamAlpha
        // fades out over 12 units. The beam therefore retracts from the origin as it dies.
        double beamBack = ageAfterOpen > 80.0F ? (ageAfterOpen - 80.0F) * 2.5 : 0.0;
        float beamAlpha = (1.0F - ease((ageAfterOpen - 80.0F) / 12.0F)) * alpha;
        // The beam is drawn only while its front is ahead of its back.
        boolean drawBeam = beamStart > 0.01 && beamEnd > beamBack && beamAlpha > 0.01F;
        boolean drawImpact = visual.impact() && visual.largeImpactTime() >= 0.0F && age - visual.largeImpactTime() >= 0.0F;

        if (!drawBeam && !drawImpact) return;
        VertexConsumer emissiveQuad = buffers.getBuffer(ZoltraakRenderTypes.IRIS_EMISSIVE_QUAD);

        if (drawBeam) {
            Vec3 start = dir.scale(beamBack);
            // The end stays at least 0.51 past the back so the segment never has zero length.
            Vec3 end = dir.scale(Math.max(beamBack + 0.51, beamEnd));
            // Full width is 22.5 × 0.65 = 14.625, reached when beamStart is 1.
            double width = 22.5 * beamStart * 0.65;
            float headroom = irisFadeGuard(beamAlpha);
            if (black) {
                float rootAlpha = Mth.clamp(beamAlpha * 0.14F, 0.0F, 0.18F);
                emitFeatheredBeamSegment(emissiveQuad, pose, start, end, lensSide, width * 0.44, width * 1.58, 0.06F * headroom, 0.01F * headroom, 0.14F * headroom, rootAlpha, 0.58F * headroom, 0.12F * headroom, 0.96F * headroom, Mth.clamp(beamAlpha * 0.64F, 0.0F, 0.70F));
                emitFeatheredBeamSegment(emissiveQuad, pose, start, end, lensSide, width * 0.36, width * 0.98, 0.08F * headroom, 0.02F * headroom, 0.18F * headroom, rootAlpha, 0.78F * headroom, 0.24F * headroom, 1.0F * headroom, Mth.clamp(beamAlpha * 0.74F, 0.0F, 0.80F));
            } else {
                emitIrisAnimeBeam(emissiveQuad, pose, start, end, lensSide, width, beamAlpha, headroom, 0.22, 0.42, 0.72, 0.96F);
            }
        }
        if (drawImpact) {
            float impactAge = age - visual.largeImpactTime();
            // The impact flash decays as exp(−0.15 × impactAge), also multiplied by the global
            // fade.
            float impactFade = (float) Math.exp(-impactAge * 0.15) * alpha;
            if (impactFade > 0.02F) {
                Vec3 impactNormal = visual.normal().lengthSqr() > 0.0001 ? visual.normal().normalize() : new Vec3(0.0, 1.0, 0.0);
                Vec3 center = visual.end().subtract(anchor);
                Vec3 right = impactNormal.cross(new Vec3(1.0, 0.0, 0.0));
                right = right.lengthSqr() < 0.01 ? impactNormal.cross(new Vec3(0.0, 0.0, 1.0)).normalize() : right.normalize();
                Vec3 forward = right.cross(impactNormal).normalize();
                // The ring grows from 3 to 13.5 over 13 units after impact, fading 2.6 inward
                // (inner radius at least 0.2) and 5.2 outward.
                double ringRadius = 3.0 + 10.5 * ease(impactAge / 13.0F);
                float headroom = irisFadeGuard(impactFade);
                emitFeatheredRing(emissiveQuad, pose, center.add(impactNormal.scale(0.08)), right, forward, Math.max(0.2, ringRadius - 2.6), ringRadius, ringRadius + 5.2, 28, r * headroom, g * headroom, b * headroom, Mth.clamp(impactFade * 0.74F, 0.0F, 0.78F));
                emitFeatheredStarBurst(emissiveQuad, pose, center, screenRight, screenUp, 15.5, r * headroom, g * headroom, b * headroom, Mth.clamp(impactFade * 0.66F, 0.0F, 0.72F));
                emitFeatheredStarBurst(emissiveQuad, pose, center, screenRight, screenUp, 8.2, (black ? 0.92F : 0.80F) * headroom, (black ? 0.56F : 0.98F) * headroom, 1.0F * headroom, Mth.clamp(impactFade * 0.78F, 0.0F, 0.84F));
            }
        }
    }

    private static <T extends Entity & IZoltraakVisualEntity> void emitRapidIris(
            T visual,
            float partial,
            Matrix4f pose,
            Vec3 dir,
            Vec3 side,
            Vec3 up,
            Vec3 anchor,
            Vec3 cameraPos,
            Vec3 screenRight,
            Vec3 screenUp,
            MultiBufferSource.BufferSource buffers
    ) {
        float age = visual.rawAge(partial);
        if (age < 0.0F) return;
        boolean black = visual.black();
        float r = black ? 0.78F : 0.4F;
        float g = black ? 0.28F : 0.94F;
        float b = 1.0F;

        // Only visuals that are not individual barrage projectiles get the volley circle. It fades
        // in over 4 age units and out between 16 and 24.
        if (!(visual instanceof ZoltraakBarrageProjectileEntity)) {
            float volleyCircleAlpha = 0.88F * ease(visual.age(partial) / 4.0F)
                    * (1.0F - ease((visual.age(partial) - 14.0F - 2.0F) / 8.0F));
            if (volleyCircleAlpha > 0.015F) {
                // The circle radius grows from 30% to 100% of 1.15 over 9 raw-age units.
                double radius = 1.15 * (0.30 + 0.70 * Mth.clamp(age / 9.0F, 0.0F, 1.0F));
                double rotation = age * 0.06;
                Vec3 radiusX = side.scale(Math.cos(rotation)).add(up.scale(Math.sin(rotation))).scale(radius);
                Vec3 radiusY = up.scale(Math.cos(rotation)).subtract(side.scale(Math.sin(rotation))).scale(radius);
                emitIrisMagicCircleWithAura(buffers, pose, dir.scale(0.03), radiusX, radiusY, r, g, b, volleyCircleAlpha, black, 2, false);
            }
        }

        float alpha = visual.guidedFade(partial);
        List<Vec3> guided = visual.guidedPath(partial);
        // The trail needs a visible fade and a path of at least two points.
        if (alpha <= 0.015F || guided == null || guided.size() < 2) return;

        int pointCount = guided.size();
        Vec3[] local = new Vec3[pointCount];
        float[] totalDistancesRaw = new float[pointCount];
        // Converts the path to anchor-relative points and builds cumulative distances, so
        // totalDistancesRaw[i] is the route length up to point i.
        for (int i = 0; i < pointCount; i++) {
            local[i] = guided.get(i).subtract(anchor);
            if (i > 0) {
                totalDistancesRaw[i] = totalDistancesRaw[i - 1] + (float) local[i].distanceTo(local[i - 1]);
            }
        }
        float routeLength = totalDistancesRaw[pointCount - 1];
        if (routeLength <= 0.001F) return;

        // The trail keeps the last 28 blocks at scale 0.6, scaled linearly with the visual's
        // scale.
        float desiredTrailBlocks = 28.0F * (visual.scale() / 0.6F);
        // After impact the kept length shrinks linearly to 0 over 6 age units, with a floor of
        // 0.10, so the trail retracts into the hit point.
        if (visual.impact()) {
            float impactT = Mth.clamp(1.0F - Math.max(0.0F, age - visual.impactAge()) / 6.0F, 0.0F, 1.0F);
            desiredTrailBlocks = Math.max(0.10F, desiredTrailBlocks * impactT);
        }
        // dropBefore is how much of the route's start is cut. For example, a 40-long route with 28
        // kept drops the first 12.
        float dropBefore = Math.max(0.0F, routeLength - Math.min(routeLength, desiredTrailBlocks));

        List<Vec3> trimPoints = new ArrayList<>();
        List<Float> trimDistances = new ArrayList<>();
        int cursor = 0;
        // Advances the cursor to the segment containing the cut distance.
        while (cursor < pointCount - 1 && totalDistancesRaw[cursor + 1] <= dropBefore) {
            cursor++;
        }
        // The cut point is interpolated inside that segment, and its distance becomes the new
        // zero.
        if (cursor < pointCount - 1 && totalDistancesRaw[cursor + 1] > dropBefore) {
            float span = totalDistancesRaw[cursor + 1] - totalDistancesRaw[cursor];
            float t = span > 0.0001F ? (dropBefore - totalDistancesRaw[cursor]) / span : 0.0F;
            trimPoints.add(local[cursor].lerp(local[cursor + 1], t));
            trimDistances.add(0.0F);
        } else {
            trimPoints.add(local[0]);
            trimDistances.add(0.0F);
        }
        for (int i = cursor + 1; i < pointCount; i++) {
            trimPoints.add(local[i]);
            // The remaining points keep their spacing, with distances rebased so the trimmed path
            // starts at 0.
            trimDistances.add(totalDistancesRaw[i] - dropBefore);
        }
        if (trimPoints.size() < 2) return;

        Vec3[] points = trimPoints.toArray(new Vec3[0]);
        float[] distances = new float[trimDistances.size()];
        for (int i = 0; i < points.length; i++) {
            distances[i] = trimDistances.get(i);
        }
        float totalDistance = Math.max(0.001F, distances[points.length - 1]);
        // The trimmed path is resampled into 7 points evenly spaced by distance, giving 6
        // segments. A 28-long trail gives samples every 28/6 ≈ 4.67.
        int renderSamples = 7;
        Vec3[] samples = new Vec3[renderSamples];
        for (int i = 0; i < renderSamples; i++) {
            samples[i] = samplePathAtDistance(points, distances, totalDistance * i / (renderSamples - 1));
        }

        // Here toCamera is the camera position relative to the anchor, not a direction. Each
        // segment below builds its own side vector from it.
        Vec3 toCamera = cameraPos.subtract(anchor);
        // The radius shrinks with sqrt(alpha), so the trail thins as it fades. At scale 0.6, a
        // non-black trail at alpha 0.25 gets 0.20 × 0.5 = 0.10.
        double beamRadius = (black ? 0.22 : 0.20) * Math.sqrt(alpha) * (visual.scale() / 0.6F);
        float headroom = irisFadeGuard(alpha);
        float coreAlpha = Mth.clamp(alpha * 0.78F, 0.0F, 0.82F);
        float outerAlpha = Mth.clamp(alpha * 0.48F, 0.0F, 0.54F);
        VertexConsumer emissiveQuad = buffers.getBuffer(ZoltraakRenderTypes.IRIS_EMISSIVE_QUAD);
        // Zero-length segments are skipped. Each segment's side comes from its own direction and
        // the vector from its start to the camera, so bends still face the viewer.
        for (int i = 0; i < renderSamples - 1; i++) {
            Vec3 segment = samples[i + 1].subtract(samples[i]);
            if (segment.lengthSqr() < 1.0E-6) continue;
            Vec3 segmentSide = segment.cross(toCamera.subtract(samples[i]));
            segmentSide = segmentSide.lengthSqr() < 1.0E-5 ? side : segmentSide.normalize();
            // The core band uses near-white colours and the fringes use the spell colour, with
            // fringes reaching 2.8 times the radius.
            emitFeatheredBeamSegment(emissiveQuad, pose, samples[i], samples[i + 1], segmentSide, beamRadius * 0.75, beamRadius * 2.8, (black ? 0.90F : 0.76F) * headroom, (black ? 0.52F : 0.98F) * headroom, 1.0F * headroom, coreAlpha, r * headroom, g * headroom, b * headroom, outerAlpha);
        }
        if (visual.impact()) {
            float impactAge = Math.max(0.0F, age - visual.impactAge());
            // The impact burst decays as exp(−0.32 × impactAge) and is multiplied by the trail
            // fade.
            float impactAlpha = (float) Math.exp(-impactAge * 0.32) * alpha;
            if (impactAlpha > 0.02F) {
                Vec3 impactCenter = visual.end().subtract(anchor);
                float headroom2 = irisFadeGuard(impactAlpha);
                emitFeatheredStarBurst(emissiveQuad, pose, impactCenter, screenRight, screenUp, 2.15 * visual.scale(), r * headroom2, g * headroom2, b * headroom2, Mth.clamp(impactAlpha * 0.74F, 0.0F, 0.78F));
            }
        }
    }

    /**
     * Returns the point at a given distance along a polyline whose distances ascend and match the
     * points one to one. Targets outside the range clamp to the end points, and a zero-length span
     * returns its start point.
     */
    private static Vec3 samplePathAtDistance(Vec3[] points, float[] distances, float targetDistance) {
        int count = points.length;
        if (targetDistance <= distances[0]) return points[0];
        if (targetDistance >= distances[count - 1]) return points[count - 1];
        for (int i = 0; i < count - 1; i++) {
            // Finds the first segment whose end reaches the target and interpolates linearly
            // inside it.
            if (distances[i + 1] >= targetDistance) {
                float span = distances[i + 1] - distances[i];
                float t = span > 0.0001F ? (targetDistance - distances[i]) / span : 0.0F;
                return points[i].lerp(points[i + 1], Mth.clamp(t, 0.0F, 1.0F));
            }
        }
        return points[count - 1];
    }

    /**
     * Smoothstep on input clamped to [0, 1]. ease(0.5) = 0.5 and ease(0.25) = 0.15625.
     */
    private static float ease(double value) {
        float x = Mth.clamp((float) value, 0.0F, 1.0F);
        return x * x * (3.0F - 2.0F * x);
    }



    /**
     * One textured quad with corners at center ± radiusX ± radiusY, covering the whole texture.
     * +radiusY maps to v = 0, and a degenerate plane gets a +Y normal.
     */
    public static void emitTexturedDisc(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 center,
            Vec3 radiusX,
            Vec3 radiusY,
            float r,
            float g,
            float b,
            float a
    ) {
        Vec3 normal = radiusX.cross(radiusY);
        if (normal.lengthSqr() < 1.0E-8) normal = new Vec3(0.0, 1.0, 0.0);
        else normal = normal.normalize();
        float nx = (float) normal.x;
        float ny = (float) normal.y;
        float nz = (float) normal.z;
        addProxyVertex(consumer, pose, center.subtract(radiusX).subtract(radiusY), 0.0F, 1.0F, r, g, b, a, nx, ny, nz);
        addProxyVertex(consumer, pose, center.add(radiusX).subtract(radiusY), 1.0F, 1.0F, r, g, b, a, nx, ny, nz);
        addProxyVertex(consumer, pose, center.add(radiusX).add(radiusY), 1.0F, 0.0F, r, g, b, a, nx, ny, nz);
        addProxyVertex(consumer, pose, center.subtract(radiusX).add(radiusY), 0.0F, 0.0F, r, g, b, a, nx, ny, nz);
    }

    private static void emitIrisAnimeBeam(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 start,
            Vec3 end,
            Vec3 side,
            double radius,
            float fade,
            float headroom,
            double coreStart,
            double whiteEnd,
            double sideOuter,
            float softAlpha
    ) {
        // Same layered beam with no first-person tapering.
        emitIrisAnimeBeam(consumer, pose, start, end, side, FirstPersonCircleView.INACTIVE,
                radius, fade, headroom, coreStart, whiteEnd, sideOuter, softAlpha);
    }

    private static void emitIrisAnimeBeam(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 start,
            Vec3 end,
            Vec3 side,
            FirstPersonCircleView circleView,
            double radius,
            float fade,
            float headroom,
            double coreStart,
            double whiteEnd,
            double sideOuter,
            float softAlpha
    ) {
        // Alphas scale with fade and softAlpha and are capped. At fade 1 and softAlpha 1 they are
        // 0.38 edge, 0.78 core and 0.42 middle.
        float edgeAlpha = Mth.clamp(fade * 0.38F * softAlpha, 0.0F, 0.46F);
        float glowAlpha = Mth.clamp(fade * 0.78F * softAlpha, 0.0F, 0.86F);
        float midAlpha = Mth.clamp(fade * 0.42F * softAlpha, 0.0F, 0.50F);
        // The soft outer layer has inner width 0, so it fades from the centre line to radius ×
        // sideOuter. Only its first colour is used, and its second colour set, including the alpha
        // of 0, has no effect.
        emitTaperedIrisBeamSegment(consumer, pose, start, end, side, circleView, 0.0, radius * sideOuter, 0.24F * headroom, 0.38F * headroom, 0.98F * headroom, edgeAlpha, 0.24F * headroom, 0.38F * headroom, 0.98F * headroom, 0.0F);
        // The inner layer has a near-white core band out to radius × coreStart, fringed in blue
        // out to radius × whiteEnd.
        emitTaperedIrisBeamSegment(consumer, pose, start, end, side, circleView, radius * coreStart, radius * whiteEnd, 0.96F * headroom, 0.98F * headroom, 1.0F * headroom, glowAlpha, 0.36F * headroom, 0.60F * headroom, 1.0F * headroom, midAlpha);
    }

    private static void emitTaperedIrisBeamSegment(VertexConsumer consumer, Matrix4f pose, Vec3 start, Vec3 end, Vec3 side, FirstPersonCircleView circleView, double sideA, double sideB, float r0, float g0, float b0, float a0, float r1, float g1, float b1, float a1) {
        // Without reduced visuals this is a plain feathered segment.
        if (!circleView.reduceVisuals()) {
            emitFeatheredBeamSegment(consumer, pose, start, end, side, sideA, sideB, r0, g0, b0, a0, r1, g1, b1, a1);
            return;
        }
        Vec3 axis = end.subtract(start);
        double length = axis.length();
        // Segments of 0.30 or shorter are drawn as one piece, narrowed and dimmed by the view's
        // start scales.
        if (length <= 0.30) {
            float alphaScale = circleView.irisBeamStartAlphaScale();
            double widthScale = circleView.irisBeamStartWidthScale();
            emitFeatheredBeamSegment(consumer, pose, start, end, side, sideA * widthScale, sideB * widthScale, r0, g0, b0, a0 * alphaScale, r1, g1, b1, a1 * alphaScale);
            return;
        }

        // Longer beams get a mouth of min(1.45, 0.45 × length). Width and alpha ramp from the
        // start scales to 0.78 and 0.56 over the first 45% of the mouth, then to full by its end.
        // For a 2-long beam the steps fall at 0.405 and 0.9.
        double mouthLength = Math.min(1.45, length * 0.45);
        Vec3 direction = axis.scale(1.0 / length);
        Vec3 midA = start.add(direction.scale(mouthLength * 0.45));
        Vec3 midB = start.add(direction.scale(mouthLength));
        float startAlpha = circleView.irisBeamStartAlphaScale();
        double startWidth = circleView.irisBeamStartWidthScale();
        float midAlpha = 0.56F;
        double midWidth = 0.78;
        emitFeatheredBeamSegment(consumer, pose, start, midA, side, sideA * startWidth, sideB * startWidth, sideA * midWidth, sideB * midWidth, r0, g0, b0, a0 * startAlpha, r1, g1, b1, a1 * startAlpha, r0, g0, b0, a0 * midAlpha, r1, g1, b1, a1 * midAlpha);
        emitFeatheredBeamSegment(consumer, pose, midA, midB, side, sideA * midWidth, sideB * midWidth, sideA, sideB, r0, g0, b0, a0 * midAlpha, r1, g1, b1, a1 * midAlpha, r0, g0, b0, a0, r1, g1, b1, a1);
        // The last full-width piece is skipped when less than 0.04 of the beam remains past the
        // mouth.
        if (length - mouthLength > 0.04) {
            emitFeatheredBeamSegment(consumer, pose, midB, end, side, sideA, sideB, r0, g0, b0, a0, r1, g1, b1, a1);
        }
    }

    /**
     * Constant-width beam between two points. The r0 colour set is the centre and core colour and
     * the r1 set colours the edges of the core band, both held the same at start and end.
     */
    public static void emitFeatheredBeamSegment(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 start,
            Vec3 end,
            Vec3 side,
            double sideA,
            double sideB,
            float r0,
            float g0,
            float b0,
            float a0,
            float r1,
            float g1,
            float b1,
            float a1
    ) {
        emitFeatheredBeamSegment(
                consumer, pose, start.x, start.y, start.z, end.x, end.y, end.z,
                side.x, side.y, side.z, sideA, sideB, sideA, sideB,
                r0, g0, b0, a0, r1, g1, b1, a1, r0, g0, b0, a0, r1, g1, b1, a1
        );
    }

    /**
     * Coordinate form of the constant-width beam, with the same colour roles.
     */
    public static void emitFeatheredBeamSegment(
            VertexConsumer consumer,
            Matrix4f pose,
            double startX,
            double startY,
            double startZ,
            double endX,
            double endY,
            double endZ,
            double sideX,
            double sideY,
            double sideZ,
            double sideA,
            double sideB,
            float r0,
            float g0,
            float b0,
            float a0,
            float r1,
            float g1,
            float b1,
            float a1
    ) {
        emitFeatheredBeamSegment(
                consumer, pose, startX, startY, startZ, endX, endY, endZ,
                sideX, sideY, sideZ, sideA, sideB, sideA, sideB,
                r0, g0, b0, a0, r1, g1, b1, a1, r0, g0, b0, a0, r1, g1, b1, a1
        );
    }

    /**
     * Three-part streak along forward. Nothing is drawn for a near-zero length or glow width, or
     * an almost transparent core.
     */
    public static void emitFeatheredLensStreak(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 center,
            Vec3 forward,
            Vec3 side,
            double streakLength,
            double streakHeight,
            double streakGlow,
            float coreR,
            float coreG,
            float coreB,
            float coreA,
            float glowR,
            float glowG,
            float glowB,
            float glowA
    ) {
        if (streakLength <= 0.0001 || streakGlow <= 0.0001 || coreA <= 0.002F) return;
        Vec3 back = center.subtract(forward.scale(streakLength * 0.25));
        Vec3 front = center.add(forward.scale(streakLength * 0.25));
        Vec3 rear = center.subtract(forward.scale(streakLength));
        Vec3 tip = center.add(forward.scale(streakLength));
        // The middle half of the length keeps full height and glow width.
        emitFeatheredBeamSegment(consumer, pose, back, front, side, streakHeight, streakGlow, streakHeight, streakGlow, coreR, coreG, coreB, coreA, glowR, glowG, glowB, glowA, coreR, coreG, coreB, coreA, glowR, glowG, glowB, glowA);
        // The rear and tip pieces taper from full size to no core and 18% glow width, and to fully
        // transparent colour at the outer ends.
        emitFeatheredBeamSegment(consumer, pose, rear, back, side, 0.0, streakGlow * 0.18, streakHeight, streakGlow, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, coreR, coreG, coreB, coreA, glowR, glowG, glowB, glowA);
        emitFeatheredBeamSegment(consumer, pose, front, tip, side, streakHeight, streakGlow, 0.0, streakGlow * 0.18, coreR, coreG, coreB, coreA, glowR, glowG, glowB, glowA, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
    }

    private static void emitFeatheredBeamSegment(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 startCenter,
            Vec3 endCenter,
            Vec3 side,
            double innerStart,
            double outerStart,
            double innerEnd,
            double outerEnd,
            float c0r,
            float c0g,
            float c0b,
            float c0a,
            float edge0r,
            float edge0g,
            float edge0b,
            float edge0a,
            float c1r,
            float c1g,
            float c1b,
            float c1a,
            float edge1r,
            float edge1g,
            float edge1b,
            float edge1a
    ) {
        emitFeatheredBeamSegment(
                consumer, pose, startCenter.x, startCenter.y, startCenter.z, endCenter.x, endCenter.y, endCenter.z,
                side.x, side.y, side.z, innerStart, outerStart, innerEnd, outerEnd,
                c0r, c0g, c0b, c0a, edge0r, edge0g, edge0b, edge0a,
                c1r, c1g, c1b, c1a, edge1r, edge1g, edge1b, edge1a
        );
    }

    // With an inner width the beam gets a solid core band and transparent fringes on both sides;
    // without one it fades from the centre line straight to the outer edges.
    private static void emitFeatheredBeamSegment(
            VertexConsumer consumer,
            Matrix4f pose,
            double startX,
            double startY,
            double startZ,
            double endX,
            double endY,
            double endZ,
            double sideX,
            double sideY,
            double sideZ,
            double innerStart,
            double outerStart,
            double innerEnd,
            double outerEnd,
            float c0r,
            float c0g,
            float c0b,
            float c0a,
            float edge0r,
            float edge0g,
            float edge0b,
            float edge0a,
            float c1r,
            float c1g,
            float c1b,
            float c1a,
            float edge1r,
            float edge1g,
            float edge1b,
            float edge1a
    ) {
        // The outer offsets mark where the beam fades to transparent black on each side of the
        // centre line.
        double outerOffsetX0 = sideX * outerStart;
        double outerOffsetY0 = sideY * outerStart;
        double outerOffsetZ0 = sideZ * outerStart;
        double outerOffsetX1 = sideX * outerEnd;
        double outerOffsetY1 = sideY * outerEnd;
        double outerOffsetZ1 = sideZ * outerEnd;
        // A core band exists only when some inner width is positive and the outer width exceeds
        // the inner width at both ends. Otherwise the outer edge would fall on or inside the core.
        boolean coreBand = Math.max(innerStart, innerEnd) > 0.00001
                && Math.min(outerStart - innerStart, outerEnd - innerEnd) > 0.00001;
        // Without a core band, two quads run from the centre line to each outer edge. Only the
        // centre colours are used, and they fade to transparent at the edges.
        if (!coreBand) {
            addColorVertex(consumer, pose, startX - outerOffsetX0, startY - outerOffsetY0, startZ - outerOffsetZ0, 0.0F, 0.0F, 0.0F, 0.0F);
            addColorVertex(consumer, pose, startX, startY, startZ, c0r, c0g, c0b, c0a);
            addColorVertex(consumer, pose, endX, endY, endZ, c1r, c1g, c1b, c1a);
            addColorVertex(consumer, pose, endX - outerOffsetX1, endY - outerOffsetY1, endZ - outerOffsetZ1, 0.0F, 0.0F, 0.0F, 0.0F);
            addColorVertex(consumer, pose, startX, startY, startZ, c0r, c0g, c0b, c0a);
            addColorVertex(consumer, pose, startX + outerOffsetX0, startY + outerOffsetY0, startZ + outerOffsetZ0, 0.0F, 0.0F, 0.0F, 0.0F);
            addColorVertex(consumer, pose, endX + outerOffsetX1, endY + outerOffsetY1, endZ + outerOffsetZ1, 0.0F, 0.0F, 0.0F, 0.0F);
            addColorVertex(consumer, pose, endX, endY, endZ, c1r, c1g, c1b, c1a);
            return;
        }

        double innerOffsetX0 = sideX * innerStart;
        double innerOffsetY0 = sideY * innerStart;
        double innerOffsetZ0 = sideZ * innerStart;
        double innerOffsetX1 = sideX * innerEnd;
        double innerOffsetY1 = sideY * innerEnd;
        double innerOffsetZ1 = sideZ * innerEnd;

        // Left fringe: transparent at the outer edge, edge colour at the core border.
        addColorVertex(consumer, pose, startX - outerOffsetX0, startY - outerOffsetY0, startZ - outerOffsetZ0, 0.0F, 0.0F, 0.0F, 0.0F);
        addColorVertex(consumer, pose, startX - innerOffsetX0, startY - innerOffsetY0, startZ - innerOffsetZ0, edge0r, edge0g, edge0b, edge0a);
        addColorVertex(consumer, pose, endX - innerOffsetX1, endY - innerOffsetY1, endZ - innerOffsetZ1, edge1r, edge1g, edge1b, edge1a);
        addColorVertex(consumer, pose, endX - outerOffsetX1, endY - outerOffsetY1, endZ - outerOffsetZ1, 0.0F, 0.0F, 0.0F, 0.0F);

        // Core quad spanning ±inner in the centre colours.
        addColorVertex(consumer, pose, startX - innerOffsetX0, startY - innerOffsetY0, startZ - innerOffsetZ0, c0r, c0g, c0b, c0a);
        addColorVertex(consumer, pose, startX + innerOffsetX0, startY + innerOffsetY0, startZ + innerOffsetZ0, c0r, c0g, c0b, c0a);
        addColorVertex(consumer, pose, endX + innerOffsetX1, endY + innerOffsetY1, endZ + innerOffsetZ1, c1r, c1g, c1b, c1a);
        addColorVertex(consumer, pose, endX - innerOffsetX1, endY - innerOffsetY1, endZ - innerOffsetZ1, c1r, c1g, c1b, c1a);

        // Right fringe, mirroring the left.
        addColorVertex(consumer, pose, startX + innerOffsetX0, startY + innerOffsetY0, startZ + innerOffsetZ0, edge0r, edge0g, edge0b, edge0a);
        addColorVertex(consumer, pose, startX + outerOffsetX0, startY + outerOffsetY0, startZ + outerOffsetZ0, 0.0F, 0.0F, 0.0F, 0.0F);
        addColorVertex(consumer, pose, endX + outerOffsetX1, endY + outerOffsetY1, endZ + outerOffsetZ1, 0.0F, 0.0F, 0.0F, 0.0F);
        addColorVertex(consumer, pose, endX + innerOffsetX1, endY + innerOffsetY1, endZ + innerOffsetZ1, edge1r, edge1g, edge1b, edge1a);
    }

    /**
     * axisX and axisY act as unit axes here and are scaled by each radius. Zero segments draws
     * nothing.
     */
    public static void emitFeatheredRing(VertexConsumer consumer, Matrix4f pose, Vec3 center, Vec3 axisX, Vec3 axisY, double innerRadius, double radius, double outerRadius, int segments, float r, float g, float b, float a) {
        // Each band is emitted only when it has width. With innerRadius equal to radius, only the
        // outward fade is drawn, so the ring looks like a disc edge.
        boolean hasInnerFade = radius > innerRadius + 0.0001;
        boolean hasOuterFade = outerRadius > radius + 0.0001;
        // Each segment emits up to two quads. Colour sits at the middle radius and fades to
        // transparent black at the inner and outer radii.
        for (int i = 0; i < segments; i++) {
            double angle0 = Math.PI * 2.0 * i / segments;
            double angle1 = Math.PI * 2.0 * (i + 1) / segments;
            Vec3 dir0 = axisX.scale(Math.cos(angle0)).add(axisY.scale(Math.sin(angle0)));
            Vec3 dir1 = axisX.scale(Math.cos(angle1)).add(axisY.scale(Math.sin(angle1)));
            Vec3 c0 = center.add(dir0.scale(radius));
            Vec3 c1 = center.add(dir1.scale(radius));
            if (hasInnerFade) {
                Vec3 i0 = center.add(dir0.scale(innerRadius));
                Vec3 i1 = center.add(dir1.scale(innerRadius));
                addColorVertex(consumer, pose, i0, 0.0F, 0.0F, 0.0F, 0.0F);
                addColorVertex(consumer, pose, c0, r, g, b, a);
                addColorVertex(consumer, pose, c1, r, g, b, a);
                addColorVertex(consumer, pose, i1, 0.0F, 0.0F, 0.0F, 0.0F);
            }
            if (hasOuterFade) {
                Vec3 o0 = center.add(dir0.scale(outerRadius));
                Vec3 o1 = center.add(dir1.scale(outerRadius));
                addColorVertex(consumer, pose, c0, r, g, b, a);
                addColorVertex(consumer, pose, o0, 0.0F, 0.0F, 0.0F, 0.0F);
                addColorVertex(consumer, pose, o1, 0.0F, 0.0F, 0.0F, 0.0F);
                addColorVertex(consumer, pose, c1, r, g, b, a);
            }
        }
    }

    /**
     * Twelve wedges fan from the coloured centre to a transparent rim at radius. Each wedge is a
     * quad that repeats the centre as its fourth vertex, so it renders as a triangle.
     */
    public static void emitFeatheredStarBurst(VertexConsumer consumer, Matrix4f pose, Vec3 center, Vec3 axisX, Vec3 axisY, double radius, float r, float g, float b, float a) {
        int spokes = 12;
        for (int i = 0; i < spokes; i++) {
            double angle0 = Math.PI * 2.0 * i / spokes;
            double angle1 = Math.PI * 2.0 * (i + 1) / spokes;
            Vec3 outer0 = center.add(axisX.scale(Math.cos(angle0) * radius)).add(axisY.scale(Math.sin(angle0) * radius));
            Vec3 outer1 = center.add(axisX.scale(Math.cos(angle1) * radius)).add(axisY.scale(Math.sin(angle1) * radius));
            addColorVertex(consumer, pose, center, r, g, b, a);
            addColorVertex(consumer, pose, outer0, 0.0F, 0.0F, 0.0F, 0.0F);
            addColorVertex(consumer, pose, outer1, 0.0F, 0.0F, 0.0F, 0.0F);
            addColorVertex(consumer, pose, center, r, g, b, a);
        }
    }

    /**
     * Colour multiplier for fading effects: 5 × fade, clamped to [0, 1]. At fade 0.1 it gives 0.5,
     * and from 0.2 up it gives 1.
     */
    public static float irisFadeGuard(float fade) {
        return Mth.clamp(fade * 5.0F, 0.0F, 1.0F);
    }

    /**
     * Normalised radii that bound the four bands of the polar circle, from the centre out to
     * slightly beyond the rim.
     */
    private static final float[] POLAR_CIRCLE_BANDS = {
            0.00F,
            0.28F,
            0.54F,
            0.74F,
            1.01F
    };

    /**
     * Per-spell settings for how the local player's own first-person SINGLE spell is drawn: circle
     * size and offset, beam clamping and the alpha and size scales used by the iris emitters.
     */
    public record FirstPersonCircleView(
            boolean reduceVisuals,
            boolean beamClamped,
            String mode,
            float opacity,
            double offsetForward,
            double radiusScale,
            float irisDiscAlphaScale,
            float irisHaloAlphaScale,
            float irisMuzzleAlphaScale,
            double irisMuzzleSizeScale,
            float phase2CircleAlphaScale,
            float phase2MuzzleAlphaScale,
            double phase2MuzzleSizeScale,
            float shaderCenterKeep,
            float shaderInnerCut
    ) {
        /**
         * Neutral settings: nothing reduced or clamped, every scale 1, and the same 0.03 circle
         * offset used outside first person.
         */
        public static final FirstPersonCircleView INACTIVE =
                new FirstPersonCircleView(false, false, "FULL", 1.0F, 0.03, 1.0,
                        1.0F, 1.0F, 1.0F, 1.0, 1.0F, 1.0F, 1.0, 1.0F, 1.0F);

        public static FirstPersonCircleView resolve(IZoltraakVisualEntity visual) {
            Minecraft mc = Minecraft.getInstance();
            boolean localTrigger = mc.player != null
                    && mc.options != null
                    && visual.casterId() == mc.player.getId()
                    && mc.getCameraEntity() == mc.player
                    && mc.options.getCameraType().isFirstPerson();
            // Any spell not cast by the local player, not viewed from their own first-person
            // camera, or not in SINGLE mode gets INACTIVE.
            if (!localTrigger || visual.mode() != ZoltraakMode.SINGLE) return INACTIVE;

            String mode = ZoltraakCinematicClientConfig.getCircleView();
            // The beam length has a floor of 0.25, so the offsets below stay positive for very
            // short beams.
            double beamLength = Math.max(0.25, visual.length());
            // FULL keeps full visuals but clamps the beam. Its offset is 45% of the length, held
            // between 0.15 and 0.70, so a 1-long beam moves the circle 0.45 forward.
            if ("FULL".equals(mode)) {
                return new FirstPersonCircleView(
                        false,
                        true,
                        "FULL",
                        1.0F,
                        Math.min(0.70, Math.max(0.15, beamLength * 0.45)),
                        0.75,
                        1.0F,
                        1.0F,
                        1.0F,
                        0.78,
                        1.0F,
                        0.75F,
                        0.72,
                        1.0F,
                        1.0F
                );
            }

            float opacity = ZoltraakCinematicClientConfig.getCircleOpacity();
            // The reduced modes share a hard stop of half the length, held between 0.22 and 1.15.
            double hardStop = Math.min(1.15, Math.max(0.22, beamLength * 0.50));
            return switch (mode) {
                // EDGE_ONLY sets the muzzle alpha and size to 0, which turns off the muzzle glow
                // in emitSingleOrBlackIris.
                case "EDGE_ONLY" -> new FirstPersonCircleView(
                        true,
                        true,
                        mode,
                        opacity,
                        hardStop,
                        0.55,
                        opacity * 0.42F,
                        opacity * 0.24F,
                        0.0F,
                        0.0,
                        Mth.clamp(opacity * 1.25F, 0.0F, 1.0F),
                        0.0F,
                        0.0,
                        0.0F,
                        0.56F
                );
                case "MINIMAL" -> new FirstPersonCircleView(
                        true,
                        true,
                        mode,
                        opacity,
                        hardStop,
                        0.46,
                        opacity * 0.22F,
                        opacity * 0.12F,
                        opacity * 0.14F,
                        0.36,
                        Mth.clamp(opacity * 0.58F, 0.0F, 1.0F),
                        opacity * 0.25F,
                        0.40,
                        0.35F,
                        1.0F
                );
                // Any other mode string becomes CENTER_FADE and is stored under that name, so the
                // switches below see CENTER_FADE.
                default -> new FirstPersonCircleView(
                        true,
                        true,
                        "CENTER_FADE",
                        opacity,
                        hardStop,
                        0.50,
                        opacity * 0.38F,
                        opacity * 0.20F,
                        opacity * 0.22F,
                        0.42,
                        Mth.clamp(opacity * 1.15F, 0.0F, 1.0F),
                        opacity * 0.40F,
                        0.45,
                        Mth.clamp(0.10F + opacity * 0.25F, 0.0F, 1.0F),
                        1.0F
                );
            };
        }

        /**
         * Only clamped views shorten the beam, by the circle's forward offset and never below
         * 0.12. A 10-long beam with offset 0.45 reaches 9.55.
         */
        public double maxBeamReach(double naturalLength) {
            return beamClamped ? Math.max(0.12, naturalLength - offsetForward) : naturalLength;
        }

        /**
         * Alpha of the beam mouth in reduced modes. CENTER_FADE at opacity 0.5 gives 0.12 + 0.06 =
         * 0.18.
         */
        float irisBeamStartAlphaScale() {
            if (!reduceVisuals) return 1.0F;
            return switch (mode) {
                case "EDGE_ONLY" -> 0.10F;
                case "MINIMAL" -> 0.10F + 0.06F * opacity;
                default -> 0.12F + 0.12F * opacity;
            };
        }

        double irisBeamStartWidthScale() {
            if (!reduceVisuals) return 1.0;
            return switch (mode) {
                case "EDGE_ONLY" -> 0.42;
                case "MINIMAL" -> 0.46;
                default -> 0.54;
            };
        }

        /**
         * Weight at a normalised circle radius. EDGE_ONLY is 0 up to 0.54 and smoothsteps to 1 at
         * 0.78. MINIMAL runs linearly from 0.45 to 1. CENTER_FADE smoothsteps from 0.05 at 0.14 to
         * 1 at 0.76.
         */
        float radialIrisWeight(float normalizedRadius) {
            if (!reduceVisuals) return 1.0F;
            float radius = Mth.clamp(normalizedRadius, 0.0F, 1.0F);
            return switch (mode) {
                case "EDGE_ONLY" -> {
                    radius = Mth.clamp((radius - 0.54F) / 0.24F, 0.0F, 1.0F);
                    yield radius * radius * (3.0F - 2.0F * radius);
                }
                case "MINIMAL" -> Mth.lerp(radius, 0.45F, 1.0F);
                default -> {
                    float t = Mth.clamp((radius - 0.14F) / 0.62F, 0.0F, 1.0F);
                    t = t * t * (3.0F - 2.0F * t);
                    yield Mth.lerp(t, 0.05F, 1.0F);
                }
            };
        }
    }

    private static void emitTexturedPolarCircle(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 center,
            Vec3 radiusX,
            Vec3 radiusY,
            float r,
            float g,
            float b,
            float alpha,
            FirstPersonCircleView view
    ) {
        // The surface normal comes from the two radius axes, and a degenerate pair falls back to
        // +Y.
        Vec3 normal = radiusX.cross(radiusY);
        if (normal.lengthSqr() < 1.0E-8) normal = new Vec3(0.0, 1.0, 0.0);
        else normal = normal.normalize();
        float nx = (float) normal.x;
        float ny = (float) normal.y;
        float nz = (float) normal.z;
        int segments = 28;
        // Each band is a ring of 28 quads whose texture coordinates follow their polar position,
        // so the texture still reads as one disc with its inner part faded out.
        for (int band = 0; band < POLAR_CIRCLE_BANDS.length - 1; band++) {
            float radiusInner = POLAR_CIRCLE_BANDS[band];
            float radiusOuter = POLAR_CIRCLE_BANDS[band + 1];
            float weightInner = view.radialIrisWeight(radiusInner);
            float weightOuter = view.radialIrisWeight(radiusOuter);
            // Bands with weight near 0 at both radii are skipped. In EDGE_ONLY both bands inside
            // 0.54 have weight 0 and emit nothing.
            if (weightInner <= 0.002F && weightOuter <= 0.002F) continue;
            // RGB never drops below 35% of the tint, while alpha goes all the way down with the
            // weight.
            float colorWeightInner = 0.35F + 0.65F * weightInner;
            float colorWeightOuter = 0.35F + 0.65F * weightOuter;
            float alphaInner = alpha * weightInner;
            float alphaOuter = alpha * weightOuter;
            for (int seg = 0; seg < segments; seg++) {
                double angle0 = Math.PI * 2.0 * seg / segments;
                double angle1 = Math.PI * 2.0 * (seg + 1) / segments;
                float c0 = (float) Math.cos(angle0);
                float s0 = (float) Math.sin(angle0);
                float c1 = (float) Math.cos(angle1);
                float s1 = (float) Math.sin(angle1);
                float inX0 = radiusInner * c0;
                float inY0 = radiusInner * s0;
                float outX0 = radiusOuter * c0;
                float outY0 = radiusOuter * s0;
                float outX1 = radiusOuter * c1;
                float outY1 = radiusOuter * s1;
                float inX1 = radiusInner * c1;
                float inY1 = radiusInner * s1;
                // UVs map the polar point into the texture square with v flipped, matching
                // emitTexturedDisc, where +radiusY sits at v = 0.
                addProxyVertex(consumer, pose, center.add(radiusX.scale(inX0)).add(radiusY.scale(inY0)), 0.5F + 0.5F * inX0, 0.5F - 0.5F * inY0, r * colorWeightInner, g * colorWeightInner, b * colorWeightInner, alphaInner, nx, ny, nz);
                addProxyVertex(consumer, pose, center.add(radiusX.scale(outX0)).add(radiusY.scale(outY0)), 0.5F + 0.5F * outX0, 0.5F - 0.5F * outY0, r * colorWeightOuter, g * colorWeightOuter, b * colorWeightOuter, alphaOuter, nx, ny, nz);
                addProxyVertex(consumer, pose, center.add(radiusX.scale(outX1)).add(radiusY.scale(outY1)), 0.5F + 0.5F * outX1, 0.5F - 0.5F * outY1, r * colorWeightOuter, g * colorWeightOuter, b * colorWeightOuter, alphaOuter, nx, ny, nz);
                addProxyVertex(consumer, pose, center.add(radiusX.scale(inX1)).add(radiusY.scale(inY1)), 0.5F + 0.5F * inX1, 0.5F - 0.5F * inY1, r * colorWeightInner, g * colorWeightInner, b * colorWeightInner, alphaInner, nx, ny, nz);
            }
        }
    }

    public static void emitIrisMagicCircleWithAura(MultiBufferSource buffers, Matrix4f pose, Vec3 center, Vec3 radiusX, Vec3 radiusY, float r, float g, float b, float a, boolean black, int layers, boolean finishBatches) {
        // Circle and halo without first-person adjustments.
        emitIrisMagicCircleWithAura(buffers, pose, center, radiusX, radiusY, r, g, b, a, black, layers, finishBatches, FirstPersonCircleView.INACTIVE);
    }

    public static void emitIrisMagicCircleWithAura(MultiBufferSource buffers, Matrix4f pose, Vec3 center, Vec3 radiusX, Vec3 radiusY, float r, float g, float b, float a, boolean black, int layers, boolean finishBatches, FirstPersonCircleView circleView) {
        // Alphas at or below 0.015 draw nothing. The disc alpha is 72% of a, capped at 0.78, and
        // scaled by the view.
        if (a <= 0.015F) return;
        float headroom = irisFadeGuard(a);
        float circleAlpha = Mth.clamp(a * 0.72F * circleView.irisDiscAlphaScale(), 0.0F, 0.78F);
        if (circleAlpha > 0.004F) {
            RenderType circleType = ZoltraakRenderTypes.irisEmissiveTextured(ZoltraakRenderTypes.TEX_MAGIC_CIRCLE);
            VertexConsumer circle = buffers.getBuffer(circleType);
            // Reduced views draw the banded polar circle to fade its centre, and other views draw
            // one full textured quad.
            if (circleView.reduceVisuals()) {
                emitTexturedPolarCircle(circle, pose, center, radiusX, radiusY, r * headroom, g * headroom, b * headroom, circleAlpha, circleView);
            } else {
                emitTexturedDisc(circle, pose, center, radiusX, radiusY, r * headroom, g * headroom, b * headroom, circleAlpha);
            }
            // With finishBatches set, each layer is flushed right after it is emitted. Otherwise
            // the caller must end both iris batches.
            if (finishBatches) ZoltraakRenderTypes.endIrisBatch(buffers, circleType);
        }

        // The halo ring is sized from radiusX's length. The ring helper needs unit axes, so both
        // axes are normalised, and a collapsed radiusY reuses the X axis.
        double minor = radiusX.length();
        float alpha = Mth.clamp(a * 0.34F * circleView.irisHaloAlphaScale(), 0.0F, 0.42F);
        if (minor <= 0.01 || alpha <= 0.004F) return;
        Vec3 axis = radiusX.scale(1.0 / minor);
        Vec3 side = radiusY.lengthSqr() > 1.0E-8 ? radiusY.normalize() : axis;
        float edgeR = (black ? 0.62F : 0.24F) * headroom;
        float edgeG = (black ? 0.16F : 0.52F) * headroom;
        float edgeB = 1.0F * headroom;
        // The halo spans 84% to 118% of the radius normally, and 88% to 112% in reduced views.
        double innerRadius = circleView.reduceVisuals() ? 0.88 : 0.84;
        double outerRadius = circleView.reduceVisuals() ? 1.12 : 1.18;
        emitFeatheredRing(buffers.getBuffer(ZoltraakRenderTypes.IRIS_EMISSIVE_QUAD), pose, center, axis, side, minor * innerRadius, minor * 1.0, minor * outerRadius, 28, edgeR, edgeG, edgeB, alpha);
        if (finishBatches) ZoltraakRenderTypes.endIrisBatch(buffers, ZoltraakRenderTypes.IRIS_EMISSIVE_QUAD);
    }

    public static void addColorVertex(VertexConsumer consumer, Matrix4f pose, Vec3 pos, float r, float g, float b, float a) {
        addColorVertex(consumer, pose, pos.x, pos.y, pos.z, r, g, b, a);
    }

    public static void addColorVertex(VertexConsumer consumer, Matrix4f pose, double x, double y, double z, float r, float g, float b, float a) {
        // Alpha is multiplied by the active pass scale and clamped. For example, a 0.7 vertex in a
        // 0.6 pass gets 0.42.
        float scaledA = Mth.clamp(a * activeIrisBloomScale, 0.0F, 1.0F);
        // LightTexture.FULL_BRIGHT means world lighting never dims these vertices.
        // The fixed UV and normal mean colour quads do not depend on texture or shading.
        consumer.addVertex(pose, (float) x, (float) y, (float) z)
                .setColor(Mth.clamp(r, 0.0F, 1.0F), Mth.clamp(g, 0.0F, 1.0F), Mth.clamp(b, 0.0F, 1.0F), scaledA)
                .setUv(0.5F, 0.5F)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(0.0F, 1.0F, 0.0F);
    }

    public static void addProxyVertex(VertexConsumer consumer, Matrix4f pose, Vec3 pos, float u, float v, float r, float g, float b, float a) {
        addProxyVertex(consumer, pose, pos, u, v, r, g, b, a, 0.0F, 1.0F, 0.0F);
    }

    public static void addProxyVertex(VertexConsumer consumer, Matrix4f pose, Vec3 pos, float u, float v, float r, float g, float b, float a, float nx, float ny, float nz) {
        // Unlike addColorVertex, RGB is not clamped here, so callers must keep it in range. Alpha
        // is still scaled by the active pass scale.
        float scaledA = Mth.clamp(a * activeIrisBloomScale, 0.0F, 1.0F);
        consumer.addVertex(pose, (float) pos.x, (float) pos.y, (float) pos.z)
                .setColor(r, g, b, scaledA)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(nx, ny, nz);
    }

    public static void finish() {
        // The Gargantua iris pass is drawn first on every call, even when nothing else is
        // deferred.
        GargantuaPostProcessor.renderDeferredIrisPass();
        boolean da = ZoltraakBarrageArrayRenderer.hasDeferredDraw();
        boolean qs = QualSealingStoneRenderer.hasDeferredDraw();
        boolean gg = GargantuaPreviewRenderer.hasDeferredDraw();
        boolean dbb = DefenseBarrierRenderer.hasDeferredDraw();
        boolean qb = QualBossRenderer.hasDeferredDraw();
        boolean ec = ExplosionChargeRenderer.hasDeferredDraw();
        boolean em = ExplosionMagicRenderer.hasDeferredDraw();
        // With nothing captured, only the explosion iris pass runs.
        if (DRAWS.isEmpty() && !da && !qs && !gg && !dbb && !qb && !ec && !em) {
            ExplosionPostProcessor.renderDeferredIrisPass();
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // Without a level there is nothing to draw into, so every capture is dropped before the
        // explosion pass runs.
        if (mc.level == null) {
            DRAWS.clear();
            ZoltraakBarrageArrayRenderer.clearDeferred();
            QualSealingStoneRenderer.clearDeferred();
            GargantuaPreviewRenderer.clearDeferred();
            DefenseBarrierRenderer.clearDeferred();
            QualBossRenderer.clearDeferred();
            GargantuaRenderer.clearDeferredIris();
            ExplosionMagicRenderer.clearDeferred();
            ExplosionChargeRenderer.clearDeferred();
            ExplosionPostProcessor.renderDeferredIrisPass();
            return;
        }

        ShaderInstance savedShader = RenderSystem.getShader();
        float[] savedColor = RenderSystem.getShaderColor().clone();
        RenderSystem.backupProjectionMatrix();
        Matrix4fStack mvStack = RenderSystem.getModelViewStack();
        mvStack.pushMatrix();
        int savedReadFbo = GL30.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int savedDrawFbo = GL30.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        boolean savedDepthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean savedDepthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        try {
            // Set first inside the try block so renderer calls that reach defer() draw instead of
            // being captured again.
            replaying = true;
            // A bound draw framebuffer id of 0 is replaced by the main render target's framebuffer
            // for the replay.
            GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, savedDrawFbo != 0 ? savedDrawFbo : mc.getMainRenderTarget().frameBufferId);
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(false);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            for (Draw draw : DRAWS.values()) {
                if (draw.entity.isRemoved()) continue;
                mvStack.set(draw.modelView);
                RenderSystem.applyModelViewMatrix();
                RenderSystem.setProjectionMatrix(draw.projection, VertexSorting.DISTANCE_TO_ORIGIN);
                // The real renderer runs with the captured pose copy and the captured matrices,
                // writing into the shared buffers.
                draw.renderer.render(draw.entity, draw.yaw, draw.partial, draw.pose, BUFFERS, draw.light);
            }
            if (da) ZoltraakBarrageArrayRenderer.renderDeferred(BUFFERS, mvStack);
            if (qs) QualSealingStoneRenderer.renderDeferred(BUFFERS, mvStack);
            if (gg) GargantuaPreviewRenderer.renderDeferred(BUFFERS, mvStack);
            if (dbb) DefenseBarrierRenderer.renderDeferred(BUFFERS, mvStack);
            if (qb) QualBossRenderer.renderDeferred(BUFFERS, mvStack);
            if (ec) ExplosionChargeRenderer.renderDeferred(BUFFERS, mvStack);
            if (em) ExplosionMagicRenderer.renderDeferred(BUFFERS, mvStack);
            // A single endBatch flushes everything emitted by the replayed entities and the
            // deferred renderers.
            BUFFERS.endBatch();
        } finally {
            // The flag is cleared and every capture dropped even if a replayed renderer throws, so
            // the next frame starts empty.
            replaying = false;
            DRAWS.clear();
            ZoltraakBarrageArrayRenderer.clearDeferred();
            QualSealingStoneRenderer.clearDeferred();
            GargantuaPreviewRenderer.clearDeferred();
            DefenseBarrierRenderer.clearDeferred();
            QualBossRenderer.clearDeferred();
            GargantuaRenderer.clearDeferredIris();
            ExplosionMagicRenderer.clearDeferred();
            ExplosionChargeRenderer.clearDeferred();
            GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, savedDrawFbo);
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, savedReadFbo);
            mvStack.popMatrix();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.restoreProjectionMatrix();
            RenderSystem.setShaderColor(savedColor[0], savedColor[1], savedColor[2], savedColor[3]);
            RenderSystem.setShader(() -> savedShader);
            if (savedDepthTest) RenderSystem.enableDepthTest();
            else RenderSystem.disableDepthTest();
            RenderSystem.depthMask(savedDepthMask);
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
            RenderSystem.defaultBlendFunc();
        }
        // Runs after the saved state has been restored, so this pass draws on top of the replay.
        ExplosionPostProcessor.renderDeferredIrisPass();
    }

    private ZoltraakRenderPass() {
    }

    /**
     * One captured renderer call. The raw EntityRenderer type lets finish() call render with a
     * plain Entity, and the pose, model-view and projection fields hold copies made at capture
     * time.
     */
    private record Draw(
            EntityRenderer renderer,
            Entity entity,
            float yaw,
            float partial,
            PoseStack pose,
            Matrix4f modelView,
            Matrix4f projection,
            int light
    ) {
    }
}
