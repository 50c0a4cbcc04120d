/*
 * Shared draw-or-capture step for entity renderers at the translucent stage. Each frame a renderer
 * calls begin, then add once per item. Without capture, add moves the event's pose to the entity,
 * relative to the camera, and draws at once. With capture, it stores a copy of that pose and of
 * the current model-view and projection matrices, keyed by entity id. renderIrisPhase1 and
 * renderDeferred later restore each copy and call the same Drawer, as emissive proxies and then as
 * normal geometry; band is a separate helper for ring segments.
 */
package com.raldetor.zoltraakcinematic.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

/**
 * The draw-or-capture plumbing of the entity renderers that work like ExplosionMagicRenderer:
 * each item is drawn at its entity after translucent blocks or, while a shader pack is in use,
 * captured with its pose and matrices for renderIrisPhase1 and renderDeferred. One per renderer.
 */
final class DeferredStageDraws<T> {
    /** Draws one item with the pose at its entity's feet; irisProxy asks for the shader-pack proxy. */
    interface Drawer<T> {
        void draw(T item, float partial, Matrix4f pose, MultiBufferSource source, boolean irisProxy);
    }

    /** What add needs of the current AFTER_TRANSLUCENT_BLOCKS stage. */
    record Frame(float partial, Vec3 cam, boolean capture, MultiBufferSource.BufferSource buffers, PoseStack poseStack) {}

    /**
     * One capture: the entity, checked for removal at replay; the item and its partial tick; a
     * private pose already moved to the entity; and copies of both matrices taken at capture.
     */
    private record Deferred<T>(Entity entity, T item, float partial, PoseStack pose,
                               Matrix4f modelView, Matrix4f projection) {}

    /** Captured draws by entity id, in capture order; emptied at every capture. */
    private final Map<Integer, Deferred<T>> deferred = new LinkedHashMap<>();
    /**
     * The renderer's single draw routine, used for the immediate, proxy and deferred draws alike.
     */
    private final Drawer<T> drawer;
    /** Glow setting that scales the proxies; near 0 skips them. */
    private final Supplier<Float> glow;

    DeferredStageDraws(Drawer<T> drawer, Supplier<Float> glow) {
        this.drawer = drawer;
        this.glow = glow;
    }

    boolean hasDraw() {
        return !deferred.isEmpty();
    }

    void clear() {
        deferred.clear();
    }

    /** The frame to add to, or null at other stages, in the shadow pass and without a level. */
    Frame begin(RenderLevelStageEvent event) {
        // Every other stage, and the shadow pass, returns null, so callers draw nothing then.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return null;
        if (ShaderCompatibility.isShadowPass()) return null;
        Minecraft mc = Minecraft.getInstance();
        // Leaving a level drops all captures, so no entity of the old level is replayed.
        if (mc.level == null) { clear(); return null; }
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Camera camera = event.getCamera();
        // Falls back to the main camera when the event carries none.
        Vec3 cam = camera != null ? camera.getPosition() : mc.gameRenderer.getMainCamera().getPosition();
        boolean capture = ShaderCompatibility.useFullDetailPass();
        // Emptied at the start of each capturing frame, so only this frame's items are replayed.
        if (capture) deferred.clear();
        return new Frame(pt, cam, capture, mc.renderBuffers().bufferSource(), event.getPoseStack());
    }

    /** Draws item at entity now, or captures it when the frame captures. */
    void add(Frame frame, Entity entity, T item) {
        Vec3 pos = entity.getPosition(frame.partial);
        Vec3 cam = frame.cam;
        PoseStack poseStack = frame.poseStack;
        if (frame.capture) {
            // A snapshot of the event's pose, since its stack keeps changing after this.
            PoseStack local = new PoseStack();
            local.last().pose().set(poseStack.last().pose());
            local.last().normal().set(poseStack.last().normal());
            // Example: an entity at x 10.5 with the camera at x 8 translates by 2.5, so the drawer
            // works in camera-relative coordinates.
            local.translate(pos.x - cam.x, pos.y - cam.y, pos.z - cam.z);
            // Keyed by entity id, so a second add for the same entity in one frame replaces the
            // first.
            deferred.put(entity.getId(), new Deferred<>(entity, item, frame.partial, local,
                    new Matrix4f(RenderSystem.getModelViewMatrix()), new Matrix4f(RenderSystem.getProjectionMatrix())));
            return;
        }
        // Push and pop return the event's stack unchanged to the next renderer.
        poseStack.pushPose();
        poseStack.translate(pos.x - cam.x, pos.y - cam.y, pos.z - cam.z);
        drawer.draw(item, frame.partial, poseStack.last().pose(), frame.buffers, false);
        poseStack.popPose();
    }

