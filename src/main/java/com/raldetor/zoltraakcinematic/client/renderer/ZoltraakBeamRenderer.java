/*
 * Draws a Zoltraak beam entity from its age. A rotating magic circle opens first. After FIRE_AGE a
 * two-layer beam runs from the origin out to beamFront, and an impact effect appears once the
 * entity reports one. LARGE mode uses fixed great-beam sizes and one fade over the last
 * LARGE_FADE_UNITS of its lifetime; the other modes scale with the entity and fade the circle and
 * the tail on their own clocks after firing. The circle and beam are drawn between
 * beginBloomColorScale and restoreShaderColor, and the impact is drawn after the colour is
 * restored.
 */
package com.raldetor.zoltraakcinematic.client.renderer;

import com.raldetor.zoltraakcinematic.entity.ZoltraakCinematicBeamEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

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
 * Zoltraak beam: the magic circle at the staff, the beam once fired and the impact where it
 * struck, on the entity's own timeline. While a shader pack is in use the draw is handed to
 * ZoltraakRenderPass, which replays it in finish().
 */
public class ZoltraakBeamRenderer extends EntityRenderer<ZoltraakCinematicBeamEntity> {
    /** Circle radius at scale 1, and the great beam's circle, as the emissive proxy draws them. */
    public static final double CIRCLE_RADIUS = 1.65;
    /**
     * The great-beam sizes are used as they stand; only the other sizes are multiplied by
     * beam.scale().
     */
    public static final double LARGE_CIRCLE_RADIUS = 9.3;
    /** Outer half width of the beam at scale 1, and of the great beam. */
    public static final double BEAM_RADIUS = 1.6;
    public static final double LARGE_BEAM_RADIUS = 14.6;
    /** Age units the circle takes to open, and the SINGLE circle's fade after firing. */
    public static final float CIRCLE_OPEN_UNITS = 4.0F;
    public static final float CIRCLE_FADE_START = 8.0F;
    /**
     * With these values a SINGLE circle stays full until 8 units after firing and is gone 20 units
     * after firing.
     */
    public static final float CIRCLE_FADE_UNITS = 12.0F;
    /** The SINGLE beam's tail fades over these age units, starting this long after firing. */
    public static final float TAIL_FADE_START = 7.0F;
    /**
     * With these values a SINGLE beam stays full until 7 units after firing and is gone by 18.
     */
    public static final float TAIL_FADE_UNITS = 11.0F;
    /** The great beam fades out over its last age units. */
    public static final float LARGE_FADE_UNITS = 26.0F;

    public ZoltraakBeamRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(ZoltraakCinematicBeamEntity entity) {
        return ZoltraakRenderPass.PROXY_TEX;
    }

