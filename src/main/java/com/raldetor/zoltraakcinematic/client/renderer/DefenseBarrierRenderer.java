/*
 * Keeps the client's copy of each entity's defense barrier and draws it every frame. applySync
 * stores slot, clamped health and the holder's tick of its last hit, keyed by entity id.
 * onRenderLevelStage walks that map, drops holders no longer in the level and hands each remaining
 * one to a DeferredStageDraws, which calls renderInternal at once or replays it in the later
 * passes. renderInternal builds fills and seams from the shared GeodesicDomeData, and cellAlpha
 * picks each cell's transparency from the first-person view setting.
 */
package com.raldetor.zoltraakcinematic.client.renderer;

import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicClientConfig;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

/**
 * Draws the defense barriers the server reports (DefenseBarrierSyncPayload): a 360 dome of
 * GeodesicDomeData cells around its holder, or the front cap of those cells as a directional
 * shield. Like ExplosionMagicRenderer it draws after translucent blocks, or, while a shader pack
 * is in use, captures each barrier for renderIrisPhase1 and renderDeferred.
 */
public final class DefenseBarrierRenderer {
    /** The 360 dome's slot, as DefenseEvents numbers it; slot 0 is the directional shield. */
    public static final int SLOT_DOME = 1;
    /** Radius of the dome around the holder's body centre. */
    public static final double DOME_RADIUS = 1.7;
    /** Distance of the shield cap from the holder's body centre. */
    public static final double SHIELD_RADIUS = 1.4;
    /** Cells within 60 degrees of the facing form the shield, matching what it covers. */
    public static final double SHIELD_CAP_COS = 0.5;
    /** Half width of a lattice seam in blocks. */
    public static final double SEAM_HALF_WIDTH = 0.018;
    /** Ticks a hit keeps the barrier brighter. */
    public static final float HIT_FLASH_TICKS = 10.0F;
    /** First-person MINIMAL view: the lattice at this share of barrierOpacity. */
    public static final float MINIMAL_VIEW_SCALE = 0.3F;
    /** First-person EDGE_ONLY view: only cells further than about 60 degrees from the crosshair. */
    public static final double EDGE_ONLY_COS = 0.5;

    /** Barriers by holder entity id, as last reported by the server. */
    private static final Map<Integer, ClientBarrier> ACTIVE = new ConcurrentHashMap<>();
    /** Draws now or captured by holder entity id. */
    private static final DeferredStageDraws<Shown> DRAWS = new DeferredStageDraws<>(
            (shown, pt, pose, source, irisProxy) -> renderInternal(shown.holder, shown.barrier, pt, pose, source, irisProxy),
            ZoltraakCinematicClientConfig::getBarrierGlow);

    /**
     * Never changed after construction; applySync replaces the whole entry rather than editing its
     * fields.
     */
    private static final class ClientBarrier {
        final int slot;
        final float health;
        /** Holder tickCount at the last hit; far in the past when never hit. */
        final float hitTick;

        ClientBarrier(int slot, float health, float hitTick) {
            this.slot = slot;
            this.health = health;
            this.hitTick = hitTick;
        }
    }

    /** A barrier as drawn, with the holder it was reported for. */
    private record Shown(Entity holder, ClientBarrier barrier) {}

    private DefenseBarrierRenderer() {}

    /** Stores what the server reported; slot -1 removes the holder's barrier. */
    public static void applySync(int entityId, int slot, float healthFraction, boolean hit) {
        // Any negative slot removes the entry.
        if (slot < 0) {
            ACTIVE.remove(entityId);
            return;
        }
        ClientBarrier previous = ACTIVE.get(entityId);
        // A report keeps the previous hit time unless it carries a hit. The -1000 start means a
        // new barrier has no flash, since 1 - (tick + 1000) / 10 clamps to 0.
        float hitTick = previous != null ? previous.hitTick : -1000.0F;
        Minecraft mc = Minecraft.getInstance();
        Entity holder = mc.level != null ? mc.level.getEntity(entityId) : null;
        // A hit reported before the holder is loaded on the client is dropped, and the old hit
        // time is kept.
        if (hit && holder != null) hitTick = holder.tickCount;
        // Health is clamped to 0..1, which keeps strength in renderInternal between 0.5 and 1.
        ACTIVE.put(entityId, new ClientBarrier(slot, Mth.clamp(healthFraction, 0.0F, 1.0F), hitTick));
    }

    /** The barrier slot the client knows for this entity, or -1 when it has none. */
    public static int getClientSlot(int entityId) {
        ClientBarrier barrier = ACTIVE.get(entityId);
        return barrier != null ? barrier.slot : -1;
    }

