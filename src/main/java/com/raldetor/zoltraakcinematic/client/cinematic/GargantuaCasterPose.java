/*
 * Tracks a per-player fade weight for a casting arm pose, updated once per client tick from the
 * spell library's client cast data. That weight is then read during model posing to bend two arm
 * parts toward fixed angles. clientTick raises the weight by 0.1 per tick while the player casts
 * Gargantua and lowers it by 0.15 otherwise, saving the old value first. getPoseWeight
 * interpolates between the two values with the frame's partial tick, and apply smooths the result
 * and lerps the arm rotations. Entries are created only once a player starts casting and are
 * dropped when fully faded or the player leaves the level.
 */
package com.raldetor.zoltraakcinematic.client.cinematic;

import com.raldetor.zoltraakcinematic.spell.GargantuaSpell;

import io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData;
import io.redspace.ironsspellbooks.player.ClientMagicData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Client arm pose for players casting Gargantua, driven by ISSS ClientMagicData. */
public final class GargantuaCasterPose {
    private GargantuaCasterPose() {}

    /** True if the player is casting Gargantua; the local player is checked via its own cast state first. */
    private static boolean isCastingGargantua(Minecraft mc, Player player) {
        // The cast state is compared by spell id string.
        String gargantuaId = GargantuaSpell.ID.toString();
        if (mc.player != null && mc.player.getId() == player.getId()
                && ClientMagicData.isCasting()
                && gargantuaId.equals(ClientMagicData.getCastingSpellId())) return true;
        // Used for other players, and for the local player when its own cast state did not match.
        SyncedSpellData data = ClientMagicData.getSyncedSpellData(player);
        return data != null && data.isCasting() && gargantuaId.equals(data.getCastingSpellId());
    }

    /**
     * weight stays within 0..1; prevWeight is its value one tick earlier.
     */
    private static final class PoseState {
        float prevWeight;
        float weight;
    }

    private static final Map<UUID, PoseState> POSE_STATES = new HashMap<>();

    public static void clientTick(Minecraft mc) {
        // With no level, all fade state is dropped.
        if (mc.level == null) { POSE_STATES.clear(); return; }
        // No seen-set is allocated while nothing is tracked.
        java.util.Set<java.util.UUID> seen = POSE_STATES.isEmpty() ? null : new java.util.HashSet<>();
        for (Player player : mc.level.players()) {
            UUID id = player.getUUID();
            boolean casting = isCastingGargantua(mc, player);
            PoseState state = POSE_STATES.get(id);
            // Idle players with no entry are skipped, so no record is created for them.
            if (!casting && state == null) continue;
            if (state == null) { state = new PoseState(); POSE_STATES.put(id, state); }
            if (seen != null) seen.add(id);
            // Keep the previous weight so getPoseWeight can interpolate between ticks.
            state.prevWeight = state.weight;
            // Example: from 0 it takes about ten casting ticks to reach 1, and from 1 about seven
            // idle ticks to reach 0.
            state.weight = casting
                    ? Math.min(1f, state.weight + 0.1f)
                    : Math.max(0f, state.weight - 0.15f);
        }
        // Evict players no longer in the level and records that have fully faded out.
        if (!POSE_STATES.isEmpty()) {
            var it = POSE_STATES.entrySet().iterator();
            while (it.hasNext()) {
                var e = it.next();
                PoseState state = e.getValue();
                // When the map was empty at tick start, seen is null and nothing counts as unseen.
                // A record is kept for one more tick after weight hits 0, until prevWeight is 0
                // too.
                boolean unseen = seen != null && !seen.contains(e.getKey());
                if (unseen || (state.weight <= 0f && state.prevWeight <= 0f)) it.remove();
            }
        }
    }

    public static float getPoseWeight(LivingEntity entity) {
        // Non-player entities never get the pose.
        if (!(entity instanceof Player player)) return 0f;
        PoseState state = POSE_STATES.get(player.getUUID());
        if (state == null || (state.prevWeight <= 0f && state.weight <= 0f)) return 0f;
        // Interpolate with the live timer so the fade is smooth at any framerate.
        Minecraft mc = Minecraft.getInstance();
        // While paused or without a level, the current tick's weight is used unblended.
        float partial = 1f;
        if (mc.level != null && !mc.isPaused()) {
            try {
                partial = mc.getTimer().getGameTimeDeltaPartialTick(false);
            } catch (Throwable ignored) {
                partial = 1f;
            }
        }
        // Example: prevWeight 0.3, weight 0.4 and partial 0.5 give 0.35.
        return net.minecraft.util.Mth.lerp(partial, state.prevWeight, state.weight);
    }

    public static void apply(
            LivingEntity entity,
            ModelPart primary,
            ModelPart offhand,
            float shotPitchDeg,
            float shotYawDeg
    ) {
        float weight = getPoseWeight(entity);
        if (weight <= 0.001f) return;
        // Smoothstep: a weight of 0.25 gives 0.15625, 0.5 stays 0.5, and 1 stays 1.
        float eased = weight * weight * (3f - 2f * weight);

        float pitchAdjust = (float) Math.toRadians(shotPitchDeg);
        // The arms follow only part of the yaw.
        float yawAdjust = (float) Math.toRadians(shotYawDeg) * 0.4f;
        // Target angles are in radians: fixed bases plus the shot pitch and the scaled yaw. The
        // two arms use different bases and opposite roll.
        float primaryPitch = -1.35f + pitchAdjust;
        float primaryYaw = -0.25f + yawAdjust;
        float primaryRoll = 0.35f;
        float offhandPitch = -0.95f + pitchAdjust;
        float offhandYaw = 0.35f + yawAdjust;
        float offhandRoll = -0.45f;

        // Each rotation lerps from whatever the model already set, so eased 1 fully replaces it
        // and eased 0.5 lands halfway.
        primary.xRot = net.minecraft.util.Mth.lerp(eased, primary.xRot, primaryPitch);
        primary.yRot = net.minecraft.util.Mth.lerp(eased, primary.yRot, primaryYaw);
        primary.zRot = net.minecraft.util.Mth.lerp(eased, primary.zRot, primaryRoll);
        offhand.xRot = net.minecraft.util.Mth.lerp(eased, offhand.xRot, offhandPitch);
        offhand.yRot = net.minecraft.util.Mth.lerp(eased, offhand.yRot, offhandYaw);
        offhand.zRot = net.minecraft.util.Mth.lerp(eased, offhand.zRot, offhandRoll);
    }
}