    @Override
    public void render(ZoltraakCinematicBeamEntity beam, float yaw, float pt, PoseStack poseStack, MultiBufferSource buffers, int light) {
        // When defer takes the call, nothing is drawn here.
        if (ZoltraakRenderPass.defer(this, beam, yaw, pt, poseStack, light)) return;
        float glow = ZoltraakRenderPass.getSpellBloomScale(beam);
        // Glow 0 switches the whole visual off, as in ZoltraakRenderPass.renderIrisScaled.
        if (glow <= 0.004F) return;
        float age = beam.age(pt);
        // A negative age means the timeline has not begun, so nothing is drawn yet.
        if (age < 0.0F) return;

        Minecraft mc = Minecraft.getInstance();
        boolean large = beam.mode() == ZoltraakMode.LARGE;
        boolean black = beam.black();
        float r = black ? 0.78F : 0.54F;
        float g = black ? 0.28F : 0.84F;
        float b = 1.0F;
        // The pose sits at the entity, which is the beam's visual origin, so every point below is
        // relative to that origin.
        Vec3 origin = beam.visualOrigin(pt);
        Vec3 dir = beam.visualDirection(pt);
        // A near-zero direction falls back to +Z, so the basis built below is always defined.
        dir = dir.lengthSqr() < 1.0E-6 ? new Vec3(0.0, 0.0, 1.0) : dir.normalize();
        Vec3 side = dir.cross(new Vec3(0.0, 1.0, 0.0));
        // When the beam points nearly straight up or down (the cross with world up is shorter than
        // 0.1), world X is used as the side axis.
        side = side.lengthSqr() < 0.01 ? new Vec3(1.0, 0.0, 0.0) : side.normalize();
        // up is normalised because the fallback side is only close to perpendicular to dir;
        // together they give the frame the circle is laid out in.
        Vec3 up = side.cross(dir).normalize();
        Vec3 cameraPos = mc.gameRenderer.getMainCamera().getPosition();
        Vec3 screenRight = new Vec3(new Vector3f(1.0F, 0.0F, 0.0F).rotate(mc.getEntityRenderDispatcher().cameraOrientation()));
        Vec3 screenUp = new Vec3(new Vector3f(0.0F, 1.0F, 0.0F).rotate(mc.getEntityRenderDispatcher().cameraOrientation()));
        // The beam quads turn toward the camera around the beam axis.
        Vec3 lensSide = dir.cross(cameraPos.subtract(origin));
        // When the camera lies on the beam's axis the cross vanishes, and the fixed side axis is
        // used instead.
        lensSide = lensSide.lengthSqr() < 1.0E-5 ? side : lensSide.normalize();
        Matrix4f pose = poseStack.last().pose();

        // Age measured from firing; it is negative before the beam fires.
        float fireAge = age - ZoltraakCinematicBeamEntity.FIRE_AGE;
        // For LARGE beams this stays 1 until LARGE_FADE_UNITS before LARGE_LIFETIME, then eases
        // down to 0 at LARGE_LIFETIME; halfway through those 26 units it is 0.5.
        float largeFade = 1.0F - ease((age - (ZoltraakCinematicBeamEntity.LARGE_LIFETIME - LARGE_FADE_UNITS)) / LARGE_FADE_UNITS);
        // The opening term times the closing term. At age 2 the opening is ease(0.5) = 0.5. A
        // SINGLE circle's closing term is 0.5 at fireAge 14, halfway through its 12 units.
        float circleAlpha = ease(age / CIRCLE_OPEN_UNITS)
                * (large ? largeFade : 1.0F - ease((fireAge - CIRCLE_FADE_START) / CIRCLE_FADE_UNITS));
        // The SINGLE tail is full until fireAge 7 and eases to 0 by fireAge 18; at fireAge 9.75 it
        // is 1 - ease(0.25), about 0.84.
        float beamAlpha = large ? largeFade : 1.0F - ease((fireAge - TAIL_FADE_START) / TAIL_FADE_UNITS);
        double beamLength = beam.beamFront(pt);

        float[] previous = ZoltraakRenderPass.beginBloomColorScale(glow);
        try {
            if (circleAlpha > 0.015F) {
                // The circle grows from 20% to full size over the first 11 age units; at age 5.5
                // it is 0.2 + 0.8 × 0.5 = 0.6 of full.
                double radius = (large ? LARGE_CIRCLE_RADIUS : CIRCLE_RADIUS * beam.scale()) * (0.2 + 0.8 * ease(age / 11.0F));
                // The corrupted circle turns the other way.
                double rotation = (black ? -age : age) * 0.045;
                // radiusX and radiusY are side and up rotated together by the same angle, so the
                // circle stays round and spins in the plane across the beam.
                Vec3 radiusX = side.scale(Math.cos(rotation)).add(up.scale(Math.sin(rotation))).scale(radius);
                Vec3 radiusY = up.scale(Math.cos(rotation)).subtract(side.scale(Math.sin(rotation))).scale(radius);
                // The circle centre is moved 0.03 along the beam from the origin.
                ZoltraakRenderPass.emitIrisMagicCircleWithAura(buffers, pose, dir.scale(0.03), radiusX, radiusY, r, g, b, circleAlpha, black, 2, true);
            }
            // The beam needs the fired flag and a non-negative fireAge. It is skipped at a length
            // of 0.08 or less, and stops once its alpha has faded to 0.01.
            if (beam.fired() && fireAge >= 0.0F && beamLength > 0.08 && beamAlpha > 0.01F) {
                // LARGE uses the fixed great width; the other modes scale BEAM_RADIUS by the
                // entity.
                double width = large ? LARGE_BEAM_RADIUS : BEAM_RADIUS * beam.scale();
                float headroom = ZoltraakRenderPass.irisFadeGuard(beamAlpha);
                VertexConsumer quads = buffers.getBuffer(ZoltraakRenderTypes.IRIS_EMISSIVE_QUAD);
                Vec3 end = dir.scale(beamLength);
                // A soft outer layer in the spell colour, then the white core.
                ZoltraakRenderPass.emitFeatheredBeamSegment(quads, pose, Vec3.ZERO, end, lensSide, 0.0, width * 0.72,
                        r * headroom, g * headroom, b * headroom, Mth.clamp(beamAlpha * 0.38F, 0.0F, 0.46F),
                        r * headroom, g * headroom, b * headroom, 0.0F);
                // The core spans 28% to 46% of the width, with a near-white first colour and the
                // spell colour second. It lies inside the outer layer's 0 to 72%.
                ZoltraakRenderPass.emitFeatheredBeamSegment(quads, pose, Vec3.ZERO, end, lensSide, width * 0.28, width * 0.46,
                        0.96F * headroom, 0.98F * headroom, headroom, Mth.clamp(beamAlpha * 0.78F, 0.0F, 0.86F),
                        r * headroom, g * headroom, b * headroom, Mth.clamp(beamAlpha * 0.42F, 0.0F, 0.50F));
                // Flushed here, so the beam is drawn under the bloom colour scale set above.
                ZoltraakRenderTypes.endIrisBatch(buffers, ZoltraakRenderTypes.IRIS_EMISSIVE_QUAD);
            }
        } finally {
            // Restored before the impact, so the impact is not scaled by glow.
            ZoltraakRenderPass.restoreShaderColor(previous);
        }

        // The impact gets both the beam's age and the age since impactAge, so it runs on its own
        // clock. It uses the LIGHT triangle type rather than the emissive quads.
        if (beam.impact()) {
            // The impact is laid out relative to the point passed as its camera, here the origin
            // the pose sits at; the beam's origin is that point.
            ZoltraakImpactFx.renderImpact(buffers, pose, buffers.getBuffer(ZoltraakRenderTypes.LIGHT), origin,
                    beam.end(), beam.normal(), side, Vec3.ZERO, screenRight, screenUp,
                    age, age - beam.impactAge(), beam.scale(), black, large);
        }
    }

    /** Smoothstep on an input clamped to [0, 1]. */
    private static float ease(float value) {
        // Smoothstep eases in and out: 0.25 gives 0.15625 and 0.5 gives 0.5. Inputs outside [0, 1]
        // hold at 0 or 1.
        float x = Mth.clamp(value, 0.0F, 1.0F);
        return x * x * (3.0F - 2.0F * x);
    }
}
