/*
 * Applies a full-screen explosion shader to the rendered world while an explosion entity is
 * active, or while a charge has passed 0.28 progress. At AFTER_LEVEL the stage handler draws the
 * pass itself. In full-detail mode it also records the projection and partial tick at
 * AFTER_ENTITIES, so that renderDeferredIrisPass can draw later; irisRenderedThisFrame lets only
 * one of those paths draw until the flags are reset. The pass picks one primary explosion and
 * copies the scene colour into an offscreen target. It then runs the shader into a second target
 * and blits the result back onto the scene framebuffer. The scratch matrices and vectors are
 * shared by every call, and the GL state the pass changes is recorded first and restored in a
 * finally block.
 */
package com.raldetor.zoltraakcinematic.client.renderer;

import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicClientConfig;
import com.raldetor.zoltraakcinematic.entity.ExplosionMagicEntity;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;

public final class ExplosionPostProcessor {
    /**
     * Colour copy of the scene that the shader samples; ensureTargets keeps it at the main
     * target's size and release frees it.
     */
    private static TextureTarget sceneCopy;
    /**
     * Shader output target, blitted back over the scene framebuffer at the end of each pass.
     */
    private static TextureTarget postTarget;
    /**
     * Set when AFTER_ENTITIES records data for a deferred pass; cleared by every path that draws
     * or finds nothing to draw.
     */
    private static boolean hasPendingIrisPostPass;
    /**
     * Tells renderDeferredIrisPass whether PENDING_IRIS_PROJECTION and pendingIrisPartial hold
     * captured values; without them it uses the current projection and partial tick 0.
     */
    private static boolean hasCapturedIrisProjection;
    /**
     * Once set, both draw paths skip until clearDeferredIrisPass or release resets it, so the
     * effect is applied at most once in between.
     */
    private static boolean irisRenderedThisFrame;
    /**
     * Limits error output to the first failure; release re-arms it.
     */
    private static boolean loggedErrorOnce;
    /**
     * Holds a value copy of the projection captured at AFTER_ENTITIES.
     */
    private static final Matrix4f PENDING_IRIS_PROJECTION = new Matrix4f();
    private static float pendingIrisPartial;
    /**
     * Reused by every pass to avoid per-frame allocation, which only works because renderPostPass
     * refuses to run off the render thread.
     */
    private static final Matrix4f SCRATCH_INV_PROJ = new Matrix4f();
    private static final Matrix4f SCRATCH_VIEW_ROT = new Matrix4f();
    private static final Vector3f SCRATCH_REL_POS = new Vector3f();
    private static final Vector3f SCRATCH_EYE_BLAST = new Vector3f();
    private static final Vector3f SCRATCH_EYE_APEX = new Vector3f();
    private static final Vector4f SCRATCH_CLIP = new Vector4f();
    private ExplosionPostProcessor() {}

    /**
     * Resets the per-frame flags. Until this runs, irisRenderedThisFrame stays true and both draw
     * paths keep skipping, so it needs calling once per frame before the stage events.
     */
    public static void clearDeferredIrisPass() {
        hasPendingIrisPostPass = false;
        hasCapturedIrisProjection = false;
        irisRenderedThisFrame = false;
    }

