/*
 * Draws a timed impact burst at a world point, in camera-relative space, for ages from 0 up to
 * IMPACT_DURATION. renderImpact builds a unit frame from forward (the normal), a side vector and
 * localUp, and moves the hit point into camera space. It then draws its layers in a fixed order:
 * shard and ember ribbons, a core quad, an erupting sphere, two surface domes and camera-facing
 * glare quads. Each layer is ended through flush, which hands its batch to ZoltraakRenderPass with
 * the configured glow strength. The black flag swaps render types and palette, and flash scales
 * every size by 1.85.
 */
package com.raldetor.zoltraakcinematic.client.renderer;

import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicClientConfig;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Holds only static helpers, and the private constructor below keeps it from being instantiated.
 */
public final class ZoltraakImpactFx {
    /**
     * Length of the effect in the same units as age; renderImpact divides age by it to get
     * progress.
     */
    public static final float IMPACT_DURATION = 26.0F;

    private ZoltraakImpactFx() {
    }

    /**
     * Draws one frame of the effect at the given age. forward and right may be null or near zero,
     * but impactPos, cameraPos and damageOrigin are used without a check. cameraRight and cameraUp
     * span the screen-facing glare quads and also give the ribbon width direction.
     */
    public static void renderImpact(
            MultiBufferSource buffers,
            Matrix4f pose,
            VertexConsumer lines,
            Vec3 cameraPos,
            Vec3 impactPos,
            Vec3 forward,
            Vec3 right,
            Vec3 damageOrigin,
            Vec3 cameraRight,
            Vec3 cameraUp,
            float time,
            float age,
            float size,
            boolean black,
            boolean flash
    ) {
        // Out-of-range ages draw nothing but still end the LIGHT batch before returning.
        if (age < 0.0F || age >= IMPACT_DURATION) {
            flush(buffers, ZoltraakRenderTypes.LIGHT);
            return;
        }

        // For example, age 13 gives progress 0.5, and fade = 1 - smoothstep(0.5) = 0.5.
        float progress = Mth.clamp(age / IMPACT_DURATION, 0.0F, 1.0F);
        float fade = 1.0F - smoothstep(progress);
        double s = size * (flash ? 1.85D : 1.0D);

        // A missing normal, or one of length 0.01 or less, falls back to world +Y.
        Vec3 normal = forward != null && forward.lengthSqr() > 1.0E-4
                ? forward.normalize()
                : new Vec3(0.0D, 1.0D, 0.0D);

        // normal × +Y gets small when the normal is close to vertical (lengthSqr < 0.01 means an
        // angle under about 5.7°). The code then uses right, or else normal × +Z. For normal
        // (0,1,0) with no right, that gives (1,0,0).
        Vec3 side = normal.cross(new Vec3(0.0D, 1.0D, 0.0D));
        if (side.lengthSqr() < 0.01D) {
            side = right != null && right.lengthSqr() > 1.0E-4
                    ? right.normalize()
                    : normal.cross(new Vec3(0.0D, 0.0D, 1.0D));
        }

        // Last fallback, so side is never normalised from a zero vector.
        if (side.lengthSqr() < 1.0E-4) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            side = side.normalize();
        }

        // Perpendicular to both normal and side; together they span the plane the rings and domes
        // are built in.
        Vec3 localUp = normal.cross(side).normalize();
        // Camera-relative position, lifted 0.06 along the normal so the layers sit just off the
        // hit surface.
        Vec3 center = impactPos.subtract(cameraPos).add(normal.scale(0.06D));
        // Passed through a colour or UV slot to the shaded layers as 0 or 1.
        float blackMode = black ? 1.0F : 0.0F;

        // Kinetic fragments and trailing streamers.
        emitKineticShardsAndStreamers(lines, pose, center, side, localUp, normal, cameraRight, time, age, progress, fade, s, black);
        // Ends the LIGHT batch once the ribbons have been written.
        flush(buffers, ZoltraakRenderTypes.LIGHT);

