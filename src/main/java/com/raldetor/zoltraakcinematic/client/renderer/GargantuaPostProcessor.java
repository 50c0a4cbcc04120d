/*
 * Finds the nearest open Gargantua within range and draws it by running a full-screen shader over
 * the finished scene. There are two routes. Without a shader pack, onRenderLevelStage calls
 * renderPostPass straight away. With one, the projection and partial tick are stored at
 * AFTER_ENTITIES and replayed later by renderDeferredIrisPass. The set of active entities, the
 * pending-pass fields and the two offscreen targets are static and shared by every frame.
 * renderPostPass must run on the render thread, and it restores the framebuffer bindings and GL
 * state it changes before it returns.
 */
package com.raldetor.zoltraakcinematic.client.renderer;

import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicClientConfig;
import com.raldetor.zoltraakcinematic.entity.GargantuaEntity;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * Screen-space Gargantua black hole: copies the scene colour into sceneCopy, draws the
 * gargantuaPost shader into postTarget for the nearest active Gargantua, then blits the result
 * back over the scene framebuffer. Without a shader pack it draws at
 * AFTER_LEVEL; with one, AFTER_ENTITIES records the projection and ZoltraakRenderPass.finish()
 * draws it through renderDeferredIrisPass.
 */
public final class GargantuaPostProcessor {
    /** Beyond this distance from the camera the hole is not drawn. */
    private static final double CULL_DISTANCE = 256.0;

    /** Filled by GargantuaRenderer every frame the entity renders; pruned in getActiveClientEntities. */
    private static final Set<GargantuaEntity> ACTIVE_ENTITIES = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Projection captured at AFTER_ENTITIES. It is one instance overwritten in place every frame,
     * so the deferred pass hands on a copy rather than this object.
     */
    private static final Matrix4f PENDING_PROJECTION = new Matrix4f();
    /**
     * Partial tick captured with the projection, so the deferred draw places the hole at the same
     * moment as the rest of that frame.
     */
    private static float pendingPartial;
    /**
     * Set at AFTER_ENTITIES only when some entity is active. renderDeferredIrisPass clears it
     * before doing anything else, so a recorded frame draws at most once; leaving the level,
     * resetState and clearDeferredIrisPass also clear it.
     */
    private static boolean hasPendingIrisPass;
    /**
     * Holds a copy of the scene colour for the shader to sample. It has no depth buffer, is sized
     * to the main target by ensureTarget, and is freed only on a resize or in release.
     */
    private static TextureTarget sceneCopy;
    /**
     * The shader writes into this target, and it is then blitted back over the scene; it has the
     * same size and lifetime as sceneCopy.
     */
    private static TextureTarget postTarget;
    /**
     * Limits logging to the first failure, so a shader that throws every frame does not flood the
     * log; release clears it again.
     */
    private static boolean loggedErrorOnce;

    private GargantuaPostProcessor() {
    }

    /** Null is ignored; registering twice has no extra effect. */
    public static void registerClientInstance(GargantuaEntity entity) {
        // A set backed by a ConcurrentHashMap collapses duplicates and allows adds while
        // getActiveClientEntities is pruning or iterating.
        if (entity != null) ACTIVE_ENTITIES.add(entity);
    }

    /**
     * Prunes entries that are removed, belong to another level or are more than 4 ticks past the
     * lifetime, then adds any Gargantua from the level's render list still within its lifetime.
     * Returns a fresh list.
     */
    public static List<GargantuaEntity> getActiveClientEntities(Minecraft mc) {
        List<GargantuaEntity> active = new ArrayList<>();
        // The 4-tick grace applies only to entries already in the set; the render-list scan below
        // adds only entities at or under LIFETIME_TICKS. If mc.level is null, every entry whose
        // level is not null is dropped.
        ACTIVE_ENTITIES.removeIf(e -> e == null || e.isRemoved() || e.level() != mc.level
                || e.tickCount > GargantuaEntity.LIFETIME_TICKS + 4);
        active.addAll(ACTIVE_ENTITIES);
        if (mc.level != null) {
            // Also picks up Gargantuas that GargantuaRenderer has not registered yet. The contains
            // check stops an entity found in both sources from being listed twice.
            for (Entity e : mc.level.entitiesForRendering()) {
                if (e instanceof GargantuaEntity gargantua && !gargantua.isRemoved()
                        && gargantua.tickCount <= GargantuaEntity.LIFETIME_TICKS && !active.contains(gargantua)) {
                    ACTIVE_ENTITIES.add(gargantua);
                    active.add(gargantua);
                }
            }
        }
        // Every caller (nearest, onRenderLevelStage, GargantuaShake) triggers the pruning again,
        // because the set is cleaned on each call.
        return active;
    }