    /**
     * Shadow passes are ignored entirely, so the effect is never drawn into shadow maps.
     */
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (ShaderCompatibility.isShadowPass()) {
            return;
        }
        // AFTER_ENTITIES only records data, and only in full-detail mode; nothing is drawn here.
        if ((event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES)) {
            if (!ShaderCompatibility.useFullDetailPass()) {
                return;
            }
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.level == null) {
                hasPendingIrisPostPass = false;
                return;
            }
            float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
            if (!hasAnyActivePostWork(minecraft, partialTick)) {
                hasPendingIrisPostPass = false;
                return;
            }
            // The matrix is copied by value into the static field, so later changes to the event's
            // matrix do not reach the deferred pass.
            Matrix4f captured = event.getProjectionMatrix() != null
                    ? event.getProjectionMatrix()
                    : RenderSystem.getProjectionMatrix();
            PENDING_IRIS_PROJECTION.set(captured);
            pendingIrisPartial = partialTick;
            hasCapturedIrisProjection = true;
            hasPendingIrisPostPass = true;
            return;
        }

        // AFTER_LEVEL draws directly, unless the full-detail deferred pass has already drawn since
        // the last reset.
        if ((event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL)) {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.level == null) {
                hasPendingIrisPostPass = false;
                return;
            }
            float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
            if (ShaderCompatibility.useFullDetailPass() && irisRenderedThisFrame) {
                hasPendingIrisPostPass = false;
                return;
            }
            if (!hasAnyActivePostWork(minecraft, partialTick)) {
                hasPendingIrisPostPass = false;
                return;
            }
            hasPendingIrisPostPass = false;
            // The flag is set before the camera check, so a missing camera still stops the
            // deferred path from drawing.
            irisRenderedThisFrame = true;
            Camera camera = event.getCamera() != null ? event.getCamera() : minecraft.gameRenderer != null ? minecraft.gameRenderer.getMainCamera() : null;
            if (camera == null) {
                return;
            }
            // Conjugating the camera quaternion inverts the rotation, which turns camera-relative
            // world offsets into eye space.
            renderPostPass(
                    minecraft,
                    event.getProjectionMatrix() != null ? event.getProjectionMatrix() : RenderSystem.getProjectionMatrix(),
                    new Matrix4f().rotation(new Quaternionf(camera.rotation()).conjugate()),
                    camera,
                    partialTick
            );
        }
    }

    /**
     * Draws the pass with the projection and partial tick recorded at AFTER_ENTITIES. If nothing
     * was recorded, it uses the current projection matrix and partial tick 0.
     */
    public static void renderDeferredIrisPass() {
        if (!ShaderCompatibility.useFullDetailPass()) {
            return;
        }
        if (ShaderCompatibility.isShadowPass()) {
            return;
        }
        if (irisRenderedThisFrame) {
            return;
        }
        // The pending flag is cleared before the remaining checks, so a pass that returns early is
        // not retried.
        hasPendingIrisPostPass = false;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.gameRenderer == null) {
            return;
        }
        Camera camera = minecraft.gameRenderer.getMainCamera();
        if (camera == null) {
            return;
        }
        float partialTick = hasCapturedIrisProjection ? pendingIrisPartial : 0f;
        if (!hasAnyActivePostWork(minecraft, partialTick)) {
            return;
        }
        // Copies the matrix so that renderPostPass gets its own instance.
        Matrix4f projection = hasCapturedIrisProjection
                ? new Matrix4f(PENDING_IRIS_PROJECTION)
                : new Matrix4f(RenderSystem.getProjectionMatrix());
        irisRenderedThisFrame = true;
        renderPostPass(
                minecraft,
                projection,
                new Matrix4f().rotation(new Quaternionf(camera.rotation()).conjugate()),
                camera,
                partialTick
        );
    }

    /**
     * True when the shader is loaded and there is an active explosion entity or a charge above
     * 0.28. The charge threshold matches resolvePrimaryJob's fallback; if the two differ,
     * renderPostPass can find no job after this returns true.
     */
    private static boolean hasAnyActivePostWork(Minecraft minecraft, float partialTick) {
        if (ZoltraakCinematicShaders.explosionPost == null) {
            return false;
        }
        if (!ExplosionMagicRenderer.getActiveClientEntities(minecraft, partialTick).isEmpty()) {
            return true;
        }
        ExplosionChargeRenderer.ChargePostAnchor charge = ExplosionChargeRenderer.getStrongestChargeAnchor(minecraft, partialTick);
        return charge != null && charge.progress() > 0.28F;
    }

    /**
     * Resolves the primary explosion and culls it by distance, then saves GL state. It copies the
     * scene colour, fills the shader uniforms, draws a full-screen quad into postTarget and blits
     * the result onto the scene framebuffer. Any failure is caught and logged once, and every
     * saved state is restored in finally.
     */
    private static void renderPostPass(Minecraft minecraft, Matrix4f projectionMatrix, Matrix4f viewRotation, Camera camera, float partialTick) {
        ShaderInstance shader = ZoltraakCinematicShaders.explosionPost;
        if (shader == null || !RenderSystem.isOnRenderThread()) {
            return;
        }
        RenderTarget main = minecraft.getMainRenderTarget();
        if (main == null || main.width <= 0 || main.height <= 0) {
            return;
        }

        var camPos = camera.getPosition();
        PostJob primary = resolvePrimaryJob(minecraft, camPos, partialTick, ZoltraakCinematicClientConfig.getExplosionDomeScale());
        if (primary == null) {
            return;
        }
        double distance = camPos.distanceTo(primary.blastWorld);
        // The cull distance is at least 160 blocks and grows with radius. For example,
        // visualRadius 10 gives max(160, 75) = 160, and radius 40 gives 300.
        double cullDistance = Math.max(160.0D, primary.visualRadius * 7.5D);
        if (distance >= cullDistance) {
            return;
        }
        // Fade the effect out smoothly towards the cull distance.
        double linearFade = Mth.clamp(1.0D - distance / cullDistance, 0.0D, 1.0D);
        // For example, 80 blocks away with a cull distance of 160 gives a linear fade of 0.5, and
        // 0.5^0.72 ≈ 0.607. The exponent keeps the effect brighter than a linear fade at mid
        // range.
        float distanceFade = (float) Math.pow(linearFade, 0.72D);

        // These bindings and flags are captured so the finally block can put them back exactly.
        int previousReadFramebuffer = GL30.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int previousDrawFramebuffer = GL30.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        boolean depthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        boolean cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
        boolean scissor = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        boolean stencilTest = GL11.glIsEnabled(GL11.GL_STENCIL_TEST);
        ShaderInstance previousShader = RenderSystem.getShader();
        float[] previousShaderColor = RenderSystem.getShaderColor().clone();
        int previousActiveTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        // A value of -1 means no depth texture compare mode was changed, so finally has nothing to
        // undo.
        int patchedTextureId = -1;
        int patchedCompareMode = 0;

        try {
            // Recreates both offscreen targets if the main target has been resized.
            ensureTargets(main.width, main.height);
            // Scissor and stencil are switched off so the blits and the quad cover the whole
            // screen.
            if (scissor) {
                GL11.glDisable(GL11.GL_SCISSOR_TEST);
            }
            if (stencilTest) {
                GL11.glDisable(GL11.GL_STENCIL_TEST);
            }
            RenderSystem.colorMask(true, true, true, true);
            // Framebuffer holding the scene colour: the main target in full-detail mode, otherwise the
            // currently bound draw framebuffer (falling back to the main target).
            boolean fullDetail = ShaderCompatibility.useFullDetailPass();
            // A shader-pack depth texture wins when it names a real texture; otherwise the main
            // target's depth is used.
            int shaderPackDepth = ShaderCompatibility.getShaderDepthTexture();
            int sceneFrameBuffer = fullDetail
                    ? main.frameBufferId
                    : previousDrawFramebuffer != 0 ? previousDrawFramebuffer : main.frameBufferId;
            int sceneDepthTexture = shaderPackDepth > 0 && GL11.glIsTexture(shaderPackDepth)
                    ? shaderPackDepth
                    : main.getDepthTextureId();
            if ((sceneDepthTexture <= 0 || !GL11.glIsTexture(sceneDepthTexture)) && sceneFrameBuffer > 0) {
                // Fall back to the depth attachment of the scene framebuffer.
                int previousDraw = GL30.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
                // Binding GL_FRAMEBUFFER also changes the read binding; that is overwritten by the
                // scene bind below.
                GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, sceneFrameBuffer);
                sceneDepthTexture = GL30.glGetFramebufferAttachmentParameteri(
                        GL30.GL_FRAMEBUFFER,
                        GL30.GL_DEPTH_ATTACHMENT,
                        GL30.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_NAME
                );
                GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, previousDraw);
            }

            // Disable depth comparison so the depth texture can be sampled as plain values.
            GlStateManager._activeTexture(GL13.GL_TEXTURE0);
            // Remembers texture unit 0's binding so the depth texture can be inspected and the
            // binding then put back.
            int previousTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
            if (sceneDepthTexture > 0 && GL11.glIsTexture(sceneDepthTexture)) {
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, sceneDepthTexture);
                int compareMode = GL11.glGetTexParameteri(GL11.GL_TEXTURE_2D, GL14.GL_TEXTURE_COMPARE_MODE);
                if (compareMode != GL11.GL_NONE) {
                    // The original compare mode is kept so that finally can restore it on the same
                    // texture.
                    patchedTextureId = sceneDepthTexture;
                    patchedCompareMode = compareMode;
                    GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL14.GL_TEXTURE_COMPARE_MODE, GL11.GL_NONE);
                }
            }
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, previousTexture);
            GlStateManager._activeTexture(previousActiveTexture != 0 ? previousActiveTexture : GL13.GL_TEXTURE0);

            // The scene framebuffer may be whatever was bound, so its colour is copied into
            // sceneCopy to give the shader a texture it can sample.
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, sceneFrameBuffer);
            int previousReadBufferBeforeBlit = GL11.glGetInteger(GL11.GL_READ_BUFFER);
            // The read buffer is forced to attachment 0 only for framebuffer objects; the default
            // framebuffer (id 0) keeps its own read buffer.
            if (sceneFrameBuffer > 0 && previousReadBufferBeforeBlit != GL30.GL_COLOR_ATTACHMENT0) {
                GL11.glReadBuffer(GL30.GL_COLOR_ATTACHMENT0);
            }
            GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, sceneCopy.frameBufferId);
            GlStateManager._glBlitFrameBuffer(
                    0, 0, main.width, main.height,
                    0, 0, sceneCopy.width, sceneCopy.height,
                    GL11.GL_COLOR_BUFFER_BIT,
                    GL11.GL_NEAREST
            );
            if (sceneFrameBuffer > 0 && previousReadBufferBeforeBlit != GL30.GL_COLOR_ATTACHMENT0) {
                GL11.glReadBuffer(previousReadBufferBeforeBlit);
            }

            // The inverse projection goes to the shader alongside the blast and apex points, which
            // are expressed in the same eye space.
            SCRATCH_INV_PROJ.set(projectionMatrix).invert();
            // Translation is zeroed because positions are already made camera-relative before
            // rotation.
            SCRATCH_VIEW_ROT.set(viewRotation).setTranslation(0f, 0f, 0f);
            // Subtracting in double before casting to float keeps precision at large world
            // coordinates.
            SCRATCH_REL_POS.set(
                    (float) (primary.blastWorld.x - camPos.x),
                    (float) (primary.blastWorld.y - camPos.y),
                    (float) (primary.blastWorld.z - camPos.z)
            );
            SCRATCH_VIEW_ROT.transformPosition(SCRATCH_REL_POS, SCRATCH_EYE_BLAST);
            SCRATCH_REL_POS.set(
                    (float) (primary.skyApexWorld.x - camPos.x),
                    (float) (primary.skyApexWorld.y - camPos.y),
                    (float) (primary.skyApexWorld.z - camPos.z)
            );
            SCRATCH_VIEW_ROT.transformPosition(SCRATCH_REL_POS, SCRATCH_EYE_APEX);
            // The screen anchor sits 0.38 radius above the blast point; for example, radius 20
            // puts it 7.6 blocks up.
            Vec3 visualCenter = primary.blastWorld.add(0.0D, primary.visualRadius * 0.38D, 0.0D);
            SCRATCH_REL_POS.set(
                    (float) (visualCenter.x - camPos.x),
                    (float) (visualCenter.y - camPos.y),
                    (float) (visualCenter.z - camPos.z)
            );
            // Transforms in place; the eye-space result is reused for both the front test and the
            // projection.
            SCRATCH_VIEW_ROT.transformPosition(SCRATCH_REL_POS);
            SCRATCH_CLIP.set(SCRATCH_REL_POS.x, SCRATCH_REL_POS.y, SCRATCH_REL_POS.z, 1.0F);
            projectionMatrix.transform(SCRATCH_CLIP);
            float screenX = 0.5F;
            float screenY = 0.5F;
            float onScreen = 0.0F;
            // The point is projected only when it is in front of the camera (eye z below -0.25)
            // with positive w. Otherwise the anchor stays at screen centre with onScreen 0.
            if (SCRATCH_REL_POS.z < -0.25F && SCRATCH_CLIP.w > 0.0001F) {
                float ndcX = SCRATCH_CLIP.x / SCRATCH_CLIP.w;
                float ndcY = SCRATCH_CLIP.y / SCRATCH_CLIP.w;
                screenX = ndcX * 0.5F + 0.5F;
                screenY = ndcY * 0.5F + 0.5F;
                float radial = Math.max(Math.abs(ndcX), Math.abs(ndcY));
                // onScreen is 1 up to NDC radius 0.95 and then falls linearly to 0 at 1.8. For
                // example, radial 1.2 gives 1 - 0.25/0.85 ≈ 0.71.
                onScreen = Mth.clamp(1.0F - Math.max(0.0F, (radial - 0.95F) / 0.85F), 0.0F, 1.0F);
            }

            float glowIntensity = ZoltraakCinematicClientConfig.getExplosionGlow();
            float flashStrength = ZoltraakCinematicClientConfig.isScreenFlashEnabled() ? ZoltraakCinematicClientConfig.getFlashStrength() : 0.0F;
            // The vignette tint is on for any world-glow setting other than "OFF".
            float enableVignetteTint = !"OFF".equals(ZoltraakCinematicClientConfig.getWorldGlow()) ? 1.0F : 0.0F;
            float enableChromatic = ZoltraakCinematicClientConfig.isColorFringeEnabled() ? 1.0F : 0.0F;
            float enableFlash = ZoltraakCinematicClientConfig.isScreenFlashEnabled() ? 1.0F : 0.0F;

            // Draw the post pass without blending, depth testing or culling.
            RenderSystem.disableBlend();
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            RenderSystem.disableCull();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

            // bindWrite(true) also sets the viewport to the target size; finally resets it to the
            // main view size.
            postTarget.bindWrite(true);
            shader.setSampler("SceneSampler", sceneCopy.getColorTextureId());
            shader.setSampler("DepthSampler", sceneDepthTexture);
            // Uniforms pack extra values into w: the radius with the blast origin, charge
            // intensity with the apex, glow with the timing, flash strength with the screen
            // anchor, and distance fade with the flags.
            shader.safeGetUniform("InverseProjectionMat").set(SCRATCH_INV_PROJ);
            shader.safeGetUniform("BlastOrigin").set(SCRATCH_EYE_BLAST.x, SCRATCH_EYE_BLAST.y, SCRATCH_EYE_BLAST.z, primary.visualRadius);
            shader.safeGetUniform("SkyApex").set(SCRATCH_EYE_APEX.x, SCRATCH_EYE_APEX.y, SCRATCH_EYE_APEX.z, primary.chargeIntensity);
            shader.safeGetUniform("BlastTiming").set(primary.normTime, primary.dt, primary.blastProgress, glowIntensity);
            shader.safeGetUniform("BlastScreen").set(screenX, screenY, onScreen, flashStrength);
            shader.safeGetUniform("BlastFlags").set(enableVignetteTint, enableChromatic, enableFlash, distanceFade);

            RenderSystem.setShader(() -> shader);
            // Covers NDC -1..1 with UVs 0..1, so every pixel of postTarget runs the shader.
            GargantuaPostProcessor.drawScreenQuad(-1.0F, -1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F);

            // The shader output replaces the scene framebuffer's colour, which is how the effect
            // reaches the screen.
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, postTarget.frameBufferId);
            GL11.glReadBuffer(GL30.GL_COLOR_ATTACHMENT0);
            GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, sceneFrameBuffer);
            GlStateManager._glBlitFrameBuffer(
                    0, 0, postTarget.width, postTarget.height,
                    0, 0, main.width, main.height,
                    GL11.GL_COLOR_BUFFER_BIT,
                    GL11.GL_NEAREST
            );
        } catch (Throwable throwable) {
            // Only the first exception is printed; later ones are swallowed until release re-arms
            // the latch.
            if (!loggedErrorOnce) {
                loggedErrorOnce = true;
                System.err.println("[ZoltraakCinematic] Explosion post-processing error: " + throwable.getMessage());
                throwable.printStackTrace();
            }
        } finally {
            // Runs even after an exception, so a depth texture whose compare mode was cleared
            // always gets its original mode back.
            if (patchedTextureId > 0) {
                GlStateManager._activeTexture(GL13.GL_TEXTURE0);
                int previousTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, patchedTextureId);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL14.GL_TEXTURE_COMPARE_MODE, patchedCompareMode);
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, previousTexture);
            }
            GlStateManager._activeTexture(previousActiveTexture != 0 ? previousActiveTexture : GL13.GL_TEXTURE0);
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, previousReadFramebuffer);
            GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, previousDrawFramebuffer);
            // The viewport is reset to the main target's view size rather than to a saved value.
            GlStateManager._viewport(0, 0, main.viewWidth, main.viewHeight);

            if (scissor) {
                GL11.glEnable(GL11.GL_SCISSOR_TEST);
            } else {
                GL11.glDisable(GL11.GL_SCISSOR_TEST);
            }
            if (stencilTest) {
                GL11.glEnable(GL11.GL_STENCIL_TEST);
            } else {
                GL11.glDisable(GL11.GL_STENCIL_TEST);
            }
            if (depthTest) {
                RenderSystem.enableDepthTest();
            } else {
                RenderSystem.disableDepthTest();
            }
            if (cull) {
                RenderSystem.enableCull();
            } else {
                RenderSystem.disableCull();
            }
            if (blend) {
                RenderSystem.enableBlend();
            } else {
                RenderSystem.disableBlend();
            }
            RenderSystem.colorMask(true, true, true, true);
            RenderSystem.depthMask(depthMask);
            RenderSystem.setShaderColor(previousShaderColor[0], previousShaderColor[1], previousShaderColor[2], previousShaderColor[3]);
            RenderSystem.setShader(() -> previousShader);
            RenderSystem.defaultBlendFunc();
        }
    }

    /**
     * Scores each active entity as a phase weight divided by its distance, with the distance
     * clamped to at least 4. The weight is 3 for the first 24 ticks after detonation, 1.8 while
     * charging and 1 afterwards. For example, a blast 60 blocks away scores 0.05 and loses to a
     * charge 30 blocks away, which scores 0.06. With no entity, it falls back to the strongest
     * charge above 0.28, or returns null.
     */
    private static PostJob resolvePrimaryJob(Minecraft minecraft, Vec3 camPos, float partialTick, float domeScale) {
        ExplosionMagicEntity entity = null;
        double bestScore = -1.0D;
        // Pick the nearest explosion, favouring ones in the early blast phase, then in the charge phase.
        for (ExplosionMagicEntity candidate : ExplosionMagicRenderer.getActiveClientEntities(minecraft, partialTick)) {
            if (candidate == null || candidate.isRemoved()) {
                continue;
            }
            float timeScale = candidate.getTimeScale();
            // Ticks are divided by the entity's time scale; for example, tickCount 100, partial
            // 0.5 and timeScale 2 give 50.25.
            float normTime = (candidate.tickCount + partialTick) / timeScale;
            // Entities outside 0 to 220 scaled ticks are ignored.
            if (normTime < 0.0F || normTime > 220.0F) {
                continue;
            }
            double distance = Math.max(4.0D, camPos.distanceTo(candidate.getTargetPos()));
            float dt = normTime - ExplosionMagicEntity.DETONATE_TICK;
            double score = (dt >= 0.0F && dt < 24.0F ? 3.0D : dt < 0.0F ? 1.8D : 1.0D) / distance;
            if (score > bestScore) {
                bestScore = score;
                entity = candidate;
            }
        }

        if (entity != null) {
            float timeScale = entity.getTimeScale();
            float normTime = (entity.tickCount + partialTick) / timeScale;
            // Time since the blast started; negative while still charging.
            float dt = normTime - ExplosionMagicEntity.DETONATE_TICK;
            // blastProgress is -1 while charging and otherwise runs 0 to 1 over BLAST_DURATION.
            float blastProgress = dt >= 0.0F ? Mth.clamp(dt / ExplosionMagicRenderer.BLAST_DURATION, 0.0F, 1.0F) : -1.0F;
            double radius = entity.getRadius();
            Vec3 targetWorld = entity.getTargetPos();
            Vec3 skyApexWorld = targetWorld.add(0.0D, ExplosionMagicRenderer.getSkyApexHeight(radius), 0.0D);
            // Entity jobs pass charge intensity 0; the charge value is only used for charge-only
            // jobs.
            return new PostJob(targetWorld, skyApexWorld, (float) (radius * domeScale), 0.0F, normTime, dt, blastProgress);
        }

        ExplosionChargeRenderer.ChargePostAnchor charge = ExplosionChargeRenderer.getStrongestChargeAnchor(minecraft, partialTick);
        if (charge != null && charge.progress() > 0.28F) {
            Vec3 targetWorld = charge.targetWorld();
            double radius = charge.radius();
            Vec3 skyApexWorld = targetWorld.add(0.0D, ExplosionMagicRenderer.getSkyApexHeight(radius), 0.0D);
            // Charge-only jobs use normTime -1, dt -10 and blastProgress -1, marking that no blast
            // has started.
            return new PostJob(targetWorld, skyApexWorld, (float) (radius * domeScale), charge.progress(), -1F, -10F, -1F);
        }
        return null;
    }

    /**
     * Each target is recreated only when it is missing or its size differs, destroying the old
     * buffers first. Neither target has depth, and both use linear filtering.
     */
    private static void ensureTargets(int width, int height) {
        if (postTarget == null || postTarget.width != width || postTarget.height != height) {
            if (postTarget != null) {
                postTarget.destroyBuffers();
            }
            postTarget = new TextureTarget(width, height, false, Minecraft.ON_OSX);
            postTarget.setFilterMode(GL11.GL_LINEAR);
        }
        if (sceneCopy == null || sceneCopy.width != width || sceneCopy.height != height) {
            if (sceneCopy != null) {
                sceneCopy.destroyBuffers();
            }
            sceneCopy = new TextureTarget(width, height, false, Minecraft.ON_OSX);
            sceneCopy.setFilterMode(GL11.GL_LINEAR);
        }
    }

    /**
     * Frees both targets and resets every flag, including the error latch; the next pass recreates
     * the targets through ensureTargets.
     */
    public static void release() {
        hasPendingIrisPostPass = false;
        hasCapturedIrisProjection = false;
        irisRenderedThisFrame = false;
        loggedErrorOnce = false;
        if (postTarget != null) {
            postTarget.destroyBuffers();
            postTarget = null;
        }
        if (sceneCopy != null) {
            sceneCopy.destroyBuffers();
            sceneCopy = null;
        }
    }

    /**
     * Per-frame inputs for one pass: world positions, the dome radius scaled by config, charge
     * intensity, and the timing values sent to the shader.
     */
    private record PostJob(
            Vec3 blastWorld,
            Vec3 skyApexWorld,
            float visualRadius,
            float chargeIntensity,
            float normTime,
            float dt,
            float blastProgress
    ) {
    }
}