        // Pierced star core on contact.
        VertexConsumer core = buffers.getBuffer(black ? ZoltraakRenderTypes.BLACK_IMPACT : ZoltraakRenderTypes.ZOL_IMPACT);
        // The core grows from 2.8·s at progress 0 to 10·s at progress 1. At progress 0.5, 0.5^0.52
        // ≈ 0.70 gives about 7.8·s.
        double coreSize = (2.8D + Math.pow(progress, 0.52D) * 7.2D) * s;
        // The colour slots carry progress, blackMode and 1.0 rather than a colour, with fade·0.94
        // as alpha.
        quad(core, pose, center, side.scale(coreSize), localUp.scale(coreSize), progress, blackMode, 1.0F, fade * 0.94F);
        flush(buffers, black ? ZoltraakRenderTypes.BLACK_IMPACT : ZoltraakRenderTypes.ZOL_IMPACT);

        // Erupting ball, fading out over the last 30% of the impact.
        float impactBallFade = 1.0F - smoothstep(Mth.clamp((progress - 0.70F) / 0.30F, 0.0F, 1.0F));
        // impactBallFade stays 1 until progress 0.70, is 0.5 at 0.85 and reaches 0 at 1.0. The
        // threshold skips the sphere once it is nearly invisible.
        if (impactBallFade > 0.006F) {
            // Radius runs from 2.9·s to 6.3·s over the impact.
            double ballRadius = (2.9D + Math.pow(progress, 0.44D) * 3.4D) * s;
            // Push the sphere along the normal, further as the impact progresses.
            double ballSurfaceOffset = ballRadius * (0.31D + 0.35D * progress);
            // The offset grows from 0.31 to 0.66 of the radius, so the sphere lifts off the
            // surface as it grows.
            Vec3 impactBallCenter = center.add(normal.scale(ballSurfaceOffset));
            // Flag whether the damage origin lies within reach of the sphere.
            double tightStructuralLimit = ballRadius + 0.45D;
            // The result is sent to the vertex data as 1 or 0 through the blue slot.
            boolean brokenObject = damageOrigin.distanceTo(impactBallCenter) <= tightStructuralLimit;
            // Falls from 1 at progress 0 to 0 at progress 0.3125 (1/3.2) and stays there.
            float cohesion = Mth.clamp(1.0F - progress * 3.2F, 0.0F, 1.0F);
            VertexConsumer ballConsumer = buffers.getBuffer(ZoltraakRenderTypes.ZOL_PYROCLAST);
            // Uses 18 latitude bands and 28 longitude steps. ballRadius and blackMode go into
            // every vertex's UV. progress, cohesion, the broken flag and the fade fill the colour
            // slots.
            emitWorldSphere(ballConsumer, pose, impactBallCenter, ballRadius, 18, 28, (float) ballRadius, blackMode, progress, cohesion, brokenObject ? 1.0F : 0.0F, impactBallFade);
            flush(buffers, ZoltraakRenderTypes.ZOL_PYROCLAST);
        }

        // Both domes below write into this one consumer, which is ended once after them.
        VertexConsumer halo = buffers.getBuffer(black ? ZoltraakRenderTypes.BLACK_BLAST_DOME : ZoltraakRenderTypes.ZOL_BLAST_DOME);

        // A very short shock directly above the contact point. Kept normal-oriented instead of
        // camera-facing so it hugs slopes/blocks instead of reading as a screen-facing disk.
        float preBlastFade = 1.0F - smoothstep(Mth.clamp(progress / 0.19F, 0.0F, 1.0F));
        // preBlastFade is 1 at progress 0 and 0 from progress 0.19 onward, which is age ≈ 4.94.
        // The third colour slot is 0.5 here and 0.0 for the shell below.
        if (preBlastFade > 0.01F) {
            emitSurfaceHemisphereDome(
                    halo,
                    pose,
                    center,
                    side,
                    localUp,
                    normal,
                    (1.7D + progress * 4.8D) * s,
                    18,
                    36,
                    progress,
                    blackMode,
                    0.5F,
                    preBlastFade * 0.95F
            );
        }

