package com.raldetor.zoltraakcinematic.client.renderer;

import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicClientConfig;
import com.raldetor.zoltraakcinematic.entity.GargantuaEntity;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;

/**
 * GargantuaRenderer — renderer for {@link GargantuaEntity}. Its render draws no
 * geometry; it registers the entity with the post processor and, with a shader pack in use,
 * queues the accretion proxy that renderIrisPhase1 draws.
 */
public class GargantuaRenderer extends EntityRenderer<GargantuaEntity> {

    /**
     * Returned by getTextureLocation; none of the drawing shown here binds it.
     */
    private static final ResourceLocation DUMMY_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("zoltraak_cinematic", "textures/effect/noise_tile.png");

    /**
     * Keeps the renderer instance so the static replay can call the private
     * emitIrisAccretionProxy; both matrices are new copies, so later RenderSystem changes do not
     * alter them.
     */
    private record DeferredGargantuaIrisDraw(
            GargantuaRenderer renderer,
            GargantuaEntity entity,
            float partialTick,
            PoseStack pose,
            Matrix4f modelView,
            Matrix4f projection) {
    }

    /**
     * Filled by render each frame and drained only by renderIrisPhase1 or clearDeferredIris, so it
     * keeps growing if neither is called.
     */
    private static final List<DeferredGargantuaIrisDraw> DEFERRED_IRIS_DRAWS = new ArrayList<>();

    /**
     * Lets the caller skip the replay phase when render queued nothing.
     */
    public static boolean hasDeferredIrisDraw() {
        return !DEFERRED_IRIS_DRAWS.isEmpty();
    }

    public static void clearDeferredIris() {
        DEFERRED_IRIS_DRAWS.clear();
    }

    /**
     * Replays every queued draw with the matrices captured at queue time, then empties the queue,
     * so each snapshot is drawn at most once.
     */
    public static void renderIrisPhase1(MultiBufferSource.BufferSource source, Matrix4fStack stack) {
        if (DEFERRED_IRIS_DRAWS.isEmpty()) return;

        // Read once per replay and applied to every queued draw through renderIrisScaled.
        float gargantuaGlow = ZoltraakCinematicClientConfig.getGargantuaGlow();
        for (DeferredGargantuaIrisDraw draw : DEFERRED_IRIS_DRAWS) {
            // An entity removed between queuing and replay is skipped, yet its entry is still
            // discarded by the clear below.
            if (draw.entity.isRemoved()) continue;
            // The saved model-view and projection are restored before each draw, so the proxy
            // lands where it would have during render, whatever the matrices are at replay time.
            stack.set(draw.modelView);
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(draw.projection, VertexSorting.DISTANCE_TO_ORIGIN);
            ZoltraakRenderPass.renderIrisScaled(source, gargantuaGlow,
                    () -> draw.renderer.emitIrisAccretionProxy(draw.entity, draw.partialTick, draw.pose, source));
        }
        DEFERRED_IRIS_DRAWS.clear();
    }

    public GargantuaRenderer(EntityRendererProvider.Context context) { super(context); }

    @Override
    public void render(GargantuaEntity entity, float yaw, float pt, PoseStack pose, MultiBufferSource source, int light) {
        // Runs before the shader check, so the post processor sees the entity on every render
        // call, including the shadow pass.
        GargantuaPostProcessor.registerClientInstance(entity);
        // With a shader pack in use (and outside its shadow pass), the accretion proxy is queued
        // for renderIrisPhase1 with a copy of the top pose and the current matrices.
        if (!ShaderCompatibility.useFullDetailPass() || ShaderCompatibility.isShadowPass()) return;
        // A fresh single-entry stack holds value copies of the caller's top pose and normal, so
        // the caller's later pushes and pops cannot affect the queued draw.
        PoseStack copy = new PoseStack();
        copy.last().pose().set(pose.last().pose());
        copy.last().normal().set(pose.last().normal());
        DEFERRED_IRIS_DRAWS.add(new DeferredGargantuaIrisDraw(this, entity, pt, copy,
                new Matrix4f(RenderSystem.getModelViewMatrix()), new Matrix4f(RenderSystem.getProjectionMatrix())));
    }