    /** Drops every known barrier and pending draw (leaving a level). */
    public static void resetState() {
        ACTIVE.clear();
        clearDeferred();
    }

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
        // With no barriers, captures left from an earlier frame are dropped too, so the deferred
        // passes draw nothing.
        if (ACTIVE.isEmpty()) { clearDeferred(); return; }
        Minecraft mc = Minecraft.getInstance();
        // The ConcurrentHashMap lets entries be removed while this loop walks it, without a
        // ConcurrentModificationException.
        for (Map.Entry<Integer, ClientBarrier> entry : ACTIVE.entrySet()) {
            // mc.level is not null here, because begin returns null when there is no level.
            Entity holder = mc.level.getEntity(entry.getKey());
            // A holder that left the level takes its barrier along.
            if (holder == null || holder.isRemoved()) {
                ACTIVE.remove(entry.getKey());
                continue;
            }
            DRAWS.add(frame, holder, new Shown(holder, entry.getValue()));
        }
    }

    /** Emissive proxies of the captured barriers; skipped when barrier glow is off. */
    public static void renderIrisPhase1(MultiBufferSource.BufferSource bufferSource, Matrix4fStack modelViewStack) {
        DRAWS.renderIrisPhase1(bufferSource, modelViewStack);
    }

    public static void renderDeferred(MultiBufferSource.BufferSource bufferSource, Matrix4fStack modelViewStack) {
        DRAWS.renderDeferred(bufferSource, modelViewStack);
    }

    /**
     * The pose sits at the holder's feet. Cells and seams are drawn around the body centre:
     * faint fills and brighter seams (LIGHT, triangles), or only the seams as emissive quads for
     * the shader-pack proxy pass.
     */
    private static void renderInternal(Entity holder, ClientBarrier barrier, float pt, Matrix4f pose,
                                       MultiBufferSource source, boolean irisProxy) {
        Minecraft mc = Minecraft.getInstance();
        // Example: a hit at tick 100, drawn at tick 104 with partial 0.5, gives 1 - 4.5/10 = 0.55.
        // From tick 110 on the flash is 0.
        float flash = Mth.clamp(1.0F - (holder.tickCount + pt - barrier.hitTick) / HIT_FLASH_TICKS, 0.0F, 1.0F);
        boolean dome = barrier.slot == SLOT_DOME;
        double radius = dome ? DOME_RADIUS : SHIELD_RADIUS;
        Vec3 centre = new Vec3(0.0, holder.getBbHeight() * 0.5, 0.0);
        // The shield faces where its holder faces, flat, as DefenseEvents decides what it covers.
        double yaw = Math.toRadians(holder.getViewYRot(pt));
        // Yaw 0 gives facing (0, 0, 1) and yaw 90 gives (-1, 0, 0); the y part is dropped, so
        // looking up or down does not tilt the shield.
        Vec3 facing = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        // Counts as first person only when the holder is the local player, the camera is on that
        // player and the view is first person. Other players, spectating and third person always
        // see the full barrier.
        boolean firstPerson = mc.player != null && holder == mc.player && mc.getCameraEntity() == mc.player
                && mc.options.getCameraType().isFirstPerson();
        Vec3 look = holder.getViewVector(pt);
        String view = ZoltraakCinematicClientConfig.getBarrierView();
        float opacity = ZoltraakCinematicClientConfig.getBarrierOpacity();
        // A worn barrier is fainter; a hit turns it towards white.
        float strength = 0.5F + 0.5F * barrier.health;
        // Colour runs from (0.45, 0.85, 1) at rest to white at full flash.
        float r = Mth.lerp(flash, 0.45F, 1.0F), g = Mth.lerp(flash, 0.85F, 1.0F), b = 1.0F;

        VertexConsumer buf = source.getBuffer(irisProxy ? ZoltraakRenderTypes.IRIS_EMISSIVE_QUAD : ZoltraakRenderTypes.LIGHT);
        if (!irisProxy) {
            for (GeodesicDomeData.Cell cell : GeodesicDomeData.CELLS) {
                if (!dome && cell.center().dot(facing) < SHIELD_CAP_COS) continue;
                float a = cellAlpha(firstPerson, view, opacity, cell.center().dot(look), flash);
                // MINIMAL and EDGE_ONLY draw only the lattice.
                if (a <= 0.004F || (firstPerson && ("MINIMAL".equals(view) || "EDGE_ONLY".equals(view)))) continue;
                // Example: alpha 1, full health and no flash give a fill of 0.12; a full flash
                // gives 0.37. Rim vertices get 60 percent of that, so each cell fades from its
                // centre outward.
                float fill = a * strength * (0.12F + 0.25F * flash);
                Vec3 c = centre.add(cell.center().scale(radius));
                Vec3[] v = cell.vertices();
                // Each cell is a fan, one triangle from its centre to each pair of neighbouring
                // vertices, with the last vertex wrapping back to the first.
                for (int i = 0; i < v.length; i++) {
                    Vec3 p0 = centre.add(v[i].scale(radius));
                    Vec3 p1 = centre.add(v[(i + 1) % v.length].scale(radius));
                    ZoltraakRenderPass.addColorVertex(buf, pose, c.x, c.y, c.z, r, g, b, fill);
                    ZoltraakRenderPass.addColorVertex(buf, pose, p0.x, p0.y, p0.z, r, g, b, fill * 0.6F);
                    ZoltraakRenderPass.addColorVertex(buf, pose, p1.x, p1.y, p1.z, r, g, b, fill * 0.6F);
                }
            }
        }
        for (GeodesicDomeData.Edge edge : GeodesicDomeData.EDGES) {
            if (!dome && edge.normal().dot(facing) < SHIELD_CAP_COS) continue;
            float a = cellAlpha(firstPerson, view, opacity, edge.normal().dot(look), flash) * strength * (0.55F + 0.45F * flash);
            if (a <= 0.004F) continue;
            Vec3 p0 = centre.add(edge.p1().scale(radius));
            Vec3 p1 = centre.add(edge.p2().scale(radius));
            // side lies across the seam, within the surface. A zero-length edge, or one parallel
            // to its normal, gives a near-zero cross product and is skipped.
            Vec3 side = p1.subtract(p0).cross(edge.normal());
            if (side.lengthSqr() < 1.0E-10) continue;
            side = side.normalize().scale(SEAM_HALF_WIDTH);
            // The quad is 2 * SEAM_HALF_WIDTH, 0.036 blocks, wide across the seam.
            Vec3 q0 = p0.subtract(side), q1 = p0.add(side), q2 = p1.add(side), q3 = p1.subtract(side);
            // The proxy type takes quads with UVs. LIGHT takes triangles, so the same corners go
            // out as q0 q1 q2 and q0 q2 q3.
            if (irisProxy) {
                ZoltraakRenderPass.addProxyVertex(buf, pose, q0, 0.0F, 0.0F, r, g, b, a);
                ZoltraakRenderPass.addProxyVertex(buf, pose, q1, 1.0F, 0.0F, r, g, b, a);
                ZoltraakRenderPass.addProxyVertex(buf, pose, q2, 1.0F, 1.0F, r, g, b, a);
                ZoltraakRenderPass.addProxyVertex(buf, pose, q3, 0.0F, 1.0F, r, g, b, a);
            } else {
                ZoltraakRenderPass.addColorVertex(buf, pose, q0.x, q0.y, q0.z, r, g, b, a);
                ZoltraakRenderPass.addColorVertex(buf, pose, q1.x, q1.y, q1.z, r, g, b, a);
                ZoltraakRenderPass.addColorVertex(buf, pose, q2.x, q2.y, q2.z, r, g, b, a);
                ZoltraakRenderPass.addColorVertex(buf, pose, q0.x, q0.y, q0.z, r, g, b, a);
                ZoltraakRenderPass.addColorVertex(buf, pose, q2.x, q2.y, q2.z, r, g, b, a);
                ZoltraakRenderPass.addColorVertex(buf, pose, q3.x, q3.y, q3.z, r, g, b, a);
            }
        }
        if (irisProxy) {
            ZoltraakRenderTypes.endIrisBatch(source, ZoltraakRenderTypes.IRIS_EMISSIVE_QUAD);
        } else {
            // Bloom uses the glow setting but never less than 0.45, so barriers keep some bloom
            // even when the setting is low.
            ZoltraakRenderPass.endBatchWithBloom(source, ZoltraakRenderTypes.LIGHT,
                    Math.max(0.45F, ZoltraakCinematicClientConfig.getBarrierGlow()));
        }
    }

    /**
     * Alpha of one cell. Others, and the holder in third person, see the full barrier. In first
     * person barrierView decides, scaled by barrierOpacity and raised by a hit: CENTER_FADE
     * clears cells near the crosshair (lookDot is the cell's cosine to the view), MINIMAL is a
     * faint lattice, EDGE_ONLY keeps only the outer cells, FULL is full strength.
     */
    private static float cellAlpha(boolean firstPerson, String view, float opacity, double lookDot, float flash) {
        if (!firstPerson) return 1.0F;
        // The flash is added to opacity, so a hit briefly brings back a barrier that has been
        // faded.
        float shown = Mth.clamp(opacity + flash, 0.0F, 1.0F);
        return switch (view) {
            case "FULL" -> 1.0F;
            // Example: opacity 0.5 gives 0.5 * 0.3 = 0.15, plus any flash.
            case "MINIMAL" -> Mth.clamp(opacity * MINIMAL_VIEW_SCALE + flash, 0.0F, 1.0F);
            case "EDGE_ONLY" -> lookDot < EDGE_ONLY_COS ? shown : 0.0F;
            // Clear above cosine 0.9 (about 26 degrees), full below 0.55.
            default -> shown * (1.0F - Mth.clamp(((float) lookDot - 0.55F) / 0.35F, 0.0F, 1.0F));
        };
    }
}