        // Supporting pressure-wave shell only. The solid destructive sphere is the pyroclast above,
        // so do not make this dome nearly as opaque.
        float shellFade = fade * (float) Math.exp(-progress * 1.85D) * 0.94F;
        // At progress 0.5: fade 0.5 × e^-0.925 ≈ 0.397 × 0.94 ≈ 0.186. The shell radius runs from
        // 2.4·s to 12.4·s.
        if (shellFade > 0.006F) {
            emitSurfaceHemisphereDome(
                    halo,
                    pose,
                    center,
                    side,
                    localUp,
                    normal,
                    (2.4D + Math.pow(progress, 0.48D) * 10.0D) * s,
                    22,
                    42,
                    progress,
                    blackMode,
                    0.0F,
                    shellFade
            );
        }
        // Ends the dome batch whether or not either dome was drawn.
        flush(buffers, black ? ZoltraakRenderTypes.BLACK_BLAST_DOME : ZoltraakRenderTypes.ZOL_BLAST_DOME);

        // Short camera-facing glare at the contact point, with optional lens-flare streaks.
        float coreHandoffGlare = (float) Math.exp(-age * 0.34D) * fade;
        // The glare decays with raw age as well as fade. Age 10 gives about 0.022 and is drawn,
        // while age 12 gives about 0.009 and is skipped.
        if (coreHandoffGlare > 0.015F) {
            VertexConsumer glow = buffers.getBuffer(black ? ZoltraakRenderTypes.BLACK_GLOW : ZoltraakRenderTypes.ZOL_GLOW);
            // Lifted 0.32·s along the normal, ahead of the core.
            Vec3 glowCenter = center.add(normal.scale(0.32D * s));
            // Read on each call, so a config change shows on the next frame.
            boolean lensFlaresEnabled = ZoltraakCinematicClientConfig.isLensFlaresEnabled();
            if (black) {
                // These sizes grow with age rather than progress; quad takes them as half extents.
                double outerHaloSize = (3.4D + age * 0.18D) * s;
                double innerHaloSize = (1.4D + age * 0.06D) * s;
                // Both halo quads are squares; outerHaloSize and innerHaloSize are their two sizes.
                quad(glow, pose, glowCenter, cameraRight.scale(outerHaloSize), cameraUp.scale(outerHaloSize), 0.24F, 0.05F, 0.42F, coreHandoffGlare * 0.72F);
                quad(glow, pose, glowCenter, cameraRight.scale(innerHaloSize), cameraUp.scale(innerHaloSize), 0.72F, 0.34F, 0.96F, coreHandoffGlare * 0.85F);
                // One wide, thin horizontal streak and one thin, tall vertical streak, both sized
                // as half extents.
                if (lensFlaresEnabled) {
                    quad(glow, pose, glowCenter, cameraRight.scale((5.6D + age * 0.24D) * s), cameraUp.scale(0.16D * s), 0.55F, 0.14F, 0.88F, coreHandoffGlare * 0.85F);
                    quad(glow, pose, glowCenter, cameraRight.scale(0.10D * s), cameraUp.scale(3.2D * s), 0.65F, 0.24F, 0.95F, coreHandoffGlare * 0.75F);
                }
            } else {
                // Matches the black branch but slightly larger, with a pure white inner quad at
                // full glare alpha.
                double outerHaloSize = (3.6D + age * 0.20D) * s;
                double innerHaloSize = (1.5D + age * 0.07D) * s;
                quad(glow, pose, glowCenter, cameraRight.scale(outerHaloSize), cameraUp.scale(outerHaloSize), 0.32F, 0.72F, 1.00F, coreHandoffGlare * 0.78F);
                quad(glow, pose, glowCenter, cameraRight.scale(innerHaloSize), cameraUp.scale(innerHaloSize), 1.0F, 1.0F, 1.0F, coreHandoffGlare);
                if (lensFlaresEnabled) {
                    quad(glow, pose, glowCenter, cameraRight.scale((6.0D + age * 0.26D) * s), cameraUp.scale(0.16D * s), 0.78F, 0.96F, 1.0F, coreHandoffGlare);
                    quad(glow, pose, glowCenter, cameraRight.scale(0.10D * s), cameraUp.scale(3.4D * s), 1.0F, 1.0F, 1.0F, coreHandoffGlare);
                }
            }
            flush(buffers, black ? ZoltraakRenderTypes.BLACK_GLOW : ZoltraakRenderTypes.ZOL_GLOW);
        }
    }

    /**
     * Writes two sets of ribbons into the untextured lines consumer: 64 short shards flying out
     * from the centre, then, during roughly the first 12 age units, 10 curved five-segment embers.
     */
    private static void emitKineticShardsAndStreamers(
            VertexConsumer lines,
            Matrix4f pose,
            Vec3 center,
            Vec3 side,
            Vec3 localUp,
            Vec3 normal,
            Vec3 cameraRight,
            float time,
            float age,
            float progress,
            float fade,
            double size,
            boolean black
    ) {
        // Forward-biased shards: they expand fast, then globally decelerate.
        double velocity = (1.0D - Math.exp(-0.13D * age)) / 0.13D;
        // velocity is the integral of e^(-0.13t), so it approaches 1/0.13 ≈ 7.69; at age 10 it is
        // about 5.6. The tail follows the same curve 1.15 age units later, and sits at the centre
        // until then.
        double lagAge = Math.max(0.0D, age - 1.15D);
        double lagVelocity = (1.0D - Math.exp(-0.13D * lagAge)) / 0.13D;

        // Each shard's angle, elevation, reach and width come only from its index i, so the
        // pattern is the same every frame.
        for (int i = 0; i < 64; i++) {
            double ringAngle = i * 2.3999632D + (i % 3) * 0.18D;
            // (i·37) % 100 cycles through 0..99, giving elevations from 0.12 to about 0.99 rad.
            // For i = 1 it is about 0.446.
            double elevation = 0.12D + ((i * 37) % 100) / 100.0D * 0.88D;
            // Reach ranges from 0.48·s to 1.065·s depending on i % 10.
            double reach = (0.48D + ((i * 19) % 10) * 0.065D) * size;
            // cos(elevation) goes into the surface ring and sin(elevation) + 0.18 along the
            // normal, so every shard leans away from the surface.
            Vec3 dir = ring(side, localUp, ringAngle, Math.cos(elevation)).add(normal.scale(Math.sin(elevation) + 0.18D)).normalize();
            // The drop term is along world Y, not the normal, so shards sag downward whatever the
            // surface orientation.
            Vec3 head = center
                    .add(dir.scale(reach * velocity))
                    .add(0.0D, -0.015D * age * age, 0.0D);
            Vec3 tail = center
                    .add(dir.scale(reach * lagVelocity))
                    .add(0.0D, -0.015D * lagAge * lagAge, 0.0D);
            Vec3 segment = head.subtract(tail);
            // Early on, head and tail nearly coincide, so the tail is pushed back to at least
            // minLength, which shrinks from 0.73·s to 0.28·s. The 1e-8 guard leaves zero-length
            // segments as they are rather than normalising a zero vector.
            double minLength = (0.28D + 0.45D * (1.0D - progress)) * size;
            if (segment.lengthSqr() < minLength * minLength && segment.lengthSqr() > 1.0E-8D) {
                tail = head.subtract(segment.normalize().scale(minLength));
            }
            float alpha = fade * (0.65F + 0.35F * (1.0F - progress));
            // Half-width of 0.018·s, 0.026·s or 0.034·s by i % 3.
            float width = (0.018F + (i % 3) * 0.008F) * (float) size;
            if (black) {
                ribbon(lines, pose, tail, head, cameraRight, width, alpha * 0.88F, 0.46F, 0.12F, 0.78F);
                // A narrower, brighter overlay covering the front 55% of the shard, from 45% along
                // to the head.
                ribbon(lines, pose, tail.lerp(head, 0.45D), head, cameraRight, width * 0.48F, alpha, 0.92F, 0.68F, 1.0F);
            } else {
                ribbon(lines, pose, tail, head, cameraRight, width, alpha * 0.88F, 0.18F, 0.78F, 1.0F);
                ribbon(lines, pose, tail.lerp(head, 0.45D), head, cameraRight, width * 0.48F, alpha, 0.96F, 0.99F, 1.0F);
            }
        }

        // Fewer but long secondary embers that bow outward like escaping energy.
        float embersFade = 1.0F - smoothstep(Mth.clamp(age / 12.0F, 0.0F, 1.0F));
        // Written as a negated test, so a NaN fade also returns.
        if (!(embersFade > 0.01F)) {
            return;
        }
        // Base angles are evenly spaced at 2π/10 with a fixed sinusoidal jitter per index.
        for (int i = 0; i < 10; i++) {
            double baseAngle = i * 0.6283185307179586D + Math.sin(i * 2.1D) * 0.25D;
            // Spread grows linearly with age, so embers lengthen as they fade.
            double spread = (1.6D + age * 0.56D + (i % 3) * 0.5D) * size;
            // Each ember starts just above the centre, and each step links the previous point to
            // the new one.
            Vec3 previous = center.add(normal.scale(0.12D * size));
            for (int p = 1; p <= 5; p++) {
                double f = p / 5.0D;
                // The only place time is used, making the embers wriggle independently of age.
                double angle = baseAngle + Math.sin(f * 4.5D - time * 0.25D + i) * 0.28D;
                double r = spread * f;
                double lift = Math.pow(f, 0.85D) * spread * (0.42D + (i % 4) * 0.14D);
                Vec3 point = center
                        .add(ring(side, localUp, angle, r))
                        .add(normal.scale(lift));
                // sin(f·π) fades the ember in and out along its length, for example 0.588 at f =
                // 0.2, and makes it invisible at its tip f = 1.
                float alpha = embersFade * (float) Math.sin(f * Math.PI) * 0.88F;
                // Half-width tapers from about 0.057·s at f = 0.2 to 0.023·s at the tip.
                float width = (float) ((0.065D - 0.042D * f) * size);
                if (black) {
                    ribbon(lines, pose, previous, point, cameraRight, width, alpha * 0.75F, 0.42F, 0.10F, 0.72F);
                    ribbon(lines, pose, previous, point, cameraRight, width * 0.42F, alpha, 0.88F, 0.56F, 1.0F);
                } else {
                    ribbon(lines, pose, previous, point, cameraRight, width, alpha * 0.75F, 0.22F, 0.80F, 1.0F);
                    ribbon(lines, pose, previous, point, cameraRight, width * 0.42F, alpha, 0.94F, 0.99F, 1.0F);
                }
                previous = point;
            }
        }
    }

    /**
     * Tessellates a full sphere in world axes, with latitude from -π/2 to π/2 around world Y.
     * primary and secondary become every vertex's UV, and the four floats after them are clamped
     * into the colour. Skipping the pole triangles gives 2·lat·lon - 2·lon triangles, which is 952
     * for 18 by 28.
     */
    private static void emitWorldSphere(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 center,
            double radius,
            int lat,
            int lon,
            float primary,
            float secondary,
            float red,
            float green,
            float blue,
            float alpha
    ) {
        for (int i = 0; i < lat; i++) {
            double v0 = (-Math.PI * 0.5D + (double) i / lat * Math.PI);
            double v1 = (-Math.PI * 0.5D + (double) (i + 1) / lat * Math.PI);
            double c0 = Math.cos(v0), s0 = Math.sin(v0);
            double c1 = Math.cos(v1), s1 = Math.sin(v1);
            for (int j = 0; j < lon; j++) {
                double u0 = (double) j / lon * Math.PI * 2.0D;
                double u1 = (double) (j + 1) / lon * Math.PI * 2.0D;
                float cu0 = (float) Math.cos(u0), su0 = (float) Math.sin(u0);
                float cu1 = (float) Math.cos(u1), su1 = (float) Math.sin(u1);
                // a and b lie on the lower latitude v0 and c and d on the upper latitude v1; each
                // unit vector is used both as the offset and as the normal.
                float ax = (float) (c0 * cu0), ay = (float) s0, az = (float) (-c0 * su0);
                float bx = (float) (c0 * cu1), by = (float) s0, bz = (float) (-c0 * su1);
                float cx = (float) (c1 * cu1), cy = (float) s1, cz = (float) (-c1 * su1);
                float dx = (float) (c1 * cu0), dy = (float) s1, dz = (float) (-c1 * su0);
                // a and b meet at the bottom pole, c and d at the top one, so each pole band keeps
                // only its triangle with area.
                if (i > 0) {
                    sphereVertex(consumer, pose, center, radius, ax, ay, az, primary, secondary, red, green, blue, alpha);
                    sphereVertex(consumer, pose, center, radius, bx, by, bz, primary, secondary, red, green, blue, alpha);
                    sphereVertex(consumer, pose, center, radius, cx, cy, cz, primary, secondary, red, green, blue, alpha);
                }
                if (i < lat - 1) {
                    sphereVertex(consumer, pose, center, radius, ax, ay, az, primary, secondary, red, green, blue, alpha);
                    sphereVertex(consumer, pose, center, radius, cx, cy, cz, primary, secondary, red, green, blue, alpha);
                    sphereVertex(consumer, pose, center, radius, dx, dy, dz, primary, secondary, red, green, blue, alpha);
                }
            }
        }
    }

    /**
     * Builds a hemisphere over the disk spanned by side and localUp,
     * bulging out along the normal so it lies on the surface.
     */
    public static void emitSurfaceHemisphereDome(VertexConsumer consumer,
                                                 Matrix4f pose,
                                                 Vec3 center,
                                                 Vec3 side,
                                                 Vec3 localUp,
                                                 Vec3 normal,
                                                 double radius,
                                                 int rings,
                                                 int segments,
                                                 float red,
                                                 float green,
                                                 float blue,
                                                 float alpha) {
        // Ring 0 lies on the surface disk (angle 0) and the last ring reaches the apex along the
        // normal (angle π/2). That gives 2·rings·segments - segments triangles, for example 1806
        // for the 22 by 42 shell.
        for (int i = 0; i < rings; i++) {
            float u0 = (float) i / rings;
            float u1 = (float) (i + 1) / rings;
            double angle0 = u0 * Math.PI * 0.5D;
            double angle1 = u1 * Math.PI * 0.5D;
            double c0 = Math.cos(angle0);
            double s0 = Math.sin(angle0);
            double c1 = Math.cos(angle1);
            double s1 = Math.sin(angle1);

            for (int j = 0; j < segments; j++) {
                // v runs around the dome and u up it; both go into the UV so a texture can map
                // across the surface.
                float v0 = (float) j / segments;
                float v1 = (float) (j + 1) / segments;
                double ringAngle0 = v0 * Math.PI * 2.0D;
                double ringAngle1 = v1 * Math.PI * 2.0D;
                double cosA0 = Math.cos(ringAngle0);
                double sinA0 = Math.sin(ringAngle0);
                double cosA1 = Math.cos(ringAngle1);
                double sinA1 = Math.sin(ringAngle1);

                // Round only when side, localUp and normal are unit length and mutually
                // perpendicular, as renderImpact builds them.
                Vec3 a = side.scale(c0 * cosA0).add(localUp.scale(c0 * sinA0)).add(normal.scale(s0));
                Vec3 b = side.scale(c0 * cosA1).add(localUp.scale(c0 * sinA1)).add(normal.scale(s0));
                Vec3 c = side.scale(c1 * cosA1).add(localUp.scale(c1 * sinA1)).add(normal.scale(s1));
                Vec3 d = side.scale(c1 * cosA0).add(localUp.scale(c1 * sinA0)).add(normal.scale(s1));

                sphereVertex(consumer, pose, center, radius, (float) a.x, (float) a.y, (float) a.z, v0, u0, red, green, blue, alpha);
                sphereVertex(consumer, pose, center, radius, (float) b.x, (float) b.y, (float) b.z, v1, u0, red, green, blue, alpha);
                sphereVertex(consumer, pose, center, radius, (float) c.x, (float) c.y, (float) c.z, v1, u1, red, green, blue, alpha);

                // c and d meet at the apex on the last ring, so this triangle would have no area.
                if (i < rings - 1) {
                    sphereVertex(consumer, pose, center, radius, (float) a.x, (float) a.y, (float) a.z, v0, u0, red, green, blue, alpha);
                    sphereVertex(consumer, pose, center, radius, (float) c.x, (float) c.y, (float) c.z, v1, u1, red, green, blue, alpha);
                    sphereVertex(consumer, pose, center, radius, (float) d.x, (float) d.y, (float) d.z, v0, u1, red, green, blue, alpha);
                }
            }
        }
    }

    /**
     * Places a vertex at center + n·radius, uses n as the normal, and clamps each colour slot to
     * 0..1. The normal is unit only when n is.
     */
    private static void sphereVertex(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 center,
            double radius,
            float nx,
            float ny,
            float nz,
            float primary,
            float secondary,
            float red,
            float green,
            float blue,
            float alpha
    ) {
        consumer.addVertex(
                pose,
                (float) (center.x + nx * radius),
                (float) (center.y + ny * radius),
                (float) (center.z + nz * radius))
                .setUv(primary, secondary)
                .setColor(Mth.clamp(red, 0.0F, 1.0F), Mth.clamp(green, 0.0F, 1.0F), Mth.clamp(blue, 0.0F, 1.0F), Mth.clamp(alpha, 0.0F, 1.0F))
                .setNormal(nx, ny, nz);
    }

    /**
     * Builds a strip from two triangles, offsetting both ends by ±halfWidth along axis, so its
     * full width is 2·halfWidth.
     */
    private static void ribbon(
            VertexConsumer lines,
            Matrix4f pose,
            Vec3 start,
            Vec3 end,
            Vec3 axis,
            float halfWidth,
            float alpha,
            float red,
            float green,
            float blue
    ) {
        Vec3 offset = axis.scale(halfWidth);
        tri(lines, pose, start.subtract(offset), start.add(offset), end.add(offset), red, green, blue, alpha);
        tri(lines, pose, start.subtract(offset), end.add(offset), end.subtract(offset), red, green, blue, alpha);
    }

    /**
     * Writes position and clamped colour only, with no UV or normal.
     */
    private static void tri(VertexConsumer lines, Matrix4f pose, Vec3 a, Vec3 b, Vec3 c,
                            float red, float green, float blue, float alpha) {
        float r = Mth.clamp(red, 0.0F, 1.0F);
        float g = Mth.clamp(green, 0.0F, 1.0F);
        float bl = Mth.clamp(blue, 0.0F, 1.0F);
        float al = Mth.clamp(alpha, 0.0F, 1.0F);
        lines.addVertex(pose, (float) a.x, (float) a.y, (float) a.z).setColor(r, g, bl, al);
        lines.addVertex(pose, (float) b.x, (float) b.y, (float) b.z).setColor(r, g, bl, al);
        lines.addVertex(pose, (float) c.x, (float) c.y, (float) c.z).setColor(r, g, bl, al);
    }

    /**
     * The corners are center ± side ± up, so side and up are half extents; a core of size 2.8·s
     * spans 5.6·s. UVs run from (0,1) at the first corner round to (0,0).
     */
    private static void quad(VertexConsumer consumer, Matrix4f pose, Vec3 center, Vec3 side, Vec3 up,
                             float red, float green, float blue, float alpha) {
        tex(consumer, pose, center.subtract(side).subtract(up), 0.0F, 1.0F, red, green, blue, alpha);
        tex(consumer, pose, center.add(side).subtract(up), 1.0F, 1.0F, red, green, blue, alpha);
        tex(consumer, pose, center.add(side).add(up), 1.0F, 0.0F, red, green, blue, alpha);
        tex(consumer, pose, center.subtract(side).add(up), 0.0F, 0.0F, red, green, blue, alpha);
    }

    private static void tex(VertexConsumer consumer, Matrix4f pose, Vec3 pos, float u, float v,
                            float red, float green, float blue, float alpha) {
        consumer.addVertex(pose, (float) pos.x, (float) pos.y, (float) pos.z)
                .setUv(u, v)
                .setColor(Mth.clamp(red, 0.0F, 1.0F), Mth.clamp(green, 0.0F, 1.0F), Mth.clamp(blue, 0.0F, 1.0F), Mth.clamp(alpha, 0.0F, 1.0F));
    }

    /**
     * Returns the point at angle on a circle of radius length in the plane of right and up,
     * relative to the origin.
     */
    private static Vec3 ring(Vec3 right, Vec3 up, double angle, double length) {
        return right.scale(Math.cos(angle) * length).add(up.scale(Math.sin(angle) * length));
    }

    /**
     * Computes 3t² - 2t³ on a clamped t; for example 0.25 maps to 0.15625.
     */
    private static float smoothstep(float value) {
        float t = Mth.clamp(value, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    /**
     * Ends the given batch through the bloom pass, reading the glow strength from config on each
     * call.
     */
    private static void flush(MultiBufferSource buffers, RenderType renderType) {
        ZoltraakRenderPass.endBatchWithBloom(buffers, renderType, ZoltraakCinematicClientConfig.getZoltraakGlow());
    }
}
