/*
 * Draws a client-side explosion spell as two overlapping phases: first a strike, with a stacked
 * sky vortex, a beam head flying from the caster to a sky anchor and a main beam dropping onto the
 * target; then a blast, with a deformed dome, a mushroom lobe, shock rings, dust clouds, debris,
 * sparks and embers, all built from procedural quads and triangles. Entities enter a shared static
 * registry either through the entity renderer's render call or through a scan of the level, and
 * the level-stage handler draws each one relative to the camera. When ShaderCompatibility requests
 * the full-detail pass, the handler only snapshots each entity's pose, model-view and projection
 * into the deferred map, and renderIrisPhase1 and renderDeferred replay those snapshots, so the
 * capture has to run earlier in the frame. Every shape takes its timing from the entity's age and
 * its variation from hashFloat on the entity seed, so the same seed, age and config give the same
 * geometry.
 */
package com.raldetor.zoltraakcinematic.client.renderer;

import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicClientConfig;
import com.raldetor.zoltraakcinematic.entity.ExplosionMagicEntity;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;

/**
 * Holds only static state: the registry and the deferred map are shared by every instance and by
 * the static event handlers, so all instances see the same set of explosions.
 */
public class ExplosionMagicRenderer extends EntityRenderer<ExplosionMagicEntity> {
    /**
     * Length in ticks of the blast phase, counted from the entity's DETONATE_TICK. renderInternal
     * stops drawing once age passes DETONATE_TICK plus this value, and most blast windows are
     * written as offsets from it, e.g. BLAST_DURATION - 56 = 136.
     */
    public static final float BLAST_DURATION = 192.0F;
    /** Base lift of the sky vortex ring stack; scaled by the sky height config. */
    public static final double SKY_RING_BASE_LIFT = 22.0;
    /**
     * Per-ring height multipliers for the eight sky rings. They rise monotonically, so index 7 is
     * the top ring, and getSkyApexHeight reads the last entry. The array must keep the same length
     * as SKY_RING_SCALE_FACTORS, because callers index both arrays with one loop bound.
     */
    public static final double[] SKY_RING_HEIGHT_FACTORS = {0.22, 0.42, 0.64, 0.88, 1.14, 1.42, 1.72, 2.15};
    /**
     * Per-ring radius multipliers, which are not monotonic: ring 7 is the widest at 1.18 and ring
     * 1 the narrowest at 0.20, which pinches the column and then flares it at the top.
     */
    public static final double[] SKY_RING_SCALE_FACTORS = {0.26, 0.20, 0.46, 0.72, 0.48, 0.38, 0.30, 1.18};

    /**
     * Height of ring index above the target: a fixed lift plus a radius-scaled share, all
     * multiplied by the sky height config. Example with radius 20, index 0 and config 1: (22 + 20
     * * 0.22) * 1 = 26.4 blocks. An index outside 0..7 throws an ArrayIndexOutOfBoundsException.
     */
    public static double getSkyRingY(double explosionRadius, int index) {
        return (SKY_RING_BASE_LIFT + explosionRadius * SKY_RING_HEIGHT_FACTORS[index])
                * ZoltraakCinematicClientConfig.getExplosionSkyHeight();
    }

    /**
     * Radius of ring index: radius 20, index 7 and a ring scale of 1 give 20 * 1.18 = 23.6 blocks.
     */
    public static double getSkyRingRadius(double explosionRadius, int index) {
        return explosionRadius * SKY_RING_SCALE_FACTORS[index] * ZoltraakCinematicClientConfig.getExplosionSkyRingScale();
    }

    /**
     * Height of the topmost ring, which the strike uses as its sky anchor. Radius 20 and a height
     * config of 1 give 22 + 20 * 2.15 = 65 blocks.
     */
    public static double getSkyApexHeight(double explosionRadius) {
        return getSkyRingY(explosionRadius, SKY_RING_HEIGHT_FACTORS.length - 1);
    }

    /**
     * Concurrent set of the explosions the renderer has seen, written by render and by the level
     * scan and pruned in getActiveClientEntities. Entities are held by reference, so removed or
     * expired ones leave the set only through that prune step or an explicit unregister.
     */
    private static final Set<ExplosionMagicEntity> ACTIVE_ENTITIES = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Snapshots captured in the full-detail pass, keyed by entity id so that each entity has at
     * most one entry. The linked map replays them in insertion order, which is the order of the
     * active list.
     */
    private static final Map<Integer, DeferredExplosion> DEFERRED = new LinkedHashMap<>();
    /**
     * Golden ratio, used as the long coordinate of the icosahedron vertices in ICO_V.
     */
    private static final float PHI = 1.6180339F;

    public ExplosionMagicRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Null-safe add. Adding an entity that is already present changes nothing, because the
     * collection is a set.
     */
    public static void registerClientInstance(ExplosionMagicEntity entity) {
        if (entity != null) {
            ACTIVE_ENTITIES.add(entity);
        }
    }

    /**
     * Null-safe removal. An entity that stays registered is still dropped by the prune in
     * getActiveClientEntities once it is removed or expired.
     */
    public static void unregisterClientInstance(ExplosionMagicEntity entity) {
        if (entity != null) {
            ACTIVE_ENTITIES.remove(entity);
        }
    }
    /**
     * Drops every registered entity and every deferred snapshot in one call.
     */
    public static void resetState() { ACTIVE_ENTITIES.clear(); clearDeferred(); }

    /**
     * True while a full-detail capture is waiting to be replayed. The level-stage handler clears
     * the capture whenever there is no level or no active explosion.
     */
    public static boolean hasDeferredDraw() {
        return !DEFERRED.isEmpty();
    }

    public static void clearDeferred() {
        DEFERRED.clear();
    }

    /**
     * Builds this frame's draw list. It first prunes from the registry any entity that is null,
     * removed, in another level, or more than 4 ticks past its lifetime at this partial tick; it
     * then copies the survivors and scans the level's render list for explosions that are not
     * registered yet. The scan accepts only entities still inside their lifetime, without the
     * 4-tick grace, so a pruned entity is not pulled back in. Example: with lifetime 100,
     * tickCount 103 and pt 0.5, the entity stays registered because 103.5 <= 104.
     */
    static List<ExplosionMagicEntity> getActiveClientEntities(Minecraft mc, float pt) {
        List<ExplosionMagicEntity> active = new ArrayList<>();
        ACTIVE_ENTITIES.removeIf(e -> e == null || e.isRemoved() || e.level() != mc.level
                || e.tickCount + pt > e.getLifetimeTicks() + 4.0F);
        active.addAll(ACTIVE_ENTITIES);
        if (mc.level != null) {
            for (Entity e : mc.level.entitiesForRendering()) {
                if (e instanceof ExplosionMagicEntity explosion && !explosion.isRemoved()
                        && explosion.tickCount + pt <= explosion.getLifetimeTicks()
                        && !active.contains(explosion)) {
                    ACTIVE_ENTITIES.add(explosion);
                    active.add(explosion);
                }
            }
        }
        return active;
    }

    /**
     * Always returns true, so the dispatcher keeps calling render, and so keeps registering the
     * entity, whatever the frustum holds. The sky rings sit tens of blocks above the target.
     */
    @Override public boolean shouldRender(ExplosionMagicEntity e, Frustum f, double x, double y, double z) { return true; }
    /**
     * Returns the proxy texture from ZoltraakRenderPass; render itself emits no vertices.
     */
    @Override public ResourceLocation getTextureLocation(ExplosionMagicEntity e) { return ZoltraakRenderPass.PROXY_TEX; }

    /**
     * Only registers the entity. The drawing happens in onRenderLevelStage after translucent
     * blocks, not inside the entity pass.
     */
    @Override
    public void render(ExplosionMagicEntity entity, float yaw, float pt, PoseStack poseStack, MultiBufferSource buffer, int light) {
        registerClientInstance(entity);
    }