    /** Emissive proxies of the captured draws; skipped when the glow is off. */
    void renderIrisPhase1(MultiBufferSource.BufferSource bufferSource, Matrix4fStack modelViewStack) {
        if (deferred.isEmpty()) return;
        float scale = glow.get();
        // A glow of 0.004 or less skips the proxy pass entirely.
        if (scale <= 0.004F) return;
        for (Deferred<T> d : deferred.values()) {
            if (!restore(d, modelViewStack)) continue;
            ZoltraakRenderPass.renderIrisScaled(bufferSource, scale,
                    () -> drawer.draw(d.item, d.partial, d.pose.last().pose(), bufferSource, true));
        }
    }

    void renderDeferred(MultiBufferSource.BufferSource bufferSource, Matrix4fStack modelViewStack) {
        if (deferred.isEmpty()) return;
        for (Deferred<T> d : deferred.values()) {
            if (!restore(d, modelViewStack)) continue;
            drawer.draw(d.item, d.partial, d.pose.last().pose(), bufferSource, false);
        }
    }

    /** Puts back the captured matrices; false when the entity is gone. */
    private static boolean restore(Deferred<?> d, Matrix4fStack modelViewStack) {
        if (d.entity.isRemoved()) return false;
        // Both matrices are set from the stored copies before each draw; afterwards the caller's
        // stack holds the last restored value.
        modelViewStack.set(d.modelView); RenderSystem.applyModelViewMatrix();
        RenderSystem.setProjectionMatrix(d.projection, VertexSorting.DISTANCE_TO_ORIGIN);
        return true;
    }

    /**
     * A flat band between two radii from angle from to angle to in the plane of the two unit axes,
     * as colour triangles; turnSegments is the segment count of a whole turn.
     */
    static void band(VertexConsumer buf, Matrix4f pose, Vec3 center, Vec3 axisX, Vec3 axisY, double inner, double outer,
                     double from, double to, int turnSegments, float r, float g, float b, float a) {
        // Example: 64 segments per turn over a quarter turn gives ceil(16) = 16 segments; any
        // span, even an empty one, gets at least 1.
        int segments = Math.max(1, (int) Math.ceil(turnSegments * (to - from) / (Math.PI * 2.0)));
        for (int s = 0; s < segments; s++) {
            double a0 = from + (to - from) * s / segments;
            double a1 = from + (to - from) * (s + 1) / segments;
            Vec3 d0 = axisX.scale(Math.cos(a0)).add(axisY.scale(Math.sin(a0)));
            Vec3 d1 = axisX.scale(Math.cos(a1)).add(axisY.scale(Math.sin(a1)));
            Vec3 i0 = center.add(d0.scale(inner)), o0 = center.add(d0.scale(outer));
            Vec3 i1 = center.add(d1.scale(inner)), o1 = center.add(d1.scale(outer));
            // Two triangles per segment, i0 o0 o1 and i0 o1 i1, cover the quad between the inner
            // and outer radius.
            ZoltraakRenderPass.addColorVertex(buf, pose, i0, r, g, b, a);
            ZoltraakRenderPass.addColorVertex(buf, pose, o0, r, g, b, a);
            ZoltraakRenderPass.addColorVertex(buf, pose, o1, r, g, b, a);
            ZoltraakRenderPass.addColorVertex(buf, pose, i0, r, g, b, a);
            ZoltraakRenderPass.addColorVertex(buf, pose, o1, r, g, b, a);
            ZoltraakRenderPass.addColorVertex(buf, pose, i1, r, g, b, a);
        }
    }
}