    /** Drops every registration, e.g. when the level is left. */
    public static void resetState() {
        // The offscreen targets are kept; only release frees them.
        ACTIVE_ENTITIES.clear();
        hasPendingIrisPass = false;
    }

    /**
     * Drops a recorded pass without drawing it; the registrations and targets stay.
     */
    public static void clearDeferredIrisPass() {
        hasPendingIrisPass = false;
    }

    /**
     * Listener for RenderLevelStageEvent. AFTER_ENTITIES records the frame for the deferred pass
     * while a shader pack is in use; AFTER_LEVEL draws the hole otherwise.
     */
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Checked before any stage is handled, so drawing the shadow map never records or draws a
        // hole.
        if (ShaderCompatibility.isShadowPass()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            // Stops a pass recorded before the level was left from being drawn afterwards.
            hasPendingIrisPass = false;
            return;
        }
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // Falls back to the projection currently set on RenderSystem when the event supplies none.
        Matrix4f projection = event.getProjectionMatrix() != null ? event.getProjectionMatrix() : RenderSystem.getProjectionMatrix();
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            // Without a shader pack this stage does nothing. With one it only records, and the
            // AFTER_LEVEL branch below is then skipped.
            if (!ShaderCompatibility.useFullDetailPass()) return;
            PENDING_PROJECTION.set(projection);
            pendingPartial = partialTick;
            // Only whether any entity exists is recorded here; the distance cut and the opened
            // check happen at draw time in nearest.
            hasPendingIrisPass = !getActiveClientEntities(mc).isEmpty();
            return;
        }
        // Other stages are ignored, and with a shader pack AFTER_LEVEL never draws, so the hole is
        // drawn only once per frame.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL && !ShaderCompatibility.useFullDetailPass()) {
            Camera camera = event.getCamera() != null ? event.getCamera() : mc.gameRenderer.getMainCamera();
            renderPostPass(mc, projection, camera, partialTick);
        }
    }

    /** Draws the pass recorded at AFTER_ENTITIES, once; ZoltraakRenderPass.finish() calls it. */
    public static void renderDeferredIrisPass() {
        // The flag is cleared before the remaining checks, so a pass dropped because the pack was
        // switched off or the level is gone is not retried on a later frame.
        if (!hasPendingIrisPass) return;
        hasPendingIrisPass = false;
        if (!ShaderCompatibility.useFullDetailPass() || ShaderCompatibility.isShadowPass()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // Uses the main camera, because no event camera is available here.
        renderPostPass(mc, new Matrix4f(PENDING_PROJECTION), mc.gameRenderer.getMainCamera(), pendingPartial);
    }

    /**
     * Draws a quad in normalised device coordinates (x0, y0)-(x1, y1) with texture coordinates
     * (u0, v0)-(u1, v1), using the shader currently set on RenderSystem.
     */
    public static void drawScreenQuad(float x0, float y0, float x1, float y1, float u0, float v0, float u1, float v1) {
        // The corners are emitted in order around the quad, (x0,y0), (x1,y0), (x1,y1), (x0,y1).
        // With (-1,-1)-(1,1) and UVs 0..1, the texture maps one-to-one onto the whole viewport.
        BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
        builder.addVertex(x0, y0, 0.0F).setUv(u0, v0);
        builder.addVertex(x1, y0, 0.0F).setUv(u1, v0);
        builder.addVertex(x1, y1, 0.0F).setUv(u1, v1);
        builder.addVertex(x0, y1, 0.0F).setUv(u0, v1);
        BufferUploader.drawWithShader(builder.buildOrThrow());
    }

    /** Frees both targets, drops the registrations and re-enables one-time error logging. */
    public static void release() {
        // The next renderPostPass recreates both targets at the size the main target has then.
        resetState();
        loggedErrorOnce = false;
        if (sceneCopy != null) {
            sceneCopy.destroyBuffers();
            sceneCopy = null;
        }
        if (postTarget != null) {
            postTarget.destroyBuffers();
            postTarget = null;
        }
    }

    // Targets are recreated only when the size changes; the shader reads depth from DepthSampler.
    private static TextureTarget ensureTarget(TextureTarget target, int width, int height) {
        // The caller must store the returned target, because a new one replaces the old one
        // whenever the size differs; for example, a resize from 1920x1080 to 1280x720 rebuilds
        // both targets on the next draw.
        if (target != null && target.width == width && target.height == height) return target;
        if (target != null) target.destroyBuffers();
        // The third argument is false, so the target has no depth attachment.
        TextureTarget created = new TextureTarget(width, height, false, Minecraft.ON_OSX);
        // Linear filtering makes the shader's samples of the copied scene blend between
        // neighbouring texels.
        created.setFilterMode(GL11.GL_LINEAR);
        return created;
    }

    /**
     * Because the search starts at CULL_DISTANCE, only holes strictly nearer than 256 are picked,
     * and holes with opened at 0 or below are skipped. For holes at 40 and 300 it returns the one
     * at 40; a lone hole at exactly 256 gives null, and on a tie the first hole found is kept.
     */
    private static GargantuaEntity nearest(Minecraft mc, Vec3 camPos, float partialTick) {
        GargantuaEntity best = null;
        double bestDistance = CULL_DISTANCE;
        for (GargantuaEntity entity : getActiveClientEntities(mc)) {
            if (entity.opened(partialTick) <= 0.0F) continue;
            double distance = camPos.distanceTo(entity.centre(partialTick));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = entity;
            }
        }
        return best;
    }

    private static void renderPostPass(Minecraft mc, Matrix4f projection, Camera camera, float partialTick) {
        ShaderInstance shader = ZoltraakCinematicShaders.gargantuaPost;
        // The shader is null until it has loaded; the GL calls below are only valid on the render
        // thread.
        if (shader == null || camera == null || !RenderSystem.isOnRenderThread()) return;
        RenderTarget main = mc.getMainRenderTarget();
        // A main target of zero size would make the blits and targets meaningless.
        if (main == null || main.width <= 0 || main.height <= 0) return;
        Vec3 camPos = camera.getPosition();
        GargantuaEntity entity = nearest(mc, camPos, partialTick);
        if (entity == null) return;

        // The previous bindings, depth, cull, blend, shader and shader colour are saved here so
        // the finally block can put them back, even after a failure.
        int previousReadFramebuffer = GL30.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int previousDrawFramebuffer = GL30.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        boolean depthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        boolean cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
        ShaderInstance previousShader = RenderSystem.getShader();
        // A copy is taken so the saved colour does not depend on the later setShaderColor call.
        float[] previousShaderColor = RenderSystem.getShaderColor().clone();
        try {
            sceneCopy = ensureTarget(sceneCopy, main.width, main.height);
            postTarget = ensureTarget(postTarget, main.width, main.height);
            // With a shader pack the world ends up in the main target; otherwise in whatever is bound.
            int sceneFrameBuffer = ShaderCompatibility.useFullDetailPass() || previousDrawFramebuffer == 0
                    ? main.frameBufferId : previousDrawFramebuffer;
            int shaderPackDepth = ShaderCompatibility.getShaderDepthTexture();
            // Uses the shader pack's depth texture when it returns a positive id, and the main
            // target's depth texture otherwise.
            int depthTexture = shaderPackDepth > 0 ? shaderPackDepth : main.getDepthTextureId();

            // The shader cannot sample the image it draws over, so the scene is copied first.
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, sceneFrameBuffer);
            GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, sceneCopy.frameBufferId);
            GlStateManager._glBlitFrameBuffer(0, 0, main.width, main.height, 0, 0, sceneCopy.width, sceneCopy.height,
                    GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);

            // Eye space: camera-relative positions turned by the view rotation.
            Matrix4f viewRotation = new Matrix4f().rotation(new Quaternionf(camera.rotation()).conjugate());
            Vec3 rel = entity.centre(partialTick).subtract(camPos);
            Vector3f centre = viewRotation.transformPosition(new Vector3f((float) rel.x, (float) rel.y, (float) rel.z));
            Vec3 spin = entity.spinAxis();
            // transformDirection ignores translation, which keeps the spin axis a pure direction.
            Vector3f axis = viewRotation.transformDirection(new Vector3f((float) spin.x, (float) spin.y, (float) spin.z));
            // opened scales both the radius and the disk size below and is also passed in
            // HoleLight, so a hole half open is drawn at half its radius and disk size.
            float opened = entity.opened(partialTick);

            // Blending is off, so the quad's output replaces postTarget's contents. With the depth
            // test off the quad is never rejected, and with the depth mask off nothing writes
            // depth; white shader colour means no tint.
            RenderSystem.disableBlend();
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            RenderSystem.disableCull();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            // Binding postTarget for writing also sets the viewport to its size; the finally block
            // resets the viewport to the main view.
            postTarget.bindWrite(true);

            shader.setSampler("SceneSampler", sceneCopy.getColorTextureId());
            shader.setSampler("DepthSampler", depthTexture);
            // invert() changes the matrix it is called on, so both uniforms get new matrices and
            // the caller's projection is left as it was.
            shader.safeGetUniform("InverseProjectionMat").set(new Matrix4f(projection).invert());
            shader.safeGetUniform("HoleProjMat").set(new Matrix4f(projection));
            // The w component packs the scaled radius; for example, a gravitational radius of 10
            // with opened 0.5 gives 5.
            shader.safeGetUniform("HoleCentre").set(centre.x, centre.y, centre.z, entity.gravitationalRadius(partialTick) * opened);
            shader.safeGetUniform("HoleAxis").set(axis.x, axis.y, axis.z, ZoltraakCinematicClientConfig.getDiskSize() * opened);
            // The components are the glow setting, the entity's brightness, opened, and 1 or 0 for
            // light bending.
            shader.safeGetUniform("HoleLight").set(ZoltraakCinematicClientConfig.getGargantuaGlow(), entity.brightness(partialTick), opened,
                    ZoltraakCinematicClientConfig.isLightBendingEnabled() ? 1.0F : 0.0F);
            shader.safeGetUniform("HoleSteps").set((float) ZoltraakCinematicClientConfig.getHoleSteps());
            RenderSystem.setShader(() -> shader);
            // One quad covering the full viewport runs the shader once for every pixel of
            // postTarget.
            drawScreenQuad(-1.0F, -1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F);

            // The shaded image replaces the colour of the framebuffer the scene was read from.
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, postTarget.frameBufferId);
            // Both targets match the main size, so this blit copies pixel for pixel into the
            // framebuffer the scene came from.
            GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, sceneFrameBuffer);
            GlStateManager._glBlitFrameBuffer(0, 0, postTarget.width, postTarget.height, 0, 0, main.width, main.height,
                    GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
        } catch (Throwable throwable) {
            // The exception is not rethrown, so the rest of the frame still renders; only the
            // first failure is printed.
            if (!loggedErrorOnce) {
                loggedErrorOnce = true;
                System.err.println("[ZoltraakCinematic] Gargantua post-processing error: " + throwable.getMessage());
                throwable.printStackTrace();
            }
        } finally {
            // Runs on success and on failure, putting back the exact framebuffer ids read before
            // the pass.
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, previousReadFramebuffer);
            GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, previousDrawFramebuffer);
            // The viewport is reset to the main target's view size because bindWrite changed it.
            GlStateManager._viewport(0, 0, main.viewWidth, main.viewHeight);
            if (depthTest) RenderSystem.enableDepthTest();
            else RenderSystem.disableDepthTest();
            if (cull) RenderSystem.enableCull();
            else RenderSystem.disableCull();
            if (blend) RenderSystem.enableBlend();
            else RenderSystem.disableBlend();
            RenderSystem.depthMask(depthMask);
            RenderSystem.setShaderColor(previousShaderColor[0], previousShaderColor[1], previousShaderColor[2], previousShaderColor[3]);
            // Restores the shader saved before the pass, so later draws in the frame do not pick
            // up gargantuaPost.
            RenderSystem.setShader(() -> previousShader);
            RenderSystem.defaultBlendFunc();
        }
    }
}