    /**
     * Level-stage entry point. It runs only at AFTER_TRANSLUCENT_BLOCKS and never during a shadow
     * pass, and it clears deferred work when there is no level or no active explosion. Otherwise
     * it either snapshots each explosion for later replay (full-detail pass) or draws each one at
     * once with the event's pose stack.
     */
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        if (ShaderCompatibility.isShadowPass()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) { clearDeferred(); return; }
        // Partial tick for this frame. The same value flows into the active list, the entity
        // positions and every age computation downstream.
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        List<ExplosionMagicEntity> active = getActiveClientEntities(mc, pt);
        // With nothing active, stale snapshots are cleared so that the replay stages draw nothing.
        if (active.isEmpty()) { clearDeferred(); return; }
        Camera camera = event.getCamera();
        // Falls back to the main camera when the event carries none. Each entity is translated by
        // its offset from this position, so its vertices stay camera-relative.
        Vec3 cam = camera != null ? camera.getPosition() : mc.gameRenderer.getMainCamera().getPosition();
        if (ShaderCompatibility.useFullDetailPass()) {
            // Snapshots from the previous capture are discarded, so only explosions active now are
            // replayed.
            DEFERRED.clear();
            // Copies of the current global matrices, taken because RenderSystem changes them
            // later; the replay methods restore these exact values before drawing.
            Matrix4f mv = new Matrix4f(RenderSystem.getModelViewMatrix());
            Matrix4f proj = new Matrix4f(RenderSystem.getProjectionMatrix());
            for (ExplosionMagicEntity entity : active) {
                Vec3 pos = entity.getPosition(pt);
                // A fresh stack seeded from the event's top pose and normal and then translated to
                // the entity, so the snapshot does not change when the event's stack is pushed or
                // popped afterwards.
                PoseStack local = new PoseStack();
                local.last().pose().set(event.getPoseStack().last().pose());
                local.last().normal().set(event.getPoseStack().last().normal());
                local.translate(pos.x - cam.x, pos.y - cam.y, pos.z - cam.z);
                // put replaces any earlier entry for the same id. All three matrices are captured
                // here, before any replay runs.
                DEFERRED.put(entity.getId(), new DeferredExplosion(entity, pt, local, mv, proj));
            }
            return;
        }
        // Non-deferred path: draws straight into the shared buffer source, pushing and popping
        // around each entity so that one entity's translation never leaks into the next.
        MultiBufferSource.BufferSource bs = mc.renderBuffers().bufferSource();
        PoseStack poseStack = event.getPoseStack();
        for (ExplosionMagicEntity entity : active) {
            Vec3 pos = entity.getPosition(pt);
            poseStack.pushPose();
            poseStack.translate(pos.x - cam.x, pos.y - cam.y, pos.z - cam.z);
            // Passes false to take the full path, not the Iris proxy path.
            renderInternal(entity, pt, poseStack.last().pose(), bs, false);
            poseStack.popPose();
        }
    }

    /**
     * First replay stage for the deferred snapshots. It draws only the emissive proxy geometry,
     * scaled by the glow config through renderIrisScaled, and it is skipped entirely when glow is
     * at or below 0.004, the same cutoff renderInternal uses for its glow layers.
     */
    public static void renderIrisPhase1(MultiBufferSource.BufferSource bufferSource, Matrix4fStack modelViewStack) {
        if (DEFERRED.isEmpty()) return;
        float glow = ZoltraakCinematicClientConfig.getExplosionGlow();
        if (glow <= 0.004F) return;
        for (DeferredExplosion deferred : DEFERRED.values()) {
            if (deferred.entity.isRemoved()) continue;
            // Restores the captured model-view onto the caller's stack and uploads it, then sets
            // the captured projection, so the geometry lands where it would have at capture time.
            modelViewStack.set(deferred.modelView); RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(deferred.projection, VertexSorting.DISTANCE_TO_ORIGIN);
            ZoltraakRenderPass.renderIrisScaled(bufferSource, glow, () -> {
                renderInternal(deferred.entity, deferred.partial, deferred.pose.last().pose(), bufferSource, true);
                // Closes the emissive batch inside the callback, so each entity's proxy is flushed
                // before the next entity's matrices are set.
                ZoltraakRenderTypes.endIrisBatch(bufferSource, ZoltraakRenderTypes.IRIS_EMISSIVE_QUAD);
            });
        }
    }

    /**
     * Second replay stage. It draws the full effect for each snapshot with irisProxy set to false,
     * restoring the captured matrices first just as renderIrisPhase1 does, and skips entities
     * removed since the capture.
     */
    public static void renderDeferred(MultiBufferSource.BufferSource bufferSource, Matrix4fStack modelViewStack) {
        if (DEFERRED.isEmpty()) return;
        for (DeferredExplosion deferred : DEFERRED.values()) {
            if (deferred.entity.isRemoved()) continue;
            modelViewStack.set(deferred.modelView); RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(deferred.projection, VertexSorting.DISTANCE_TO_ORIGIN);
            renderInternal(deferred.entity, deferred.partial, deferred.pose.last().pose(), bufferSource, false);
        }
    }

    /**
     * Core per-entity draw. It converts ticks to effect age using the entity's time scale and
     * derives every vector relative to the entity. It then either emits only the Iris proxy, or
     * runs the strike phase (age below 50) and the blast phase (bt from -0.5 to 192). The two
     * phases overlap in time, and each shape fades through its own window inside them.
     */
    private static void renderInternal(ExplosionMagicEntity entity, float pt, Matrix4f pose, MultiBufferSource source, boolean irisProxy) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        float timeScale = entity.getTimeScale();
        // Age in effect ticks. A time scale of 2 runs the effect at half speed: tickCount 40 at pt
        // 0 gives age 20.
        float age = (entity.tickCount + pt) / timeScale;
        // Draws nothing before spawn or after the blast phase has fully ended.
        if (age < 0.0F || age > BLAST_DURATION + ExplosionMagicEntity.DETONATE_TICK) return;

        float glow = ZoltraakCinematicClientConfig.getExplosionGlow();
        Vec3 center = entity.getPosition(pt);
        Vec3 target = entity.getTargetPos();
        Vec3 origin = entity.getStartPos();
        // On the first tick only, a target more than 4 blocks (16 squared) from the entity is
        // replaced by the entity's own position.
        if (entity.tickCount == 0 && target.distanceToSqr(center) > 16.0D)
            target = center;
        // A start point more than 256 blocks (65536 squared) from the target is moved onto the
        // target, so the launch path then runs straight up from the target to the sky anchor.
        if (origin.distanceToSqr(target) > 65536.0D)
            origin = target;
        // Every position from here on is an offset from the entity, because the pose matrix has
        // already been translated to the entity's position.
        Vec3 toTarget = target.subtract(center);
        Vec3 toOrigin = origin.subtract(center);
        Vec3 toCamera = mc.gameRenderer.getMainCamera().getPosition().subtract(center);
        // Camera right and up axes, made by rotating the unit axes with the dispatcher's camera
        // orientation. Billboards are spanned by these two axes so that they face the viewer.
        Vec3 right = new Vec3(new Vector3f(1.0F, 0.0F, 0.0F).rotate(mc.getEntityRenderDispatcher().cameraOrientation()));
        Vec3 up = new Vec3(new Vector3f(0.0F, 1.0F, 0.0F).rotate(mc.getEntityRenderDispatcher().cameraOrientation()));
        double radius = entity.getRadius();
        int seed = entity.getSeed();
        // Seed remainder mapped into 0..0.999 for per-entity variation: seed -12345 gives |-345| /
        // 1000 = 0.345.
        float seedCharge = Math.abs(seed % 1000) / 1000.0F;
        // Blast time: negative during the strike and zero at detonation.
        float bt = age - ExplosionMagicEntity.DETONATE_TICK;

        if (irisProxy) {
            emitIrisEmissiveProxy(source, pose, toTarget, toOrigin, toCamera, right, up, radius, age, bt);
            return;
        }

        // In the full-detail pass with world glow on, beam glow is cut to 86% and auxiliary layers
        // to 68%; otherwise both use their full values.
        boolean emittersOnly = ShaderCompatibility.useFullDetailPass()
                && ZoltraakCinematicClientConfig.isWorldGlowActive(true);
        float beamGlow = emittersOnly ? glow * 0.86F : glow;
        float auxGlow = emittersOnly ? 0.68F : 1.0F;

        if (age < 50.0F) {
            // Spin time comes from the player's tick count when a player exists, otherwise from
            // the entity's, plus the partial tick.
            emitStrikeAndPersistentLaser(source, pose, toTarget, toOrigin, toCamera, right, up, radius,
                    age, (mc.player != null ? mc.player.tickCount : entity.tickCount) + pt, seed, seedCharge, beamGlow);
        }

        // The -0.5 lower bound starts the blast half a tick before detonation, and bAge clamps
        // that lead-in to 0 so that every blast curve starts from its zero state.
        if (bt >= -0.5F && bt < BLAST_DURATION) {
            float bAge = Math.max(0.0F, bt);
            // bProg spans the whole blast, rise reaches 1 after 16 ticks and bloom after 160. For
            // example, bAge 80 gives bProg 0.417, rise 1 and bloom 0.5.
            float bProg = Mth.clamp(bAge / BLAST_DURATION, 0.0F, 1.0F);
            float rise = Mth.clamp(bAge / 16.0F, 0.0F, 1.0F);
            float bloom = Mth.clamp(bAge / 160.0F, 0.0F, 1.0F);
            double domeRadius = radius * ZoltraakCinematicClientConfig.getExplosionDomeScale();
            // Dome height grows quickly and then slows, because of the 0.34 power. Example at bAge
            // 8 with domeRadius 10: rise 0.5 gives 0.5^0.34 ≈ 0.79 and bloom 0.05 gives 0.858, so
            // the height is 10 * 0.88 * 0.79 * 0.858 ≈ 5.96.
            double domeHeight = domeRadius * 0.88 * (float) (Math.pow(rise, 0.34) * (0.85 + 0.16 * bloom));
            /** Fireball center, lifted slightly with the dome height. */
            Vec3 fireballCenter = toTarget.add(0, domeHeight * 0.08, 0);
            // cover halves about every 12 ticks, since exp(-0.058 * 12) ≈ 0.50.
            float cover = (float) Math.exp(-bAge * 0.058);
            // mushroomLife stays at 1 until bloom 0.56 (bAge 89.6) and reaches 0 at bloom 0.78
            // (bAge 124.8).
            float mushroomLife = 1.0F - smoothstep((bloom - 0.56F) / 0.22F);
            // turbulence is a phase that advances 0.042 per tick and drives the lobe drift in
            // emitPyroVertex.
            float turbulence = bAge * 0.042F;

            // The bloom < 0.78 limit matches the point where mushroomLife reaches zero, and the
            // 0.25 height floor skips the first sliver of growth.
            if (mushroomLife > 0.005F && domeHeight > 0.25 && bloom < 0.78F) {
                VertexConsumer body = source.getBuffer(ZoltraakRenderTypes.EXPLOSION_DOME);
                emitPyroclasticExplosionDome(body, pose, fireballCenter, domeHeight * 0.92, bloom, cover, 0F,
                        mushroomLife * 0.88F, turbulence, 0.055F + 0.065F * bloom);
                // Each batch is flushed right after its geometry so it gets its own bloom
                // strength; here the strength is at least 0.45 even when glow is lower.
                ZoltraakRenderPass.endBatchWithBloom(source, ZoltraakRenderTypes.EXPLOSION_DOME, Math.max(0.45F, glow));
            }

            if (bAge < BLAST_DURATION - 6.0F) {
                // pyro covers bAge 0..186. pyroFade ramps in over the first 2.5% of that window
                // (about 4.7 ticks) and out between 0.78 and 1.0.
                float pyro = Mth.clamp(bAge / (BLAST_DURATION - 6.0F), 0.0F, 1.0F);
                float pyroFade = smoothstep(pyro / 0.025F) * (1.0F - smoothstep((pyro - 0.78F) / 0.22F));
                if (pyroFade > 0.006F) {
                    // The lobe grows from 1.18 to 1.62 dome radii and sits 0.42 of its own radius
                    // above the target. For example, pyro 0.5 gives 1.18 + 0.44 * 0.747 ≈ 1.51.
                    double pyroRadius = domeRadius * (1.18 + 0.44 * Math.pow(pyro, 0.42));
                    Vec3 pyroCenter = toTarget.add(0, pyroRadius * 0.42, 0);
                    // When the camera is within the sphere's radius plus 0.65 of its center,
                    // darkCore is passed as 1 instead of 0, and the flag reaches the sphere's
                    // vertices through their blue channel.
                    boolean inside = toCamera.distanceTo(pyroCenter) <= pyroRadius + 0.65;
                    // 18 latitude bands by 28 longitude segments. The jagged argument receives the
                    // radius itself and charge receives the per-seed charge, and both travel in
                    // the UV.
                    emitVolumetricMushroomSphere(source.getBuffer(ZoltraakRenderTypes.EXPLOSION_PYROCLAST), pose, pyroCenter, pyroRadius,
                            18, 28, (float) pyroRadius, seedCharge, pyro, cover, inside ? 1F : 0F, pyroFade);
                    ZoltraakRenderPass.endBatchWithBloom(source, ZoltraakRenderTypes.EXPLOSION_PYROCLAST, Math.max(0.55F, glow));
                }
            }

            // Halo layers share one batch: a mushroom shell at 1.48 times the body height, a flash
            // shell for the first 26 ticks and an impact shell from tick 4 to 42. Each passes a
            // whiteCore above 0.35, so emitPyroclasticExplosionDome uses its fixed halo scales.
            if (glow > 0.004F && domeHeight > 0.25 && bloom < 0.86F) {
                VertexConsumer halo = source.getBuffer(ZoltraakRenderTypes.EXPLOSION_DOME_HALO);
                if (bloom < 0.74F && mushroomLife > 0.005F) {
                    emitPyroclasticExplosionDome(halo, pose, fireballCenter, domeHeight * 1.48, bloom, cover, 1F,
                            mushroomLife * (emittersOnly ? 0.64F : 0.86F), turbulence, 0.03F);
                }
                if (bAge < 26.0F) {
                    float flash = bAge / 26.0F;
                    // The flash radius grows with the square root of progress: flash 0.25 gives
                    // 0.68 + 1.24 * 0.5 = 1.30 dome radii. Its alpha falls linearly to 0.
                    emitPyroclasticExplosionDome(halo, pose, fireballCenter, domeRadius * (0.68 + 1.24 * Math.pow(flash, 0.50)),
                            flash, 1F, 0.6F, (1F - flash) * (emittersOnly ? 0.84F : 1F), turbulence, 0.015F);
                }
                // Impact shell over bAge 4..42: its radius reaches 0.82 + 1.48 = 2.30 dome radii
                // and its alpha falls from 0.62.
                if (bAge >= 4.0F && bAge < 42.0F) {
                    float impact = (bAge - 4.0F) / 38.0F;
                    emitPyroclasticExplosionDome(halo, pose, fireballCenter, domeRadius * (0.82 + 1.48 * Math.pow(impact, 0.55)),
                            impact, 0.65F, 0.6F, (1F - impact) * 0.62F * (emittersOnly ? 0.78F : 1F), turbulence, 0.012F);
                }
                ZoltraakRenderPass.endBatchWithBloom(source, ZoltraakRenderTypes.EXPLOSION_DOME_HALO, beamGlow);
            }
            // Vortex batch holding the flash discs, shock rings, crystal beams, corona and energy
            // shell, flushed once at the end with beamGlow.
            if (glow > 0.004F) {
                VertexConsumer vortex = source.getBuffer(ZoltraakRenderTypes.EXPLOSION_VORTEX_RING);
                /** Initial impact flash: ground disc plus camera-facing glow. */
                if (bAge < 18.0F) {
                    // flashA starts at 1 and decays by exp(-0.22) per tick, and a smoothstep
                    // cutoff between ticks 10 and 18 forces it to 0 when the window ends.
                    float flashA = (float) Math.exp(-bAge * 0.22) * (1F - smoothstep((bAge - 10.0F) / 8.0F));
                    double flashR = domeRadius * (1.42 + 1.75 * smoothstep(bAge / 14.0F));
                    emitHorizDiscQuad(vortex, pose, toTarget.add(0, 0.14, 0), flashR, 0.0, 0.96F, 0.10F, 0.98F, flashA * (emittersOnly ? 0.68F : 0.88F));
                    emitBillboardQuad(vortex, pose, toTarget.add(0, flashR * 0.68 * 0.92, 0), right, up, flashR * 0.95, flashR * 0.68, 0.92F, 0.10F, 0.98F, flashA * (emittersOnly ? 0.64F : 0.82F));
                }
                /** Violet ground shock ring. */
                float groundRing = 1.0F - smoothstep(0.0F, 0.90F, bProg);
                // groundRing fades smoothly to 0 at 90% of the blast. The ring's radius is the
                // larger of 1.15 dome radii and 2.25 dome heights.
                if (groundRing > 0.01F) {
                    double groundR = Math.max(domeRadius * 1.15, domeHeight * 2.25);
                    // The red channel slides from 0.74 to 0.46 as bloom goes from 0.28 to 0.78.
                    float heatEdge = Mth.lerp(smoothstep(0.28F, 0.78F, bloom), 0.74F, 0.46F);
                    emitHorizDiscQuad(vortex, pose, toTarget.add(0, 0.07, 0), groundR, 0.0, heatEdge, 0.10F, 0.98F,
                            groundRing * 0.46F * auxGlow);
                    if (domeHeight > 0.5 && bloom < 0.74F) {
                        float hot = (1F - smoothstep(0.0F, 0.74F, bloom)) * 0.54F * auxGlow;
                        emitHorizDiscQuad(vortex, pose, toTarget.add(0, 0.14, 0), domeHeight * 1.28, 0.0, 0.60F, 0.10F, 0.98F, hot);
                    }
                }
                // Glow cap above the dome top while bAge < 22, shrinking from 0.50 to 0.34 dome
                // radii.
                if (bAge < 22.0F && domeHeight > 0.5) {
                    float glowFit = (1F - smoothstep(0.0F, 22.0F, bAge)) * (emittersOnly ? 0.76F : 0.90F);
                    double glowR = domeRadius * (0.34 + 0.16 * (1F - bAge / 22.0F));
                    emitBillboardQuad(vortex, pose, toTarget.add(0, domeHeight * 0.98, 0), right, up, glowR, glowR * 0.65, 0.96F, 0.10F, 0.98F, glowFit);
                }
                if (bProg >= 0.16F && bProg < 0.72F && domeHeight > 1.0) {
                    // burst traces half a sine over bProg 0.16..0.72 and peaks at 0.90 at bProg
                    // 0.44. The two discs turn in opposite directions at different rates.
                    float burst = (float) Math.sin((bProg - 0.16F) / 0.56F * Math.PI) * 0.90F;
                    emitHorizDiscQuad(vortex, pose, toTarget.add(0, domeHeight * 0.22, 0), domeHeight * 1.18, bAge * 0.032, 0.74F, 0.85F, 0.98F, burst);
                    emitHorizDiscQuad(vortex, pose, toTarget.add(0, domeHeight * 0.48, 0), domeHeight * 0.94, -bAge * 0.042 + 1.4, 0.68F, 0.85F, 0.98F, burst * 0.80F);
                }
                if (bProg >= 0.36F && bProg < 0.96F) {
                    // Same half-sine shape over bProg 0.36..0.96, scaled to 0.46.
                    float tint = (float) Math.sin((bProg - 0.36F) / 0.6F * Math.PI) * 0.46F * auxGlow;
                    double equator = domeRadius * 1.02;
                    emitBillboardQuad(vortex, pose, toTarget.add(0, equator * 0.54, 0), right, up, equator * 1.15, equator * 0.56, 0.48F, 0.10F, 0.98F, tint);
                }
                /** Discrete horizontal corona. */
                if (bAge >= 1.0F && bAge < BLAST_DURATION - 4.0F) {
                    // corona runs from 0 at bAge 1 to 1 at 188, where the window closes.
                    float corona = (bAge - 1.0F) / (BLAST_DURATION - 5.0F);
                    // coronaFade ramps in over the first 6% and out between 0.58 and 1.0, and
                    // coronaR widens from 0.85 to 1.37 dome radii over the first quarter.
                    float coronaFade = smoothstep(corona / 0.06F) * (1F - smoothstep((corona - 0.58F) / 0.42F));
                    double coronaR = domeRadius * (0.85 + 0.52 * smoothstep(corona / 0.24F));
                    // corona is passed as red, so the corona's color value tracks its progress.
                    emitHorizDiscQuad(vortex, pose, toTarget.add(0, 0.12, 0), coronaR, seedCharge * Math.PI * 2.0, corona, 0.68F, 0.98F, coronaFade * 0.94F);
                }
                /** Individual crystalline beams; omitted from Iris G-buffer pass. */
                if (bAge < 58.0F && domeHeight > 1.0) {
                    // beamAmt holds until tick 26 and fades to 0 by tick 58. sweep steps every
                    // 1/0.6 ≈ 1.67 ticks, and because it enters every hash, the twelve beams jump
                    // to new positions at each step instead of moving smoothly.
                    float beamAmt = (1F - smoothstep(26.0F, 58.0F, bAge)) * (emittersOnly ? 0.76F : 0.94F);
                    int sweep = (int)(bAge * 0.6F);
                    int count = 12;
                    for (int k = 0; k < count; k++) {
                        float h0 = hashFloat(seed + sweep * 37 + k * 29 + 5);
                        float h1 = hashFloat(seed + sweep * 53 + k * 41 + 11);
                        float h2 = hashFloat(seed + sweep * 71 + k * 59 + 17);
                        double angleStart = h0 * Math.PI * 2.0;
                        double pitchStart = (0.08 + 0.65 * h1) * (Math.PI / 2.0);
                        // Each beam runs between two points on a sphere of radius reach, yawed by
                        // up to ±0.725 rad and pitched by up to ±0.375 rad. pitchEnd is clamped to
                        // 0.05..1.42 rad, so the end never reaches the pole or drops below the
                        // horizon.
                        double angleEnd = angleStart + (h2 - 0.5) * 1.45;
                        double pitchEnd = Math.max(0.05, Math.min(1.42, pitchStart + (h0 - 0.5) * 0.75));
                        double reach = domeHeight * (0.96 + 0.14 * h2);
                        emitSoftBloomBeamQuad(vortex, pose,
                                toTarget.add(
                                        Math.cos(pitchStart) * Math.cos(angleStart) * reach,
                                        Math.sin(pitchStart) * reach + domeHeight * 0.08,
                                        Math.cos(pitchStart) * Math.sin(angleStart) * reach),
                                toTarget.add(
                                        Math.cos(pitchEnd) * Math.cos(angleEnd) * reach,
                                        Math.sin(pitchEnd) * reach + domeHeight * 0.08,
                                        Math.cos(pitchEnd) * Math.sin(angleEnd) * reach),
                                toCamera, 0.42 + 0.36 * h1, 0.18F, 0.42F + 0.26F * h2, beamAmt);
                    }
                }
                if (bAge >= 4.0F && bAge < BLAST_DURATION - 4.0F) {
                    /** Energy shell expanding with the fire. */
                    float expand = (bAge - 4.0F) / (BLAST_DURATION - 8.0F);
                    float shellFit = smoothstep(expand / 0.10F) * (1F - smoothstep((expand - 0.58F) / 0.42F));
                    if (expand > 0.28F) {
                        // coreAmt traces half a sine as expand goes from 0.28 to 0.96 and stays at
                        // 0 afterwards. It is drawn as three stacked discs at 0.40, 0.68 and 0.96
                        // dome radii, each weaker than the one before.
                        float coreAmt = (float) Math.sin(Math.min(1F, (expand - 0.28F) / 0.68F) * Math.PI) * 0.85F;
                        emitHorizDiscQuad(vortex, pose, toTarget.add(0, 0.09, 0), domeRadius * 0.40, 0.0, 0.78F, 0.50F, 0.98F, coreAmt);
                        emitHorizDiscQuad(vortex, pose, toTarget.add(0, 0.10, 0), domeRadius * 0.68, 0.0, 0.74F, 0.50F, 0.98F, coreAmt * 0.76F);
                        emitHorizDiscQuad(vortex, pose, toTarget.add(0, 0.11, 0), domeRadius * 0.96, 0.0, 0.68F, 0.50F, 0.98F, coreAmt * 0.56F);
                    }
                    int chaos = 22;
                    for (int k = 0; k < chaos; k++) {
                        float hx = hashFloat(seed + k * 37 + 201);
                        float hy = hashFloat(seed + k * 59 + 211);
                        // 22 patches spaced evenly in angle, with up to 0.45 rad of jitter, at
                        // 0.42 to 1.44 dome radii. Their positions depend only on seed and k, so
                        // they stay fixed for the whole blast.
                        double shellAngle = k * (Math.PI * 2.0 / chaos) + hx * 0.45;
                        double shellDist = domeRadius * (0.42 + 1.02 * hy);
                        emitHorizDiscQuad(vortex, pose, toTarget.add(Math.cos(shellAngle) * shellDist, 0.09, Math.sin(shellAngle) * shellDist),
                                0.60 + 0.75 * hx, 0.0, 0.74F + 0.10F * hx, 0.10F, 0.98F, shellFit * 0.92F);
                    }
                }
                ZoltraakRenderPass.endBatchWithBloom(source, ZoltraakRenderTypes.EXPLOSION_VORTEX_RING, beamGlow);
            }

            // Thin rings in the LIGHT batch, whose width and placement scale with the dome height
            // or radius.
            if (glow > 0.004F) {
                VertexConsumer light = source.getBuffer(ZoltraakRenderTypes.LIGHT);
                /** Outer warning ring. */
                if (bProg >= 0.14F && bProg < 0.72F) {
                    // rt spans bProg 0.14..0.72. The ring sits at 24% of the dome height, grows
                    // from 0.94 to 1.30 dome heights and has a half-sine alpha.
                    float rt = (bProg - 0.14F) / 0.58F;
                    float orangeRing = (float) Math.sin(rt * Math.PI) * 0.94F;
                    emitThinHorizRing(light, pose, toTarget.add(0, domeHeight * 0.24, 0),
                            domeHeight * (0.94 + 0.36 * rt), 0.30, 40, 1.0F, 0.60F, 0.10F, orangeRing);
                }
                /** Giant white shock ring over the dome. */
                if (bAge >= 1.0F && bAge < 58.0F) {
                    // whiteRt spans bAge 1..58. The ring reaches 0.72 + 1.92 = 2.64 dome radii
                    // while its half-width shrinks from 0.42 to 0.21.
                    float whiteRt = (bAge - 1.0F) / 57.0F;
                    float whiteFade = (1F - smoothstep(0.32F, 1.0F, whiteRt)) * 0.78F;
                    double whiteRingR = domeRadius * (0.72 + 1.92 * Math.pow(whiteRt, 0.54));
                    emitThinHorizRing(light, pose, toTarget.add(0, 0.18, 0), whiteRingR,
                            0.42 * (1.0 - 0.50 * whiteRt), 44, 0.98F, 0.90F, 0.72F, whiteFade);
                }
                if (bAge >= 6.0F && bAge < 76.0F) {
                    // Third ring, over bAge 6..76: it grows to 2.28 dome radii while its
                    // half-width shrinks from 0.28 to 0.154.
                    float rt = (bAge - 6.0F) / 70.0F;
                    float warnFade = (1F - smoothstep(0.30F, 1.0F, rt)) * 0.60F;
                    double warnR = domeRadius * (0.56 + 1.72 * Math.pow(rt, 0.58));
                    emitThinHorizRing(light, pose, toTarget.add(0, 0.14, 0), warnR,
                            0.28 * (1.0 - 0.45 * rt), 40, 1.0F, 0.62F, 0.18F, warnFade);
                }
                ZoltraakRenderPass.endBatchWithBloom(source, ZoltraakRenderTypes.LIGHT, Math.max(0F, glow));
            }

            /** Dust wave, charcoal clouds and energy spray share one dust batch. */
            VertexConsumer dust = source.getBuffer(ZoltraakRenderTypes.EXPLOSION_DUST_WAVE);
            // surge spans bAge 1..164; dustFade ramps in over 5% and out from 0.56.
            if (bAge >= 1.0F && bAge < BLAST_DURATION - 28.0F) {
                float surge = Mth.clamp((bAge - 1.0F) / (BLAST_DURATION - 29.0F), 0.0F, 1.0F);
                float dustFade = smoothstep(surge / 0.05F) * (1F - smoothstep((surge - 0.56F) / 0.44F));
                if (dustFade > 0.008F) {
                    // groundSmoke also fades out between surge 0.42 and 0.82, so the 32-puff ring
                    // leaves before the 38-puff ring.
                    float groundSmoke = dustFade * (1F - smoothstep(0.42F, 0.82F, surge));
                    if (groundSmoke > 0.01F) {
                        int count = 32;
                        double base = domeHeight * (0.54 + 0.22 * surge);
                        double ring = domeHeight * (0.72 + 0.54 * surge);
                        double puffW = domeHeight * (0.19 + 0.09 * surge);
                        double puffH = domeHeight * (0.082 + 0.042 * surge);
                        for (int k = 0; k < count; k++) {
                            float h0 = hashFloat(seed + k * 31 + 101);
                            float h1 = hashFloat(seed + k * 43 + 113);
                            double angle = k * (Math.PI * 2.0 / count) + seedCharge * 4.1 + (h0 - 0.5) * 0.18 + surge * 0.25;
                            // Even puffs sit at full distance and slightly raised, odd ones at 86%
                            // and lowered, which staggers the ring into a double row.
                            double dist = base * ((k % 2 == 0) ? 1.0 : 0.86) * (0.92 + 0.16 * h0);
                            double lift = ((k % 2 == 0) ? 0.25 : -0.18);
                            // The color channels carry surge as red, a per-puff value in 0..0.99
                            // as green and a layer flag as blue: 0 for dust, 1 for clouds and 0.5
                            // for spray.
                            emitBillboardQuad(dust, pose, toTarget.add(Math.cos(angle) * dist, ring + puffH * (lift + 0.32 * (h1 - 0.5)), Math.sin(angle) * dist),
                                    right, up, puffW * (0.86 + 0.28 * h1), puffH * (0.82 + 0.34 * h0),
                                    surge, ((k * 41 + Math.abs(seed % 83)) % 100) / 100.0F, 0F, groundSmoke * 0.56F);
                        }
                    }
                    // 38 dust puffs on a ring that widens from 0.94 to 1.38 dome heights, placed
                    // 0.35 to 0.49 dome heights up. Even puffs sit at full distance, odd ones at
                    // 84%.
                    int dustCount = 38;
                    double ringDust = domeHeight * (0.94 + 0.44 * Math.pow(surge, 0.68));
                    double ringPlane = domeHeight * (0.35 + 0.14 * surge);
                    double w = domeHeight * (0.22 + 0.10 * surge), h = domeHeight * (0.095 + 0.044 * surge);
                    for (int k = 0; k < dustCount; k++) {
                        float h0 = hashFloat(seed + k * 23 + 211);
                        float h1 = hashFloat(seed + k * 37 + 223);
                        double angle = k * (Math.PI * 2.0 / dustCount) + seedCharge * 6.283 + (h0 - 0.5) * 0.14 - surge * 0.18;
                        double dist = ringDust * ((k % 2 == 0) ? 1.0 : 0.84) * (0.92 + 0.16 * h0);
                        double lift = ((k % 2 == 0) ? 0.16 : -0.14);
                        emitBillboardQuad(dust, pose, toTarget.add(Math.cos(angle) * dist, ringPlane + h * (lift + 0.30 * (h1 - 0.5)), Math.sin(angle) * dist),
                                right, up, w * (0.85 + 0.32 * h1), h * (0.80 + 0.36 * h0),
                                surge, ((k * 37 + Math.abs(seed % 97)) % 100) / 100.0F, 0F, dustFade * 0.58F);
                    }
                }
            }

            /** Charcoal energy clouds in three radial layers around the mushroom core. */
            if (bAge >= 1.5F && bAge < BLAST_DURATION - 4.0F) {
                // cloud spans bAge 1.5..188. The base radius grows with sqrt(cloud) from 0.56 to
                // 2.14 dome radii.
                float cloud = Mth.clamp((bAge - 1.5F) / (BLAST_DURATION - 5.5F), 0.0F, 1.0F);
                float cloudFade = smoothstep(cloud / 0.04F) * (1F - smoothstep((cloud - 0.54F) / 0.46F));
                if (cloudFade > 0.008F) {
                    int count = 64;
                    double base = domeRadius * (0.56 + 1.58 * Math.pow(cloud, 0.50));
                    double heightScale = domeRadius * (0.22 + 0.18 * smoothstep(cloud / 0.36F));
                    double puffSize = domeRadius * (0.09 + 0.098 * smoothstep(cloud / 0.50F));
                    for (int k = 0; k < count; k++) {
                        float h0 = hashFloat(seed + k * 19 + 307);
                        float h1 = hashFloat(seed + k * 41 + 317);
                        // k % 3 picks one of three layers, at 100%, 86% or 72% of the base
                        // distance.
                        int layer = k % 3;
                        double layerOffset = (layer == 0) ? 1.0 : (layer == 1 ? 0.86 : 0.72);
                        double angle = k * (Math.PI * 2.0 / count) + seedCharge * 3.14 + layer * 0.09 + (h0 - 0.5) * 0.14;
                        double dist = base * layerOffset * (0.91 + 0.16 * h0);
                        double puffW = heightScale * (0.86 + 0.30 * h1);
                        double h = puffSize * (0.84 + 0.34 * (layer * 0.35 + h0 * 0.30));
                        emitBillboardQuad(dust, pose, toTarget.add(Math.cos(angle) * dist, h * (0.86 + 0.18 * h1), Math.sin(angle) * dist),
                                right, up, puffW, h,
                                cloud, ((k * 53 + Math.abs(seed % 89)) % 100) / 100.0F, 1F, cloudFade * 0.90F);
                    }
                }
            }

            /** Energy spray thrown upward and falling back. */
            if (bAge >= 1.5F && bAge < BLAST_DURATION - 68.0F) {
                // spray spans bAge 1.5..124. Puffs follow py = 1.2 + hh*fly - 4.75*fly², a
                // parabola, and are skipped once they fall below 0.25. Example: domeRadius 10 and
                // h2 0.5 give hh 7.5, and at bAge 50, fly is 1.6 and py = 1.2 + 12 - 12.16 = 1.04.
                float spray = Mth.clamp((bAge - 1.5F) / (BLAST_DURATION - 69.5F), 0.0F, 1.0F);
                float sprayFade = smoothstep(spray / 0.08F) * (1F - smoothstep(0.45F, 0.94F, spray));
                float fly = bAge * 0.032F;
                int count = 26;
                for (int k = 0; k < count; k++) {
                    float h0 = hashFloat(seed + k * 29 + 401);
                    float h1 = hashFloat(seed + k * 47 + 409);
                    float h2 = hashFloat(seed + k * 61 + 419);
                    double angle = h0 * Math.PI * 2.0 + k * 0.72;
                    double rr = domeRadius * (0.44 + 0.56 * h1);
                    double hh = domeRadius * (0.46 + 0.58 * h2);
                    // The outward push starts at 0.24 dome radii and approaches rr / 0.6 as fly
                    // rises, because fly / (1 + 0.6 fly) levels off.
                    double sidePush = domeRadius * 0.24 + rr * fly / (1.0 + fly * 0.60);
                    double px = Math.cos(angle) * sidePush;
                    double pz = Math.sin(angle) * sidePush;
                    double py = 1.2 + hh * fly - 4.75 * fly * fly;
                    if (py < 0.25) continue;
                    double puff = 0.70 + 0.90 * h0 + spray * 0.8;
                    emitBillboardQuad(dust, pose, toTarget.add(px, py, pz), right, up,
                            puff * 1.15, puff * 0.92, spray, h1, 0.5F, sprayFade * 0.45F);
                }
            }
            // One flush covers all three dust layers, with a bloom strength of at least 0.55.
            ZoltraakRenderPass.endBatchWithBloom(source, ZoltraakRenderTypes.EXPLOSION_DUST_WAVE, Math.max(0.55F, glow));
            // Debris runs for almost the whole blast and draws nothing in its first 0.2 ticks.
            if (bAge >= 0.2F && bAge < BLAST_DURATION - 2.0F) {
                emitDebrisSparksAndEmbers(source, pose, toTarget, toCamera, right, up, domeRadius, bAge, seed, beamGlow);
            }
        }
    }

    /**
     * Strike phase, drawn while age < 50. It draws a sky vortex column over the target, a beam
     * head flying from the caster to the sky anchor, a lens flare at the anchor, the main beam
     * dropping onto the target with an impact flash, trail sparks and lightning arcs. center is
     * the target offset and origin the caster offset, both relative to the entity. The geometry
     * goes into the vortex batch, then LIGHT, then ZOL_GLOW, and each batch is flushed before the
     * next one opens.
     */
    private static void emitStrikeAndPersistentLaser(MultiBufferSource source, Matrix4f matrix, Vec3 center,
            Vec3 origin, Vec3 toCamera, Vec3 right, Vec3 up, double radius, float age, double gameTime, int seed,
            float charge, float glow) {
        double skyApexHeight = getSkyApexHeight(radius);
        Vec3 beamStart = center.add(0, skyApexHeight, 0);
        Vec3 beamEnd = center.add(0, 0.15, 0);
        VertexConsumer vortex = source.getBuffer(ZoltraakRenderTypes.EXPLOSION_VORTEX_RING);
        if (age < 50.0F && glow > 0.004F) {
            // The column rings shrink to 72% between ages 7 and 29 and fade out between 26 and 50.
            // progress is fixed at 1, so all eight rings are shown.
            emitSkyVortexColumn(vortex, matrix, center, radius, 1.0F,
                    1.0F - 0.28F * Mth.clamp((age - 7.0F) / 22.0F, 0.0F, 1.0F), 1.0F - smoothstep((age - 26.0F) / 24.0F),
                    charge, gameTime * 0.055);
        }
        /** Beam head flying from the caster toward the sky anchor, with muzzle flash. */
        if (age < 26.0F && origin.distanceToSqr(beamStart) > 4.0) {
            // Builds an orthonormal frame around the launch direction. When that direction is
            // almost vertical, its cross product with world up vanishes and world X is used
            // instead.
            Vec3 z = beamStart.subtract(origin).normalize();
            Vec3 cx = z.cross(new Vec3(0, 1, 0));
            Vec3 ny = cx.lengthSqr() < 0.0001 ? z.cross(new Vec3(1, 0, 0)).normalize() : cx.normalize();
            Vec3 bv = z.cross(ny).normalize();
            if (age < 14.5F) {
                float fadeIn = 1F - smoothstep((age - 8.5F) / 6.0F);
                // The head reaches the anchor at age 6.8; the 0.06 floor gives the segment some
                // length on its first frame.
                emitSoftBloomBeamQuad(vortex, matrix, origin, origin.lerp(beamStart, Mth.clamp(age / 6.8F, 0.06F, 1.0F)),
                        toCamera, 0.78 * fadeIn, 0.15F, 0.20F, fadeIn * 0.98F);
            }
            if (age < 16.0F && glow > 0.004F) {
                float muzzle = (float) Math.exp(-age * 0.16) * (1F - smoothstep((age - 9.0F) / 7.0F));
                double muzzleR = 1.45 + 1.85 * smoothstep(age / 5.5F);
                emitBillboardQuad(vortex, matrix, origin, right, up, muzzleR * 1.45, muzzleR * 1.45, 0.72F, 0.10F, 0.98F, muzzle * 0.80F);
                emitBillboardQuad(vortex, matrix, origin, right, up, muzzleR * 0.85, muzzleR * 0.85, 0.98F, 0.10F, 0.98F, muzzle * 0.96F);
            }
            if (glow > 0.004F) {
                float tube = 1F - smoothstep((age - 9.0F) / 17.0F);
                double width = 1.50 + 1.45 * smoothstep(age / 9.5F);
                // The tube stamp starts 5% of the way up the path and creeps to at most 16%. It
                // rotates 0.055 rad per tick in the plane across the beam, through the ny/bv
                // frame.
                Vec3 stamp = origin.lerp(beamStart, Math.min(0.16, 0.05 + age * 0.0045));
                double ang = age * 0.055;
                Vec3 sx = ny.scale(Math.cos(ang)).add(bv.scale(Math.sin(ang)));
                Vec3 sy = ny.scale(-Math.sin(ang)).add(bv.scale(Math.cos(ang)));
                emitBillboardQuad(vortex, matrix, stamp, sx, sy,
                        width, width, 1.00F, 0.35F, 0.50F, tube * 0.94F);
                emitBillboardQuad(vortex, matrix, stamp, sx, sy,
                        width * 1.28, width * 1.28, 0.66F, 0.10F, 0.98F, tube * 0.34F);
            }
        }
        // Flare window 6.2..22 with a half-sine envelope that peaks at age 14.1. The horizontal
        // streak widens from 1.45 to 2.37 radii on each side.
        if (age >= 6.2F && age < 22.0F && glow > 0.004F && ZoltraakCinematicClientConfig.isLensFlaresEnabled()) {
            float flare = (age - 6.2F) / 15.8F;
            float fade = (float) Math.sin(flare * Math.PI);
            double len = radius * (1.45 + 0.92 * flare);
            emitSoftBloomBeamQuad(vortex, matrix, beamStart.subtract(right.scale(len)), beamStart.add(right.scale(len)),
                    toCamera, radius * 0.22 * fade, 0.20F, 0.85F, fade * 0.98F);
            emitBillboardQuad(vortex, matrix, beamStart, right, up, radius * 0.62, radius * 0.62, 0.96F, 0.10F, 0.98F, fade * 0.94F);
        }
        /** Main beam dropping from the sky anchor onto the target. */
        if (age >= 15.0F && age < 50.0F) {
            // The tip drops from the anchor to the target in 4.2 ticks starting at age 15. settle
            // then thickens the beam between ages 18.5 and 28, and fade thins it between 26 and
            // 50.
            Vec3 tip = beamStart.lerp(beamEnd, Mth.clamp((age - 15.0F) / 4.2F, 0.06F, 1.0F));
            float settle = age < 29.0F ? smoothstep((age - 18.5F) / 9.5F) : 1.0F;
            float fade = 1F - smoothstep((age - 26.0F) / 24.0F);
            float body = (0.62F + 0.38F * settle) * fade;
            // Width is radius * (0.044 + 0.28 * body), scaled by 0.35..1 according to fade. Red is
            // 0.45 * body and green is 0.15.
            emitSoftBloomBeamQuad(vortex, matrix, beamStart, tip, toCamera,
                    radius * (0.044 + 0.28 * body) * (0.35F + 0.65F * fade), 0.45F * body, 0.15F, fade * 0.98F);
            // Impact flash over 18.8..28.8: its radius grows quadratically to 0.56 radii, and the
            // billboard cuts off sharply between 27.6 and 28.8.
            if (age >= 18.8F && age < 28.8F && glow > 0.004F) {
                float impact = Mth.clamp((age - 18.8F) / 9.2F, 0.0F, 1.0F);
                double impactR = radius * (0.18 + 0.38 * impact * impact);
                emitBillboardQuad(vortex, matrix, center.add(0, 0.45, 0), right, up, impactR, impactR, 0.96F, 0.10F, 0.98F,
                        (0.35F + 0.65F * impact) * (1F - smoothstep((age - 27.6F) / 1.2F)));
                emitHorizDiscQuad(vortex, matrix, center.add(0, 0.16, 0), impactR * 1.45, 0.0, 0.88F, 0.10F, 0.98F,
                        0.28F + 0.62F * impact);
            }
        }
        /** Sparks trailing along the flight path of the beam head. */
        if (age >= 1.0F && age < 24.0F && glow > 0.004F && origin.distanceToSqr(beamStart) > 4.0) {
            float trail = 1F - smoothstep(12.0F, 24.0F, age);
            int count = 38;
            for (int k = 0; k < count; k++) {
                float h0 = hashFloat(seed + k * 29 + 301);
                float h1 = hashFloat(seed + k * 53 + 313);
                double along = (k + 0.5) / count;
                // Spark k sits at (k + 0.5) / 38 of the path and appears only once age / 7 has
                // passed it. At age 3.5, for example, only the sparks up to halfway are shown.
                if (along > age / 7.0) continue;
                Vec3 at = origin.lerp(beamStart, along);
                // Jitter spreads ±0.8 blocks per axis and sinks 0.03 per tick of age. The z jitter
                // reuses h0 as h0 * 1.7 mod 1.
                Vec3 jitter = new Vec3((h0 - 0.5) * 1.6, (h1 - 0.5) * 1.6 - 0.03 * age,
                        (h0 * 1.7 % 1.0 - 0.5) * 1.6);
                double size = (0.18 + 0.22 * h0) * trail;
                emitBillboardQuad(vortex, matrix, at.add(jitter), right, up, size, size, 0.68F + 0.16F * h1,
                        0.10F, 0.98F, trail * 0.92F);
            }
        }
        /** Lightning arcs between the sky rings and down the beam. */
        if (age >= 4.0F && age < 50.0F && glow > 0.004F) {
            float fade = 1F - smoothstep((age - 26.0F) / 24.0F);
            float amount = smoothstep((age - 4.0F) / 4.0F) * fade;
            // sweep steps about every 1.39 ticks, and each step reshuffles all the arcs.
            int sweep = (int) (age * 0.72F);
            int rings = SKY_RING_HEIGHT_FACTORS.length;
            float breathe = 1.0F - 0.28F * Mth.clamp((age - 7.0F) / 22.0F, 0.0F, 1.0F);
            if (age < 46.0F) {
                for (int k = 0; k < 10; k++) {
                    float h0 = hashFloat(seed + sweep * 29 + k * 23 + 3);
                    float h1 = hashFloat(seed + sweep * 43 + k * 37 + 9);
                    // The from ring lies in 0..6; the arc climbs one ring, or two when h1 > 0.62,
                    // capped at ring 7.
                    int from = Math.min(rings - 2, (int) (h0 * (rings - 1)));
                    int to = Math.min(rings - 1, from + 1 + (h1 > 0.62F ? 1 : 0));
                    double a0 = h0 * Math.PI * 2.0 + age * 0.08;
                    double a1 = a0 + (h1 - 0.5) * 1.1;
                    double r0 = getSkyRingRadius(radius, from) * breathe * 0.85;
                    double r1 = getSkyRingRadius(radius, to) * breathe * 0.85;
                    emitSoftBloomBeamQuad(vortex, matrix,
                            center.add(Math.cos(a0) * r0, getSkyRingY(radius, from), Math.sin(a0) * r0),
                            center.add(Math.cos(a1) * r1, getSkyRingY(radius, to), Math.sin(a1) * r1), toCamera,
                            0.45 + 0.38 * h1, 0.16F, 0.42F + 0.26F * h1, amount * 0.94F);
                }
            }
            if (age >= 15.0F) {
                // Down-beam arcs: drop scales their heights with the falling tip, starting from
                // 10%, and each arc spans 18% to 40% of the apex height, capped at the apex.
                float drop = Mth.clamp((age - 15.0F) / 4.2F, 0.1F, 1.0F);
                for (int k = 0; k < 6; k++) {
                    float h0 = hashFloat(seed + sweep * 59 + k * 31 + 17);
                    float h1 = hashFloat(seed + sweep * 71 + k * 47 + 23);
                    double y0 = skyApexHeight * (0.15 + 0.65 * h0) * drop;
                    double y1 = Math.min(skyApexHeight, y0 + skyApexHeight * (0.18 + 0.22 * h1));
                    double a0 = h0 * Math.PI * 2.0 + age * 0.16;
                    double a1 = a0 + 1.15;
                    double arcR = radius * (0.12 + 0.16 * h1);
                    emitSoftBloomBeamQuad(vortex, matrix, center.add(Math.cos(a0) * arcR, y0, Math.sin(a0) * arcR),
                            center.add(Math.cos(a1) * arcR, y1, Math.sin(a1) * arcR), toCamera, 0.48 + 0.42 * h1, 0.28F,
                            0.44F + 0.24F * h0, amount * 0.92F);
                }
            }
        }
        ZoltraakRenderPass.endBatchWithBloom(source, ZoltraakRenderTypes.EXPLOSION_VORTEX_RING, Math.max(0.5F, glow));
        // LIGHT batch for the strike: three coaxial rings climbing the launch path, five
        // horizontal rings up the beam that widen by 0.032 radius per tick, and two impact rings,
        // one shrinking and one growing.
        if (age < 38.0F) {
            VertexConsumer light = source.getBuffer(ZoltraakRenderTypes.LIGHT);
            if (age < 16.5F && origin.distanceToSqr(beamStart) > 4.0) {
                float fade = 1F - smoothstep((age - 8.0F) / 8.5F);
                Vec3 axis = beamStart.subtract(origin).normalize();
                double climb = smoothstep(age / 16.5F);
                emitCoaxialBeamRing(light, matrix, origin.lerp(beamStart, 0.12 + 0.26 * climb), axis, 1.5 + age * 0.14, 0.15,
                        28, 1.0F, 0.88F, 0.42F, fade * 0.82F);
                emitCoaxialBeamRing(light, matrix, origin.lerp(beamStart, 0.32 + 0.3 * climb), axis, 1.25 + age * 0.12, 0.13,
                        28, 1.0F, 0.8F, 0.3F, fade * 0.7F);
                emitCoaxialBeamRing(light, matrix, origin.lerp(beamStart, 0.54 + 0.32 * climb), axis, 1.05 + age * 0.1, 0.11,
                        28, 1.0F, 0.72F, 0.22F, fade * 0.58F);
            }
            if (age >= 15.5F && age < 38.0F) {
                float ringAge = age - 15.5F;
                float fade = 1F - smoothstep(10.0F, 22.5F, ringAge);
                // Ring heights, as fractions of the apex height.
                double[] heights = {0.1, 0.26, 0.46, 0.66, 0.84};
                for (int k = 0; k < heights.length; k++) {
                    emitThinHorizRing(light, matrix, center.add(0, skyApexHeight * heights[k], 0),
                            radius * (0.18 + 0.055 * k + 0.032 * ringAge), 0.15 * fade, 32, 1.0F, 0.86F, 0.28F, fade * 0.86F);
                }
            }
            if (age >= 19.0F && age < 28.2F) {
                float impact = (age - 19.0F) / 9.2F;
                float pulse = (float) Math.sin(impact * Math.PI) * 0.9F;
                // The inner ring shrinks from 0.72 to 0.18 radius, with a floor of 0.5 blocks,
                // while the outer ring grows from 0.12 to 0.90. Both pulse on a half sine.
                double inner = radius * (0.72 - 0.54 * smoothstep(impact));
                double outer = radius * (0.12 + 0.78 * impact);
                emitThinHorizRing(light, matrix, center.add(0, 0.18, 0), Math.max(0.5, inner), 0.24, 36, 1.0F, 0.94F,
                        0.58F, pulse);
                emitThinHorizRing(light, matrix, center.add(0, 0.14, 0), outer, 0.2, 36, 1.0F, 0.68F, 0.22F,
                        pulse * 0.76F);
            }
            ZoltraakRenderPass.endBatchWithBloom(source, ZoltraakRenderTypes.LIGHT, Math.max(0.45F, glow));
        }
        // Wide, thin streak at the anchor: half-width 1.55 radii and a fixed half-height of 2
        // blocks.
        if (age >= 6.2F && age < 22.0F && glow > 0.004F && ZoltraakCinematicClientConfig.isLensFlaresEnabled()) {
            float fade = (float) Math.sin((age - 6.2F) / 15.8F * Math.PI);
            emitBillboardQuad(source.getBuffer(ZoltraakRenderTypes.ZOL_GLOW), matrix, beamStart, right, up, radius * 1.55, 2.0,
                    1.0F, 0.92F, 0.52F, fade * 0.88F);
            ZoltraakRenderPass.endBatchWithBloom(source, ZoltraakRenderTypes.ZOL_GLOW, glow);
        }
    }

    /**
     * Blast debris: rocks in the BLACK_CORE batch until bAge 136, then streak sparks and embers in
     * the vortex batch when glow is above 0.004. center is the target offset and radius is the
     * dome radius.
     */
    private static void emitDebrisSparksAndEmbers(MultiBufferSource source, Matrix4f matrix, Vec3 center, Vec3 toCamera, Vec3 right, Vec3 up, double radius, float bAge, int seed, float glow) {
        // fly grows by 0.036 per tick, and every position below uses it as a ballistic time.
        float fly = bAge * 0.036F;
        if (bAge < BLAST_DURATION - 56.0F) {
            // Rock fade starts at bAge 96 and reaches 0 at 136, where the outer window closes.
            float fade = 1F - smoothstep((bAge - (BLAST_DURATION - 96.0F)) / 40.0F);
            if (fade > 0.01F) {
                VertexConsumer ore = source.getBuffer(ZoltraakRenderTypes.BLACK_CORE);
                int rocks = 56;
                for (int k = 0; k < rocks; k++) {
                    float h0 = hashFloat(seed + k * 19 + 1);
                    float h1 = hashFloat(seed + k * 37 + 2);
                    float h2 = hashFloat(seed + k * 53 + 3);
                    float h3 = hashFloat(seed + k * 71 + 4);
                    double a = h0 * Math.PI * 2.0 + k * 0.618;
                    double rr = radius * (0.34 + 0.58 * h1);
                    double hh = radius * (0.46 + 0.72 * h2);
                    // The outward distance is 0.20 radii plus rr * fly / (1 + 0.36 fly), which
                    // slows as fly grows. The height is a parabola that peaks near fly = hh /
                    // 11.2, and rocks below -0.3 are dropped.
                    double px = Math.cos(a) * (radius * 0.20 + rr * fly / (1.0 + fly * 0.36));
                    double pz = Math.sin(a) * (radius * 0.20 + rr * fly / (1.0 + fly * 0.36));
                    double py = 0.8 + hh * fly - 5.6 * fly * fly;
                    if (py < -0.3) continue;
                    double size = 0.16 + 0.50 * (h3 * h3);
                    Vec3 at = center.add(px, py, pz);
                    float spin = bAge * (0.09F + 0.12F * h1) + h0 * 6.28F;
                    float spin2 = bAge * (0.07F + 0.10F * h2) + h1 * 6.28F;
                    // Every third rock is a cube shard and the rest are icosahedral boulders.
                    // Because center is passed as the eye, faces turned toward the blast center
                    // take the bright tint.
                    if (k % 3 == 0) {
                        emitYutaponCubeShard(ore, matrix, at, center, size * 1.12, spin, spin2, k * 23 + seed, fade);
                    } else {
                        emitCraggyRockBoulder(ore, matrix, at, center, size, spin, spin2, k * 17 + seed, fade);
                    }
                }
                // Rocks are flushed with a fixed bloom of 1, whatever the glow setting.
                ZoltraakRenderPass.endBatchWithBloom(source, ZoltraakRenderTypes.BLACK_CORE, 1.0F);
            }
        }

        // Everything below is light-only and is skipped when glow is at or below 0.004.
        if (glow <= 0.004F) return;
        VertexConsumer spark = source.getBuffer(ZoltraakRenderTypes.EXPLOSION_VORTEX_RING);
        if (bAge < 64.0F) {
            float fade = 1F - smoothstep((bAge - 24.0F) / 40.0F);
            int count = 96;
            for (int k = 0; k < count; k++) {
                float h0 = hashFloat(seed + k * 29 + 11);
                float h1 = hashFloat(seed + k * 43 + 17);
                float h2 = hashFloat(seed + k * 61 + 23);
                double a = h0 * Math.PI * 2.0;
                double elev = (0.05 + 0.74 * h1) * (Math.PI / 2.0);
                // Unit direction with an elevation between 4.5° and 71°. Sparks travel along it
                // and sink by 1.8 fly², and those below -0.2 are skipped.
                Vec3 dir = new Vec3(Math.cos(elev) * Math.cos(a), Math.sin(elev), Math.cos(elev) * Math.sin(a));
                Vec3 at = center.add(dir.scale(radius * 0.26 + radius * (0.95 + 1.25 * h2) * fly / (1.0 + fly * 1.02)))
                        .add(0, -1.8 * fly * fly, 0);
                if (at.y < -0.2) continue;
                // Each spark is a streak along its own direction, with a half-length of 0.44..1.20
                // that shrinks to 48% as fade drops.
                double half = (0.44 + 0.76 * h1) * (0.48 + 0.52 * fade);
                emitSoftBloomBeamQuad(spark, matrix, at.subtract(dir.scale(half)), at.add(dir.scale(half)), toCamera, 0.12 + 0.09 * h0, 0.10F, 0.85F, fade * 0.96F);
            }
        }
        if (bAge >= 10.0F && bAge < BLAST_DURATION - 2.0F) {
            // ember spans bAge 10..190; fade ramps in over 12% and out from 0.68.
            float ember = (bAge - 10.0F) / (BLAST_DURATION - 12.0F);
            float fade = smoothstep(ember / 0.12F) * (1F - smoothstep((ember - 0.68F) / 0.32F));
            int embers = 160;
            for (int k = 0; k < embers; k++) {
                float h0 = hashFloat(seed + k * 31 + 101);
                float h1 = hashFloat(seed + k * 47 + 107);
                float h2 = hashFloat(seed + k * 73 + 113);
                double a = h0 * Math.PI * 2.0 + fly * (0.18 + 0.26 * h1);
                // sqrt(h1) spreads the embers evenly over the disc's area. They orbit slowly, bob
                // by ±0.55 and rise 4.5 blocks over the window.
                double dist = radius * (0.12 + 0.88 * Math.sqrt(h1)) * (0.85 + 0.30 * ember);
                double y = 0.35 + h2 * (radius * 0.72) + Math.sin(fly * 1.9 + k) * 0.55 + ember * 4.5;
                Vec3 at = center.add(Math.cos(a) * dist, y, Math.sin(a) * dist);
                // twinkle swings between -0.04 and 1.0, and embers whose amount is 0.02 or less
                // are skipped.
                float twinkle = 0.48F + 0.52F * (float) Math.sin(bAge * (0.22 + 0.16 * h0) + k * 1.7);
                float amount = fade * twinkle * 0.95F;
                if (amount <= 0.02F) continue;
                double emberSize = 0.16 + 0.20 * h0;
                emitBillboardQuad(spark, matrix, at, right, up, emberSize, emberSize, 0.66F + 0.18F * h1, 0.10F, 0.98F, amount);
            }
        }
        ZoltraakRenderPass.endBatchWithBloom(source, ZoltraakRenderTypes.EXPLOSION_VORTEX_RING, glow);
    }

    /**
     * Reduced emissive version of the effect for the Iris pass, written only to IRIS_EMISSIVE_QUAD
     * with the feathered shapes of ZoltraakRenderPass. The strike timings follow the standard
     * path. The blast part is only two rings and a star burst for bt 0..126 and a floor ring for
     * bt 16..186. Each color is multiplied by irisFadeGuard of its amount, while the amount itself
     * goes in as alpha.
     */
    private static void emitIrisEmissiveProxy(MultiBufferSource source, Matrix4f matrix, Vec3 center,
            Vec3 origin, Vec3 toCamera, Vec3 right, Vec3 up, double radius, float age, float bt) {
        VertexConsumer light = source.getBuffer(ZoltraakRenderTypes.IRIS_EMISSIVE_QUAD);
        Vec3 beamStart = center.add(0, getSkyApexHeight(radius), 0);
        // The proxy beam ends at the target itself, not 0.15 above it as in the standard path.
        Vec3 beamEnd = center;
        Vec3 ringAxisX = new Vec3(1, 0, 0);
        Vec3 ringAxisZ = new Vec3(0, 0, 1);

        /** Muzzle flash / beam travel, mirroring the standard path. */
        if (age < 24.0F && origin.distanceToSqr(beamStart) > 4.0) {
            Vec3 z = beamStart.subtract(origin).normalize();
            Vec3 cx = z.cross(new Vec3(0, 1, 0));
            Vec3 ny = cx.lengthSqr() < 0.0001 ? z.cross(new Vec3(1, 0, 0)).normalize() : cx.normalize();
            Vec3 bv = z.cross(ny).normalize();
            if (age < 14.5F) {
                float fadeIn = (1F - smoothstep((age - 8.5F) / 6.0F)) * 0.78F;
                Vec3 mouth = origin.lerp(beamStart, Mth.clamp(age / 6.8F, 0.08F, 1.0F));
                float tubeBright = ZoltraakRenderPass.irisFadeGuard(fadeIn);
                // The side vector is perpendicular to both the path and the direction to the
                // camera; when those two are parallel, the camera's right axis is used instead.
                Vec3 side = z.cross(toCamera.subtract(origin));
                ZoltraakRenderPass.emitFeatheredBeamSegment(light, matrix, origin, mouth,
                        side.lengthSqr() < 1e-5 ? right : side.normalize(),
                        0.28 * fadeIn, 0.84 * fadeIn,
                        0.98F * tubeBright, 0.90F * tubeBright, 0.66F * tubeBright, fadeIn,
                        0.98F * tubeBright, 0.48F * tubeBright, 0.10F * tubeBright, fadeIn * 0.58F);
            }
            if (age < 16.0F) {
                float muzzle = (float) Math.exp(-age * 0.16) * (1F - smoothstep((age - 9.0F) / 7.0F)) * 0.80F;
                float g = ZoltraakRenderPass.irisFadeGuard(muzzle);
                double muzzleR = 1.6 + 1.8 * smoothstep(age / 5.5F);
                ZoltraakRenderPass.emitFeatheredStarBurst(light, matrix, origin, right, up, muzzleR,
                        1.00F * g, 0.86F * g, 0.40F * g, muzzle);
            }
            float trail = (1F - smoothstep((age - 9.0F) / 15.0F)) * 0.64F;
            if (trail > 0.015F) {
                float g = ZoltraakRenderPass.irisFadeGuard(trail);
                double width = 1.5 + 1.45 * smoothstep(age / 9.5F);
                Vec3 stamp = origin.lerp(beamStart, Math.min(0.16, 0.05 + age * 0.0045));
                ZoltraakRenderPass.emitFeatheredRing(light, matrix, stamp, ny, bv,
                        width * 0.70, width * 0.84, width * 1.0, 24,
                        1.00F * g, 0.46F * g, 0.10F * g, trail);
            }
        }
        if (age >= 6.2F && age < 22.0F) {
            float sky = (float) Math.sin((age - 6.2F) / 15.8F * Math.PI) * 0.82F;
            float fadeEnvelope = ZoltraakRenderPass.irisFadeGuard(sky);
            ZoltraakRenderPass.emitFeatheredStarBurst(light, matrix, beamStart, right, up, radius * 1.10,
                    0.98F * fadeEnvelope, 0.88F * fadeEnvelope, 0.42F * fadeEnvelope, sky);
            if (ZoltraakCinematicClientConfig.isLensFlaresEnabled()) {
                ZoltraakRenderPass.emitFeatheredLensStreak(light, matrix, beamStart, right, up, radius * 1.25,
                        0.14 * (0.4 + 0.6 * sky),
                        0.68 * (0.4 + 0.6 * sky),
                        0.98F * fadeEnvelope, 0.88F * fadeEnvelope, 0.44F * fadeEnvelope, sky * 0.68F,
                        0.98F * fadeEnvelope, 0.52F * fadeEnvelope, 0.10F * fadeEnvelope, sky * 0.36F);
            }
        }
        if (age < 50.0F) {
            float contract = Mth.clamp((age - 7.0F) / 22.0F, 0.0F, 1.0F);
            float fade = (1F - smoothstep((age - 26.0F) / 24.0F)) * 0.56F;
            float g = ZoltraakRenderPass.irisFadeGuard(fade);
            int rings = SKY_RING_HEIGHT_FACTORS.length;
            for (int i = 0; i < rings; i++) {
                double ringY = getSkyRingY(radius, i);
                double ringWorldR = getSkyRingRadius(radius, i) * (1.0 - 0.28 * contract);
                // Upper rings are brighter: ring 0 gets 55% of fade and ring 7 gets 100%.
                float amp = fade * (0.55F + 0.45F * (i / (float) Math.max(1, rings - 1)));
                ZoltraakRenderPass.emitFeatheredRing(light, matrix, center.add(0, ringY, 0), ringAxisX, ringAxisZ,
                        ringWorldR * 0.78, ringWorldR * 0.85, ringWorldR * 0.92, 24,
                        0.98F * g, 0.44F * g, 0.08F * g, amp);
            }
        }
        if (age >= 15.0F && age < 50.0F) {
            float tube = Mth.clamp((age - 15.0F) / 4.2F, 0.06F, 1.0F);
            float fade = 1F - smoothstep((age - 26.0F) / 24.0F);
            float fadeEnvelope = fade * 0.84F;
            float g = ZoltraakRenderPass.irisFadeGuard(fadeEnvelope);
            Vec3 side = beamEnd.subtract(beamStart).cross(toCamera.subtract(beamStart));
            ZoltraakRenderPass.emitFeatheredBeamSegment(light, matrix, beamStart, beamStart.lerp(beamEnd, tube),
                    side.lengthSqr() < 1e-5 ? new Vec3(1, 0, 0) : side.normalize(),
                    radius * (0.04 + 0.12 * fade) * (0.35 + 0.65 * fade),
                    radius * (0.12 + 0.30 * fade) * (0.35 + 0.65 * fade),
                    0.98F * g, 0.90F * g, 0.68F * g, fadeEnvelope,
                    0.98F * g, 0.38F * g, 0.09F * g, fadeEnvelope * 0.56F);
            if (age >= 18.8F && age < 28.8F) {
                float flare = Mth.clamp((age - 18.8F) / 9.2F, 0.0F, 1.0F);
                float amount = flare * (1F - smoothstep((age - 27.6F) / 1.2F)) * 0.80F;
                float fadeEnvelope1 = ZoltraakRenderPass.irisFadeGuard(amount);
                ZoltraakRenderPass.emitFeatheredStarBurst(light, matrix, center.add(0, 0.45, 0), right, up,
                        radius * (0.28 + 0.44 * flare), 1.00F * fadeEnvelope1, 0.88F * fadeEnvelope1, 0.48F * fadeEnvelope1, amount);
            }
        }
        if (bt >= 0.0F && bt < 126.0F) {
            float bProg = Mth.clamp(bt / 126.0F, 0.0F, 1.0F);
            // helmetFade decays by exp(-0.016 bt) and fades out between bProg 0.54 and 1, that is,
            // between bt 68 and 126.
            float helmetFade = (float) Math.exp(-bt * 0.016) * (1F - smoothstep((bProg - 0.54F) / 0.46F));
            if (helmetFade > 0.012F) {
                float g = ZoltraakRenderPass.irisFadeGuard(helmetFade);
                float rise = (float) Math.pow(Mth.clamp(bt / 16.0F, 0.0F, 1.0F), 0.34);
                // crownR uses the same rise curve and 0.88 factor as the standard dome height,
                // without the bloom term.
                double crownR = radius * ZoltraakCinematicClientConfig.getExplosionDomeScale() * 0.88 * rise;
                ZoltraakRenderPass.emitFeatheredRing(light, matrix, center.add(0, 0.18, 0), ringAxisX, ringAxisZ,
                        crownR * 0.54, crownR * 1.12, crownR * 1.70, 28,
                        0.98F * g, 0.62F * g, 0.16F * g, helmetFade * 0.66F);
                ZoltraakRenderPass.emitFeatheredRing(light, matrix, center.add(0, crownR * 0.38, 0), right, up,
                        crownR * 0.78, crownR * 0.96, crownR * 1.16, 28,
                        0.98F * g, 0.48F * g, 0.09F * g, helmetFade * 0.60F);
                ZoltraakRenderPass.emitFeatheredStarBurst(light, matrix, center.add(0, crownR * 0.46, 0), right, up,
                        crownR * 1.04, 0.98F * g, 0.72F * g, 0.24F * g, helmetFade * 0.74F);
            }
        }
        if (bt >= 16.0F && bt < 186.0F) {
            float shellProg = Mth.clamp((bt - 16.0F) / 170.0F, 0.0F, 1.0F);
            // shellFade ramps in over 10% of the window and out from 0.48; g is computed before
            // the threshold test but used only after it.
            float shellFade = smoothstep(shellProg / 0.10F) * (1F - smoothstep(0.48F, 1.0F, shellProg)) * 0.45F;
            float g = ZoltraakRenderPass.irisFadeGuard(shellFade);
            if (shellFade > 0.015F) {
                double shellR = radius * ZoltraakCinematicClientConfig.getExplosionDomeScale();
                ZoltraakRenderPass.emitFeatheredRing(light, matrix, center.add(0, 0.16, 0), ringAxisX, ringAxisZ,
                        shellR * 0.28, shellR * 0.64, shellR * 0.98, 24,
                        0.96F * g, 0.38F * g, 0.06F * g, shellFade);
            }
        }
    }

    /**
     * Quad along start-end, widened across the line of sight: side is perpendicular to both the
     * segment and the direction to the camera and is scaled to radius. Zero-length segments are
     * skipped, and when side vanishes because the camera lies on the line, a unit X offset is
     * used. Blue is fixed at 0.92; u runs along the beam and v across it.
     */
    public static void emitSoftBloomBeamQuad(VertexConsumer buf, Matrix4f matrix, Vec3 start, Vec3 end, Vec3 toCamera, double radius, float r, float g, float a) {
        if (end.subtract(start).lengthSqr() < 1e-5) return;
        Vec3 side = end.subtract(start).cross(toCamera.subtract(start));
        Vec3 normal = side.lengthSqr() < 1e-5 ? new Vec3(1, 0, 0) : side.normalize().scale(radius);
        Vec3 s0 = start.subtract(normal), s1 = start.add(normal), e1 = end.add(normal), e0 = end.subtract(normal);
        r = Mth.clamp(r, 0F, 1F); g = Mth.clamp(g, 0F, 1F); a = Mth.clamp(a, 0F, 1F);
        buf.addVertex(matrix, (float)s0.x, (float)s0.y, (float)s0.z).setUv(0F, 0F).setColor(r, g, 0.92F, a);
        buf.addVertex(matrix, (float)e0.x, (float)e0.y, (float)e0.z).setUv(1F, 0F).setColor(r, g, 0.92F, a);
        buf.addVertex(matrix, (float)e1.x, (float)e1.y, (float)e1.z).setUv(1F, 1F).setColor(r, g, 0.92F, a);
        buf.addVertex(matrix, (float)s1.x, (float)s1.y, (float)s1.z).setUv(0F, 1F).setColor(r, g, 0.92F, a);
    }

    /**
     * Stack of horizontal discs, one per sky ring. Ring j appears as progress passes 0.12 + j *
     * 0.36 / 7, over a 0.14 ramp: ring 7 starts at 0.48 and is full at 0.62. Brightness rises from
     * 52% for ring 0 to 100% for ring 7, and each ring's radius grows from 76% to full as it
     * appears. Even rings spin forward and odd rings backward at 1.15 times the speed, each offset
     * by 0.72 rad per index. The color carries progress, a per-ring charge wrapped into 0..1, and
     * 0.5.
     */
    public static void emitSkyVortexColumn(VertexConsumer buf, Matrix4f matrix, Vec3 center, double radius, float progress, float ringScale, float fade, float charge, double spin) {
        if (fade <= 0.005F) return;
        int rings = SKY_RING_HEIGHT_FACTORS.length;
        float rs = Math.max(1F, rings - 1F);
        for (int j = 0; j < rings; j++) {
            float thr = 0.12F + j * (0.36F / rs);
            float show = smoothstep((progress - thr) / 0.14F);
            if (show <= 0.01F) continue;
            float amp = fade * show * (0.52F + 0.48F * (j / rs));
            double rr = getSkyRingRadius(radius, j) * ringScale * (0.76 + 0.24 * show);
            emitHorizDiscQuad(buf, matrix, center.add(0, getSkyRingY(radius, j), 0), rr,
                    spin * (j % 2 == 0 ? 1.0 : -1.15) + j * 0.72, progress, (charge + j * 0.17F) % 1F, 0.5F, amp);
        }
    }

    /**
     * Camera-facing rectangle with half extents hw along right and hh along up. The corners run
     * counter-clockwise from bottom-left, with v = 1 at the bottom.
     */
    public static void emitBillboardQuad(VertexConsumer buf, Matrix4f matrix, Vec3 center, Vec3 right, Vec3 up, double hw, double hh, float r, float g, float b, float a) {
        Vec3 rx = right.scale(hw), uy = up.scale(hh);
        r = Mth.clamp(r, 0F, 1F); g = Mth.clamp(g, 0F, 1F); b = Mth.clamp(b, 0F, 1F); a = Mth.clamp(a, 0F, 1F);
        Vec3 v0 = center.subtract(rx).subtract(uy), v1 = center.add(rx).subtract(uy), v2 = center.add(rx).add(uy), v3 = center.subtract(rx).add(uy);
        buf.addVertex(matrix, (float)v0.x, (float)v0.y, (float)v0.z).setUv(0F, 1F).setColor(r, g, b, a);
        buf.addVertex(matrix, (float)v1.x, (float)v1.y, (float)v1.z).setUv(1F, 1F).setColor(r, g, b, a);
        buf.addVertex(matrix, (float)v2.x, (float)v2.y, (float)v2.z).setUv(1F, 0F).setColor(r, g, b, a);
        buf.addVertex(matrix, (float)v3.x, (float)v3.y, (float)v3.z).setUv(0F, 0F).setColor(r, g, b, a);
    }

    /**
     * Square in the XZ plane, rotated by rotation radians. Its half extent is radius, so the
     * corners lie radius * √2 from the center: radius 2 puts them about 2.83 away.
     */
    public static void emitHorizDiscQuad(VertexConsumer buf, Matrix4f matrix, Vec3 center, double radius, double rotation, float r, float g, float b, float a) {
        double ux = Math.cos(rotation) * radius, uz = Math.sin(rotation) * radius;
        Vec3 u = new Vec3(ux, 0, uz), v = new Vec3(-uz, 0, ux);
        r = Mth.clamp(r, 0F, 1F); g = Mth.clamp(g, 0F, 1F); b = Mth.clamp(b, 0F, 1F); a = Mth.clamp(a, 0F, 1F);
        Vec3 v0 = center.subtract(u).subtract(v), v1 = center.add(u).subtract(v), v2 = center.add(u).add(v), v3 = center.subtract(u).add(v);
        buf.addVertex(matrix, (float)v0.x, (float)v0.y, (float)v0.z).setUv(0F, 1F).setColor(r, g, b, a);
        buf.addVertex(matrix, (float)v1.x, (float)v1.y, (float)v1.z).setUv(1F, 1F).setColor(r, g, b, a);
        buf.addVertex(matrix, (float)v2.x, (float)v2.y, (float)v2.z).setUv(1F, 0F).setColor(r, g, b, a);
        buf.addVertex(matrix, (float)v3.x, (float)v3.y, (float)v3.z).setUv(0F, 0F).setColor(r, g, b, a);
    }

    /**
     * Eight triangles fanned around center: four arm tips at size along ±right and ±up, joined
     * through waist points at 0.22 * size on the diagonals.
     */
    public static void emitFourPointStar(VertexConsumer buf, Matrix4f matrix, Vec3 center, Vec3 right, Vec3 up, double size, float r, float g, float b, float a) {
        /** Star geometry (not a lens-flare anamorphic streak). */
        r = Mth.clamp(r, 0F, 1F); g = Mth.clamp(g, 0F, 1F); b = Mth.clamp(b, 0F, 1F); a = Mth.clamp(a, 0F, 1F);
        double t = size * 0.22;
        Vec3 n = center.add(up.scale(size)), s = center.subtract(up.scale(size)), e = center.add(right.scale(size)), w = center.subtract(right.scale(size));
        Vec3 ne = center.add(right.scale(t)).add(up.scale(t)), se = center.add(right.scale(t)).subtract(up.scale(t));
        Vec3 sw = center.subtract(right.scale(t)).subtract(up.scale(t)), nw = center.subtract(right.scale(t)).add(up.scale(t));
        emitTri(buf, matrix, center, n, ne, r, g, b, a);
        emitTri(buf, matrix, center, ne, e, r, g, b, a);
        emitTri(buf, matrix, center, e, se, r, g, b, a);
        emitTri(buf, matrix, center, se, s, r, g, b, a);
        emitTri(buf, matrix, center, s, sw, r, g, b, a);
        emitTri(buf, matrix, center, sw, w, r, g, b, a);
        emitTri(buf, matrix, center, w, nw, r, g, b, a);
        emitTri(buf, matrix, center, nw, n, r, g, b, a);
    }

    /**
     * The ring spans radius ± halfWidth with the inner edge floored at 0.1. Example: 0.3 ±
     * 0.42 gives 0.1 to 0.72. It emits two triangles per segment, not quads.
     */
    private static void emitThinHorizRing(VertexConsumer buf, Matrix4f matrix, Vec3 center, double radius, double halfWidth, int segments, float r, float g, float b, float a) {
        r = Mth.clamp(r, 0F, 1F); g = Mth.clamp(g, 0F, 1F); b = Mth.clamp(b, 0F, 1F); a = Mth.clamp(a, 0F, 1F);
        double r0 = Math.max(0.1, radius - halfWidth), r1 = radius + halfWidth;
        for (int i = 0; i < segments; i++) {
            double a0 = i * (Math.PI * 2.0 / segments), a1 = (i + 1) * (Math.PI * 2.0 / segments);
            Vec3 p0 = center.add(Math.cos(a0) * r0, 0, Math.sin(a0) * r0), p1 = center.add(Math.cos(a0) * r1, 0, Math.sin(a0) * r1);
            Vec3 p2 = center.add(Math.cos(a1) * r1, 0, Math.sin(a1) * r1), p3 = center.add(Math.cos(a1) * r0, 0, Math.sin(a1) * r0);
            emitTri(buf, matrix, p0, p1, p2, r, g, b, a);
            emitTri(buf, matrix, p0, p2, p3, r, g, b, a);
        }
    }

    /**
     * Same kind of ring as emitThinHorizRing, but in the plane perpendicular to axis. It uses an
     * ny/bv frame from a cross product with world up, or with world X when the axis is near
     * vertical (cross length² under 0.01), and floors the inner edge at 0.05.
     */
    private static void emitCoaxialBeamRing(VertexConsumer buf, Matrix4f matrix, Vec3 center, Vec3 axis, double radius, double halfWidth, int segments, float r, float g, float b, float a) {
        Vec3 cx = axis.cross(new Vec3(0, 1, 0));
        Vec3 ny = cx.lengthSqr() < 0.01 ? axis.cross(new Vec3(1, 0, 0)).normalize() : cx.normalize();
        Vec3 bv = axis.cross(ny).normalize();
        r = Mth.clamp(r, 0F, 1F); g = Mth.clamp(g, 0F, 1F); b = Mth.clamp(b, 0F, 1F); a = Mth.clamp(a, 0F, 1F);
        double r0 = Math.max(0.05, radius - halfWidth), r1 = radius + halfWidth;
        for (int i = 0; i < segments; i++) {
            double a0 = i * (Math.PI * 2.0 / segments), a1 = (i + 1) * (Math.PI * 2.0 / segments);
            Vec3 d0 = ny.scale(Math.cos(a0)).add(bv.scale(Math.sin(a0)));
            Vec3 d1 = ny.scale(Math.cos(a1)).add(bv.scale(Math.sin(a1)));
            Vec3 p0 = center.add(d0.scale(r0)), p1 = center.add(d0.scale(r1));
            Vec3 p2 = center.add(d1.scale(r1)), p3 = center.add(d1.scale(r0));
            emitTri(buf, matrix, p0, p1, p2, r, g, b, a);
            emitTri(buf, matrix, p0, p2, p3, r, g, b, a);
        }
    }

    /**
     * Icosahedron: the 12 vertices are (±1, ±φ, 0) and their cyclic permutations, and the 20 faces
     * index into them.
     */
    private static final float[][] ICO_V;
    private static final int[][] ICO_F;
    static { float phi = PHI; ICO_V = new float[][]{ {-1,phi,0},{1,phi,0},{-1,-phi,0},{1,-phi,0}, {0,-1,phi},{0,1,phi},{0,-1,-phi},{0,1,-phi}, {phi,0,-1},{phi,0,1},{-phi,0,-1},{-phi,0,1} };
        ICO_F = new int[][]{ {0,11,5},{0,5,1},{0,1,7},{0,7,10},{0,10,11},{1,5,9},{5,11,4},{11,10,2},{10,7,6},{7,1,8},{3,9,4},{3,4,2},{3,2,6},{3,6,8},{3,8,9},{4,9,5},{2,4,11},{6,2,10},{8,6,7},{9,8,1} }; }

    /**
     * Rough boulder. Each icosahedron vertex is scaled per axis (x and z by 0.75..1.25, y by
     * 0.65..1.20) and by a per-vertex jag of 0.52..0.76, then rotated about X and then Y and
     * scaled by radius. Faces are flat-shaded: facet is a half-Lambert term against a fixed key
     * light, and glare is the squared facing toward eye, weighted mostly into red. Every value
     * comes from hashFloat of seed, so a given seed always gives the same shape.
     */
    public static void emitCraggyRockBoulder(VertexConsumer buf, Matrix4f matrix, Vec3 center, Vec3 eye, double radius, float rotX, float rotY, int seed, float fade) {
        float sx = 0.75F + 0.5F * hashFloat(seed + 1), sy = 0.65F + 0.55F * hashFloat(seed + 2), sz = 0.75F + 0.5F * hashFloat(seed + 3);
        Vec3[] v = new Vec3[12];
        for (int i = 0; i < 12; i++) {
            float jag = 0.52F + 0.24F * hashFloat(seed * 13 + i * 7);
            Vector3f p = new Vector3f(ICO_V[i][0] * sx * jag, ICO_V[i][1] * sy * jag, ICO_V[i][2] * sz * jag);
            p.rotateX(rotX).rotateY(rotY).mul((float)radius);
            v[i] = center.add(p.x, p.y, p.z);
        }
        Vec3 toEye = eye.subtract(center);
        // When eye coincides with the boulder, straight down is used as the view direction, so
        // normalize is never given a zero vector.
        Vec3 view = toEye.lengthSqr() > 1e-4 ? toEye.normalize() : new Vec3(0, -1, 0);
        /** Top-lit key so boulders read as carved ore chunks, not flat silhouettes. */
        Vec3 key = new Vec3(0.35, 0.85, 0.30).normalize();
        for (int[] f : ICO_F) {
            Vec3 normal = v[f[1]].subtract(v[f[0]]).cross(v[f[2]].subtract(v[f[0]]));
            // Degenerate faces fall back to the key direction, which gives them full facet light.
            Vec3 shade = normal.lengthSqr() > 1e-6 ? normal.normalize() : key;
            double facet = shade.dot(key) * 0.5 + 0.5;
            double glare = Math.max(0.0, shade.dot(view));
            float r = Mth.clamp((float)(0.045 + 0.080 * facet + 0.920 * glare * glare), 0F, 1F);
            float g = Mth.clamp((float)(0.032 + 0.060 * facet + 0.420 * glare * glare), 0F, 1F);
            float b = Mth.clamp((float)(0.035 + 0.060 * facet + 0.080 * glare * glare), 0F, 1F);
            emitTri(buf, matrix, v[f[0]], v[f[1]], v[f[2]], r, g, b, fade);
        }
    }

    /** Cubic shard model (unit cube faces) for debris variety. */
    private static final float[][] CUBE_V = new float[][]{
            {-1,-1,-1},{1,-1,-1},{1,1,-1},{-1,1,-1},{-1,-1,1},{1,-1,1},{1,1,1},{-1,1,1}};
    /**
     * Twelve triangles, two for each cube face.
     */
    private static final int[][] CUBE_F = new int[][]{
            {0,2,1},{0,3,2},{4,5,6},{4,6,7},{0,1,5},{0,5,4},{3,7,6},{3,6,2},{0,4,7},{0,7,3},{1,2,6},{1,6,5}};

    /**
     * Box shard: a cube scaled per axis (x and z by 0.65..1.20, y by 0.55..1.20) and rotated like
     * the boulders. It is lit only by its cubed facing toward eye, so faces turned away from eye
     * stay near black.
     */
    private static void emitYutaponCubeShard(VertexConsumer buf, Matrix4f matrix, Vec3 center, Vec3 eye,
            double size, float rotX, float rotY, int seed, float fade) {
        float sx = 0.65F + 0.55F * hashFloat(seed + 1);
        float sy = 0.55F + 0.65F * hashFloat(seed + 2);
        float sz = 0.65F + 0.55F * hashFloat(seed + 3);
        Vec3[] verts = new Vec3[8];
        for (int i = 0; i < 8; i++) {
            Vector3f p = new Vector3f(CUBE_V[i][0] * sx, CUBE_V[i][1] * sy, CUBE_V[i][2] * sz);
            p.rotateX(rotX).rotateY(rotY).mul((float)size);
            verts[i] = center.add(p.x, p.y, p.z);
        }
        Vec3 view = eye.subtract(center);
        Vec3 viewN = view.lengthSqr() > 1e-4 ? view.normalize() : new Vec3(0, -1, 0);
        for (int[] f : CUBE_F) {
            Vec3 n = verts[f[1]].subtract(verts[f[0]]).cross(verts[f[2]].subtract(verts[f[0]]));
            Vec3 fn = n.lengthSqr() > 1e-6 ? n.normalize() : viewN;
            double glare = Math.max(0.0, fn.dot(viewN));
            float lit = (float)(glare * glare * glare);
            float r = Mth.clamp(0.035F + 0.96F * lit, 0F, 1F);
            float g = Mth.clamp(0.025F + 0.46F * lit, 0F, 1F);
            float b = Mth.clamp(0.03F + 0.09F * lit, 0F, 1F);
            emitTri(buf, matrix, verts[f[0]], verts[f[1]], verts[f[2]], r, g, b, fade);
        }
    }

    /** Volumetric mushroom-cloud lobe drawn as a triangulated sphere. */
    private static void emitVolumetricMushroomSphere(VertexConsumer buf, Matrix4f matrix, Vec3 center,
            double radius, int vSeg, int hSeg, float jagged, float charge, float progress, float fade,
            float darkCore, float alpha) {
        // The inputs packed into the vertex color are clamped to 0..1 once per call, not once per
        // vertex.
        float progressAt = Mth.clamp(progress, 0F, 1F);
        float fadeAt = Mth.clamp(fade, 0F, 1F);
        float darkCoreAt = Mth.clamp(darkCore, 0F, 1F);
        float alphaAt = Mth.clamp(alpha, 0F, 1F);
        // Latitude runs from the south pole (-π/2) to the north pole. The first triangle of the
        // bottom band and the second of the top band would collapse onto a pole, so they are
        // skipped; with 18 x 28 that leaves 2 * 18 * 28 - 56 = 952 triangles.
        for (int iv = 0; iv < vSeg; iv++) {
            double vt0 = -Math.PI / 2.0 + (double) iv / vSeg * Math.PI;
            double vt1 = -Math.PI / 2.0 + (double) (iv + 1) / vSeg * Math.PI;
            for (int ih = 0; ih < hSeg; ih++) {
                double hr0 = (double) ih / hSeg * Math.PI * 2.0;
                double hr1 = (double) (ih + 1) / hSeg * Math.PI * 2.0;
                if (iv > 0) {
                    emitVolumeSphereVert(buf, matrix, center, radius, vt0, hr0, jagged, charge, progressAt, fadeAt, darkCoreAt, alphaAt);
                    emitVolumeSphereVert(buf, matrix, center, radius, vt0, hr1, jagged, charge, progressAt, fadeAt, darkCoreAt, alphaAt);
                    emitVolumeSphereVert(buf, matrix, center, radius, vt1, hr1, jagged, charge, progressAt, fadeAt, darkCoreAt, alphaAt);
                }
                if (iv < vSeg - 1) {
                    emitVolumeSphereVert(buf, matrix, center, radius, vt0, hr0, jagged, charge, progressAt, fadeAt, darkCoreAt, alphaAt);
                    emitVolumeSphereVert(buf, matrix, center, radius, vt1, hr1, jagged, charge, progressAt, fadeAt, darkCoreAt, alphaAt);
                    emitVolumeSphereVert(buf, matrix, center, radius, vt1, hr0, jagged, charge, progressAt, fadeAt, darkCoreAt, alphaAt);
                }
            }
        }
    }

    /**
     * Unit-sphere direction at latitude vt and longitude hr, used both to place the vertex and as
     * its normal. The UV carries jagged and charge, and the color carries progress, fade, darkCore
     * and alpha.
     */
    private static void emitVolumeSphereVert(VertexConsumer buf, Matrix4f matrix, Vec3 center, double radius,
            double vt, double hr, float jagged, float charge, float progress, float fade, float darkCore, float alpha) {
        float vx = (float)(Math.cos(vt) * Math.sin(hr)), vy = (float)Math.sin(vt), vz = (float)(Math.cos(vt) * Math.cos(hr));
        buf.addVertex(matrix, (float)(center.x + vx * radius), (float)(center.y + vy * radius), (float)(center.z + vz * radius))
           .setUv(jagged, charge).setColor(progress, fade, darkCore, alpha).setNormal(vx, vy, vz);
    }

    /** Deformed dome shell of the mushroom fireball. */
    private static void emitPyroclasticExplosionDome(VertexConsumer buf, Matrix4f matrix, Vec3 center,
            double radius, float progress, float fade, float whiteCore, float alpha, float turbulence, float jagged) {
        // The dome sweeps latitude from 0.16π below the horizon to the top pole, in 30 bands of 56
        // segments. The second triangle of the top band is skipped because it would collapse onto
        // the pole, which leaves 30 * 56 + 29 * 56 = 3304 triangles.
        int vertical = 30;
        int horizontal = 56;
        double bottom = -Math.PI * 0.16;
        double top = Math.PI * 0.50;
        // A whiteCore at or below 0.35 marks the body shell, which widens with progress
        // (1.06..1.10) and stretches upward (0.98..1.10, reached by progress 0.65). Halo shells
        // keep fixed scales of 1.04 and 1.02.
        double scaleXZ = whiteCore <= 0.35F ? 1.06 + 0.04 * progress : 1.04;
        double scaleY = whiteCore <= 0.35F ? 0.98 + 0.12 * smoothstep(progress / 0.65F) : 1.02;
        float progressAt = Mth.clamp(progress, 0F, 1F);
        float fadeAt = Mth.clamp(fade, 0F, 1F);
        float whiteCoreAt = Mth.clamp(whiteCore, 0F, 1F);
        float alphaAt = Mth.clamp(alpha, 0F, 1F);
        for (int iv = 0; iv < vertical; iv++) {
            float vProg0 = iv / (float)vertical;
            float vProg1 = (iv + 1) / (float)vertical;
            double vt0 = Mth.lerp(vProg0, bottom, top);
            double vt1 = Mth.lerp(vProg1, bottom, top);
            for (int ih = 0; ih < horizontal; ih++) {
                float hProg0 = ih / (float)horizontal;
                float hProg1 = (ih + 1) / (float)horizontal;
                double hr0 = hProg0 * Math.PI * 2.0;
                double hr1 = hProg1 * Math.PI * 2.0;
                emitPyroVertex(buf, matrix, center, radius, scaleXZ, scaleY, jagged, turbulence, vt0, hr0, hProg0, vProg0, progressAt, fadeAt, whiteCoreAt, alphaAt);
                emitPyroVertex(buf, matrix, center, radius, scaleXZ, scaleY, jagged, turbulence, vt0, hr1, hProg1, vProg0, progressAt, fadeAt, whiteCoreAt, alphaAt);
                emitPyroVertex(buf, matrix, center, radius, scaleXZ, scaleY, jagged, turbulence, vt1, hr1, hProg1, vProg1, progressAt, fadeAt, whiteCoreAt, alphaAt);
                if (iv < vertical - 1) {
                    emitPyroVertex(buf, matrix, center, radius, scaleXZ, scaleY, jagged, turbulence, vt0, hr0, hProg0, vProg0, progressAt, fadeAt, whiteCoreAt, alphaAt);
                    emitPyroVertex(buf, matrix, center, radius, scaleXZ, scaleY, jagged, turbulence, vt1, hr1, hProg1, vProg1, progressAt, fadeAt, whiteCoreAt, alphaAt);
                    emitPyroVertex(buf, matrix, center, radius, scaleXZ, scaleY, jagged, turbulence, vt1, hr0, hProg0, vProg1, progressAt, fadeAt, whiteCoreAt, alphaAt);
                }
            }
        }
    }

    /**
     * Vertex on the deformed dome. cauliflower adds three sine lobes around the dome (3, 5 and 7
     * per turn, weighted 0.50, 0.35 and 0.15, so they sum to at most 1) that drift with
     * turbulence, scaled by jagged and damped toward the top by max(0.15, cos latitude). With
     * jagged 0.055 the radius varies by at most ±5.5% at the horizon. The normal stays the
     * undeformed sphere direction.
     */
    private static void emitPyroVertex(VertexConsumer buf, Matrix4f matrix, Vec3 center, double radius, double scaleXZ,
            double scaleY, float jagged, float turbulence, double vt, double hr, float u, float v,
            float progress, float fade, float whiteCore, float alpha) {
        double cosV = Math.cos(vt), sinV = Math.sin(vt), cosH = Math.cos(hr), sinH = Math.sin(hr);
        double cauliflower = 1.0 + jagged * (Math.sin(hr * 3.0 + turbulence * 1.4) * 0.50 + Math.cos(hr * 5.0 - vt * 2.5 - turbulence * 1.9) * 0.35 + Math.sin(hr * 7.0 + vt * 3.0 + turbulence * 1.1) * 0.15) * Math.max(0.15, cosV);
        float vx = (float)(cosV * sinH), vy = (float)sinV, vz = (float)(cosV * cosH);
        buf.addVertex(matrix, (float)(center.x + vx * radius * scaleXZ * cauliflower),
                      (float)(center.y + vy * radius * scaleY * cauliflower),
                      (float)(center.z + vz * radius * scaleXZ * cauliflower))
           .setUv(u, v).setColor(progress, fade, whiteCore, alpha).setNormal(vx, vy, vz);
    }

    /**
     * Plain triangle with position and color only, and no UV.
     */
    private static void emitTri(VertexConsumer buf, Matrix4f matrix, Vec3 a, Vec3 b, Vec3 c, float r, float g, float bb, float alpha) {
        buf.addVertex(matrix, (float)a.x, (float)a.y, (float)a.z).setColor(r, g, bb, alpha);
        buf.addVertex(matrix, (float)b.x, (float)b.y, (float)b.z).setColor(r, g, bb, alpha);
        buf.addVertex(matrix, (float)c.x, (float)c.y, (float)c.z).setColor(r, g, bb, alpha);
    }

    /**
     * Integer hash of n mapped to (0, 1]: the masked 31-bit result, divided by 2^30 and halved,
     * lies in [0, 1) and is subtracted from 1. Java int overflow wraps, so the results are
     * deterministic; n = 0 gives 1 - 1376312589 / 2^31 ≈ 0.359.
     */
    public static float hashFloat(int n) { int x = (n << 13) ^ n; return 1F - ((x * (x * x * 15731 + 789221) + 1376312589) & 0x7fffffff) / 1073741824F * 0.5F; }
    /**
     * Cubic ease 3t² - 2t³ on t clamped to 0..1: t = 0.25 gives 0.15625, and inputs outside the
     * range return 0 or 1.
     */
    public static float smoothstep(float t) { t = Mth.clamp(t, 0F, 1F); return t * t * (3F - 2F * t); }
    /**
     * Remaps x from edge0..edge1 into 0..1 first. The width has a floor of 0.00001, so equal edges
     * do not divide by zero.
     */
    public static float smoothstep(float edge0, float edge1, float x) { return smoothstep((x - edge0) / Math.max(0.00001F, edge1 - edge0)); }

    /**
     * Per-frame snapshot for the deferred replay: the entity, its partial tick, its
     * camera-relative pose, and the model-view and projection matrices captured in
     * onRenderLevelStage.
     */
    private record DeferredExplosion(ExplosionMagicEntity entity, float partial, PoseStack pose, Matrix4f modelView, Matrix4f projection) {}
}
