/*
 * Draws one barrage bolt as a camera-facing trail along its guided path, plus a star-shaped glow
 * at its head, all in the emissive quad type. The bolt entity supplies the path, fade, scale and
 * colour variant. ZoltraakRenderPass supplies the bloom scale, the fade guard and the geometry
 * emitters, and may take over the whole call. The bloom colour scale is set before any quad is
 * written and is restored in a finally block, so a failing emit cannot leave the shader colour
 * changed.
 */
package com.raldetor.zoltraakcinematic.client.renderer;

import com.raldetor.zoltraakcinematic.entity.ZoltraakBarrageProjectileEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Barrage bolt: its guided trail along the points it flew through and the glow at its head,
 * faded by guidedFade. While a shader pack is in use the draw is handed to ZoltraakRenderPass,
 * which replays it in finish().
 */
public class ZoltraakBarrageRenderer extends EntityRenderer<ZoltraakBarrageProjectileEntity> {
    /** Outer half width of the trail, and radius of the head glow, at scale 1. */
    public static final double TRAIL_RADIUS = 0.45;
    public static final double HEAD_RADIUS = 1.2;

    public ZoltraakBarrageRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(ZoltraakBarrageProjectileEntity entity) {
        return ZoltraakRenderPass.PROXY_TEX;
    }

    @Override
    public void render(ZoltraakBarrageProjectileEntity bolt, float yaw, float pt, PoseStack poseStack, MultiBufferSource buffers, int light) {
        // When defer takes the call, nothing is drawn here.
        if (ZoltraakRenderPass.defer(this, bolt, yaw, pt, poseStack, light)) return;
        float glow = ZoltraakRenderPass.getSpellBloomScale(bolt);
        float fade = bolt.guidedFade(pt);
        // Glow 0 switches the whole visual off, as in ZoltraakRenderPass.renderIrisScaled; so does a
        // fully faded path.
        if (glow <= 0.004F || fade <= 0.015F) return;

        Minecraft mc = Minecraft.getInstance();
        boolean black = bolt.black();
        // Corrupted (black) bolts are violet and normal ones cyan; blue stays at full in both.
        float r = black ? 0.78F : 0.4F;
        float g = black ? 0.28F : 0.94F;
        float b = 1.0F;
        // The pose sits at the bolt's drawn position, the last point of its path.
        Vec3 head = bolt.getPosition(pt);
        Vec3 cameraPos = mc.gameRenderer.getMainCamera().getPosition();
        Vec3 screenRight = new Vec3(new Vector3f(1.0F, 0.0F, 0.0F).rotate(mc.getEntityRenderDispatcher().cameraOrientation()));
        Vec3 screenUp = new Vec3(new Vector3f(0.0F, 1.0F, 0.0F).rotate(mc.getEntityRenderDispatcher().cameraOrientation()));
        Matrix4f pose = poseStack.last().pose();
        // Every colour below is multiplied by this factor taken from the fade, as the beam
        // renderer does with its beam alpha.
        float headroom = ZoltraakRenderPass.irisFadeGuard(fade);
        // The outer half width scales with the bolt, and the solid inner part is 30% of it; for
        // example, scale 2 gives 0.9 outer and 0.27 inner.
        double width = TRAIL_RADIUS * bolt.scale();

        float[] previous = ZoltraakRenderPass.beginBloomColorScale(glow);
        try {
            VertexConsumer quads = buffers.getBuffer(ZoltraakRenderTypes.IRIS_EMISSIVE_QUAD);
            List<Vec3> path = bolt.guidedPath(pt);
            for (int i = 0; i + 1 < path.size(); i++) {
                // Points are made relative to the head because the pose already sits there.
                Vec3 start = path.get(i).subtract(head);
                Vec3 end = path.get(i + 1).subtract(head);
                Vec3 segment = end.subtract(start);
                // Repeated or nearly coincident points (under 0.001 blocks apart) are skipped,
                // because their direction and cross product carry no usable axis.
                if (segment.lengthSqr() < 1.0E-6) continue;
                // Each segment turns toward the camera; older points are fainter.
                Vec3 side = segment.cross(cameraPos.subtract(head).subtract(start));
                // Crossing the segment with the direction from its start to the camera gives a
                // width axis that faces the viewer. When the camera lies on the segment's line
                // that cross nears zero, so the screen's right axis is used instead.
                side = side.lengthSqr() < 1.0E-5 ? screenRight : side.normalize();
                // Alpha ramps up toward the head: with 5 points the four segments get fade times
                // 0.25, 0.5, 0.75 and 1. A path of fewer than two points never enters the loop, so
                // this divisor is never zero.
                float alpha = fade * (i + 1) / (path.size() - 1);
                ZoltraakRenderPass.emitFeatheredBeamSegment(quads, pose, start, end, side, width * 0.3, width,
                        (black ? 0.90F : 0.76F) * headroom, (black ? 0.52F : 0.98F) * headroom, headroom, Mth.clamp(alpha * 0.78F, 0.0F, 0.82F),
                        r * headroom, g * headroom, b * headroom, Mth.clamp(alpha * 0.48F, 0.0F, 0.54F));
            }
            // The head glow is centred on the pose origin, which is the bolt's drawn position, and
            // is laid in the screen plane.
            ZoltraakRenderPass.emitFeatheredStarBurst(quads, pose, Vec3.ZERO, screenRight, screenUp, HEAD_RADIUS * bolt.scale(),
                    r * headroom, g * headroom, b * headroom, Mth.clamp(fade * 0.74F, 0.0F, 0.78F));
            // Flushes the queued quads now, while the bloom colour scale is still in effect.
            ZoltraakRenderTypes.endIrisBatch(buffers, ZoltraakRenderTypes.IRIS_EMISSIVE_QUAD);
        } finally {
            ZoltraakRenderPass.restoreShaderColor(previous);
        }
    }
}