    /** Iris mode: emit approximate accretion visuals. */
    private void emitIrisAccretionProxy(GargantuaEntity e, float pt, PoseStack pose, MultiBufferSource source) {
        float rs = e.gravitationalRadius(pt);
        float visibility = e.opened(pt);
        float brightness = e.brightness(pt);
        // Skips the proxy when it would be tiny or almost invisible: radius under 0.05, or opening
        // or brightness at or below 0.01.
        if (rs < 0.05f || visibility <= 0.01f || brightness <= 0.01f) return;

        Vec3 renderPos = new Vec3(
                Mth.lerp(pt, e.xOld, e.getX()),
                Mth.lerp(pt, e.yOld, e.getY()),
                Mth.lerp(pt, e.zOld, e.getZ()));
        // The pose origin sits at the interpolated entity position, so the centre is taken
        // relative to that same lerped point.
        Vec3 center = e.centre(pt).subtract(renderPos);
        Vec3 spinAxis = e.spinAxis().normalize();
        // Any vector perpendicular to the spin axis will do; Y is used unless the axis is almost
        // vertical (|y| ≥ 0.99), where the cross product with Y would come close to zero, so X is
        // used instead. ref and ref2 then span the disc plane.
        Vec3 ref = Math.abs(spinAxis.y) < 0.99
                ? spinAxis.cross(new Vec3(0, 1, 0)).normalize()
                : spinAxis.cross(new Vec3(1, 0, 0)).normalize();
        Vec3 ref2 = spinAxis.cross(ref).normalize();
        Matrix4f poseMatrix = pose.last().pose();

        // Combined fade in [0, 1]; for example visibility 0.8 and brightness 0.5 give 0.4, which
        // scales every alpha below.
        float disc = Mth.clamp(visibility * brightness, 0f, 1f);
        float discAlphaGuard = ZoltraakRenderPass.irisFadeGuard(disc);
        Minecraft mc = Minecraft.getInstance();
        // Camera right and up vectors, used for the rings that always face the viewer.
        Vec3 camRight = new Vec3(new Vector3f(1.0f, 0.0f, 0.0f)
                .rotate(mc.getEntityRenderDispatcher().cameraOrientation()));
        Vec3 camUp = new Vec3(new Vector3f(0.0f, 1.0f, 0.0f)
                .rotate(mc.getEntityRenderDispatcher().cameraOrientation()));

        // ── Event horizon shadow — opaque black disc facing the camera ────
        ZoltraakRenderPass.emitFeatheredRing(
                source.getBuffer(ZoltraakRenderTypes.magicTranslucent(ZoltraakRenderTypes.TEX_WHITE)),
                poseMatrix, center, camRight, camUp,
                0.0, rs * 1.48 * visibility, rs * 1.5 * visibility,
                48, 0f, 0f, 0f, 1f);
        // Closes the black disc's batch before the emissive buffer is requested, so the shadow is
        // submitted ahead of the glowing layers.
        ZoltraakRenderTypes.endIrisBatch(source,
                ZoltraakRenderTypes.magicTranslucent(ZoltraakRenderTypes.TEX_WHITE));

        // The remaining effects share one translucent batch.
        VertexConsumer diskConsumer = source.getBuffer(ZoltraakRenderTypes.IRIS_EMISSIVE_QUAD);

        // Camera right projected onto the disc plane, so the beams run through the disc sideways
        // on screen; below 1e-4 squared length, when the camera looks along the plane edge-on, it
        // falls back to camRight itself.
        Vec3 camSideProjected = ref.scale(ref.dot(camRight)).add(ref2.scale(ref2.dot(camRight)));
        Vec3 laserAxis = camSideProjected.lengthSqr() > 1.0e-4 ? camSideProjected.normalize() : camRight;
        // For example, with rs 2 and visibility 1 the outer beam spans 12.8 each way and the core
        // 6.8.
        double laserHalfLength = rs * 6.4 * visibility;
        double laserCoreHalfLength = rs * 3.4 * visibility;

        // Wide, dim outer beam; the colour and alpha pairs set its centre and edge.
        ZoltraakRenderPass.emitFeatheredBeamSegment(diskConsumer, poseMatrix,
                center.subtract(laserAxis.scale(laserHalfLength)),
                center.add(laserAxis.scale(laserHalfLength)),
                camUp,
                rs * 0.030 * visibility, rs * 0.14 * visibility,
                1.0f * discAlphaGuard, 0.90f * discAlphaGuard, 0.70f * discAlphaGuard,
                Mth.clamp(disc * 0.62f, 0f, 0.68f),
                0.96f * discAlphaGuard, 0.68f * discAlphaGuard, 0.34f * discAlphaGuard,
                Mth.clamp(disc * 0.34f, 0f, 0.42f));
        // Shorter, narrower and brighter core beam drawn over the outer one.
        ZoltraakRenderPass.emitFeatheredBeamSegment(diskConsumer, poseMatrix,
                center.subtract(laserAxis.scale(laserCoreHalfLength)),
                center.add(laserAxis.scale(laserCoreHalfLength)),
                camUp,
                rs * 0.020 * visibility, rs * 0.080 * visibility,
                1.0f * discAlphaGuard, 0.96f * discAlphaGuard, 0.86f * discAlphaGuard,
                Mth.clamp(disc * 0.74f, 0f, 0.78f),
                1.0f * discAlphaGuard, 0.82f * discAlphaGuard, 0.54f * discAlphaGuard,
                Mth.clamp(disc * 0.40f, 0f, 0.48f));

        // The only ring in the disc plane; its outer radius equals laserHalfLength, so it ends
        // where the outer beam ends.
        ZoltraakRenderPass.emitFeatheredRing(diskConsumer, poseMatrix,
                center, ref, ref2,
                rs * 1.86 * visibility,
                rs * 3.25 * visibility,
                laserHalfLength,
                48,
                1.0f * discAlphaGuard, 0.84f * discAlphaGuard, 0.56f * discAlphaGuard,
                Mth.clamp(disc * 0.54f, 0f, 0.62f));

        // Thin camera-facing rim just outside the black disc, which ends at 1.5 rs.
        ZoltraakRenderPass.emitFeatheredRing(diskConsumer, poseMatrix,
                center, camRight, camUp,
                rs * 1.56 * visibility,
                rs * 1.63 * visibility,
                rs * 1.72 * visibility,
                48,
                1.0f * discAlphaGuard, 0.78f * discAlphaGuard, 0.46f * discAlphaGuard,
                Mth.clamp(disc * 0.68f, 0f, 0.74f));

        // Broad camera-facing halo, out to 3.7 rs.
        ZoltraakRenderPass.emitFeatheredRing(diskConsumer, poseMatrix,
                center, camRight, camUp,
                rs * 1.88 * visibility, rs * 2.55 * visibility,
                rs * 3.70 * visibility,
                48,
                1.0f * discAlphaGuard, 0.88f * discAlphaGuard, 0.66f * discAlphaGuard,
                Mth.clamp(disc * 0.54f, 0f, 0.62f));

        // Brighter, tighter halo laid over the broad one.
        ZoltraakRenderPass.emitFeatheredRing(diskConsumer, poseMatrix,
                center, camRight, camUp,
                rs * 1.85 * visibility, rs * 2.22 * visibility,
                rs * 2.85 * visibility,
                48,
                1.0f * discAlphaGuard, 0.95f * discAlphaGuard, 0.82f * discAlphaGuard,
                Mth.clamp(disc * 0.64f, 0f, 0.70f));
        ZoltraakRenderTypes.endIrisBatch(source, ZoltraakRenderTypes.IRIS_EMISSIVE_QUAD);
    }

    @Override public ResourceLocation getTextureLocation(GargantuaEntity entity) { return DUMMY_TEXTURE; }
    /**
     * Always true, so frustum culling never skips render; registration and queuing happen even
     * when the entity's box is off screen.
     */
    @Override public boolean shouldRender(GargantuaEntity entity, Frustum frustum,
                                          double camX, double camY, double camZ) { return true; }

}
