/*
 * Keeps at most one defense barrier per player, in a map keyed by UUID and shared by the server
 * event listeners. castBarrier creates or replaces a barrier; incoming damage drains its health,
 * projectile impacts on it are cancelled, and the player tick ages it until it breaks. Every
 * change is broadcast with sync as a slot and a health fraction. register must run once so the
 * listeners are attached.
 */
package com.raldetor.zoltraakcinematic.event;

import com.raldetor.zoltraakcinematic.ZoltraakDamage;
import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicConfig;
import com.raldetor.zoltraakcinematic.network.DefenseBarrierSyncPayload;

import io.redspace.ironsspellbooks.entity.spells.AbstractMagicProjectile;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server side of the defense barrier: DefenseCastPayload gives its sender a directional shield
 * (slot 0) or a 360 dome (slot 1) that absorbs covered damage and deflects projectiles until its
 * health is spent or its time runs out. Every change is sent to the clients of the level.
 */
public final class DefenseEvents {
    /**
     * Slot numbers are sent to clients as they are; sync sends -1 when there is no barrier.
     */
    public static final int SLOT_SHIELD = 0;
    public static final int SLOT_DOME = 1;
    /** Health of a directional shield before hpScale. */
    public static final float SHIELD_BASE_HEALTH = 40.0F;
    /** Health of a 360 dome before hpScale; lower, since it covers every side. */
    public static final float DOME_BASE_HEALTH = 30.0F;
    /**
     * The shield covers hits whose horizontal direction lies within 60 degrees of where its
     * holder faces (cos 60° = 0.5).
     */
    public static final double SHIELD_COVER_COS = 0.5;
    /** Deflected arrows and plain projectiles fly back at this fraction of their speed. */
    public static final double DEFLECT_SPEED = 0.4;

    /**
     * A concurrent map keyed by player UUID; putting a new barrier replaces the old one.
     */
    private static final Map<UUID, Barrier> BARRIERS = new ConcurrentHashMap<>();

    /** One barrier; health and ticksLeft count down. */
    public static final class Barrier {
        public final int slot;
        public final float maxHealth;
        public float health;
        /**
         * Decremented once per player tick; the barrier breaks when it reaches 0.
         */
        public int ticksLeft;

        Barrier(int slot, float maxHealth, int ticksLeft) {
            this.slot = slot;
            this.maxHealth = maxHealth;
            this.health = maxHealth;
            this.ticksLeft = ticksLeft;
        }
    }

    private DefenseEvents() {}

    public static void register() {
        NeoForge.EVENT_BUS.addListener(DefenseEvents::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(DefenseEvents::onProjectileImpact);
        NeoForge.EVENT_BUS.addListener(DefenseEvents::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(DefenseEvents::onLoggedOut);
    }

    /** The player's standing barrier, or null. */
    public static Barrier getBarrier(Player player) {
        return BARRIERS.get(player.getUUID());
    }

    /**
     * Gives the player a fresh barrier of the slot's kind, replacing any barrier it had. Other
     * slot numbers are ignored.
     */
    public static void castBarrier(ServerPlayer player, int slot) {
        if (slot != SLOT_SHIELD && slot != SLOT_DOME) return;
        // Health is the base times hpScale; for example, a shield with a scale of 1.5 gets 60.
        // Casting again replaces the barrier, so health and time start over.
        float base = slot == SLOT_SHIELD ? SHIELD_BASE_HEALTH : DOME_BASE_HEALTH;
        float health = (float) (base * ZoltraakCinematicConfig.getBarrierHpScale());
        BARRIERS.put(player.getUUID(), new Barrier(slot, health, ZoltraakCinematicConfig.getBarrierDurationTicks()));
        sync(player, false);
    }

    /**
     * Whether the barrier covers something arriving from from. The dome covers every side; the
     * shield only the front. A null position (fall, drowning, starving) is never covered.
     */
    static boolean covers(Barrier barrier, Player player, Vec3 from) {
        if (from == null) return false;
        // For a dome the direction is never checked; only a null source position is left
        // uncovered.
        if (barrier.slot == SLOT_DOME) return true;
        Vec3 to = from.subtract(player.position());
        Vec3 flat = new Vec3(to.x, 0.0, to.z);
        // Straight above or below counts as the front.
        if (flat.lengthSqr() < 1.0E-6) return true;
        double yaw = Math.toRadians(player.getYRot());
        Vec3 facing = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        // Uses the same yaw-to-facing convention as the boss: at yaw 0 the player faces +Z. An
        // offset of (1, 0, 1) normalizes to a dot of about 0.707 and is covered; an offset of (1,
        // 0, 0) gives a dot of 0 and is not.
        return flat.normalize().dot(facing) >= SHIELD_COVER_COS;
    }

    private static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // While ZoltraakDamage reports that barriers are bypassed, the damage is left untouched.
        if (ZoltraakDamage.isBypassingBarriers()) return;
        Barrier barrier = BARRIERS.get(player.getUUID());
        if (barrier == null || !covers(barrier, player, event.getSource().getSourcePosition())) return;
        float amount = event.getAmount();
        // Zero or negative damage costs the barrier nothing.
        if (amount <= 0.0F) return;
        // Example with 40 health: a 15 hit leaves 25 and is cancelled; a 50 hit breaks the barrier
        // and lets 10 through; a hit of exactly 40 breaks it and is fully cancelled.
        if (amount < barrier.health) {
            barrier.health -= amount;
            event.setCanceled(true);
            sync(player, true);
            return;
        }
        // The barrier breaks; whatever its health did not take goes through.
        float rest = amount - barrier.health;
        breakBarrier(player);
        if (rest <= 0.0F) event.setCanceled(true);
        else event.setAmount(rest);
    }

    private static void onProjectileImpact(ProjectileImpactEvent event) {
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)) return;
        // Only entity hits on server players are handled; block hits pass.
        if (!(hit.getEntity() instanceof ServerPlayer player)) return;
        Barrier barrier = BARRIERS.get(player.getUUID());
        if (barrier == null) return;
        Projectile projectile = event.getProjectile();
        Entity owner = projectile.getOwner();
        // The holder's own and its allies' projectiles pass.
        if (owner == player || (owner != null && owner.isAlliedTo(player))) return;
        // Coverage is tested from where the projectile is at the moment of impact.
        if (!covers(barrier, player, projectile.position())) return;
        if (projectile instanceof AbstractMagicProjectile) {
            if (!ZoltraakCinematicConfig.isBarrierBlockMagic()) return;
            event.setCanceled(true);
            // Magic projectiles are removed outright, and the barrier loses no health.
            projectile.discard();
        } else {
            // Arrows, tridents and every other plain projectile.
            if (!ZoltraakCinematicConfig.isBarrierBlockArrows()) return;
            event.setCanceled(true);
            // The velocity is reversed and scaled down, so (1, 0, 2) becomes (-0.4, 0, -0.8); the
            // projectile stays in the world.
            projectile.setDeltaMovement(projectile.getDeltaMovement().scale(-DEFLECT_SPEED));
        }
        // Sent with hit true even though this path takes no health from the barrier.
        sync(player, true);
    }

    private static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Barrier barrier = BARRIERS.get(player.getUUID());
        // Example: a duration of 200 breaks the barrier on the 200th post-tick after casting.
        if (barrier != null && --barrier.ticksLeft <= 0) breakBarrier(player);
    }

    private static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clients stop drawing the barrier of a player who left.
        if (event.getEntity() instanceof ServerPlayer player && BARRIERS.containsKey(player.getUUID())) {
            // Breaking first sends the removal to clients; the plain remove below still clears the
            // entry when the entity is not a ServerPlayer.
            breakBarrier(player);
        }
        BARRIERS.remove(event.getEntity().getUUID());
    }

    private static void breakBarrier(ServerPlayer player) {
        // Removed before sync, so sync finds no barrier and sends slot -1.
        BARRIERS.remove(player.getUUID());
        sync(player, true);
    }

    /** Sends the player's barrier state to every player in its level, itself included. */
    private static void sync(ServerPlayer player, boolean hit) {
        Barrier barrier = BARRIERS.get(player.getUUID());
        DefenseBarrierSyncPayload payload = barrier == null
                ? new DefenseBarrierSyncPayload(player.getId(), -1, 0.0F, hit)
                : new DefenseBarrierSyncPayload(player.getId(), barrier.slot, barrier.health / barrier.maxHealth, hit);
        // Only players in the same server level as the holder receive the update.
        for (ServerPlayer viewer : player.serverLevel().players()) {
            PacketDistributor.sendToPlayer(viewer, payload, new CustomPacketPayload[0]);
        }
    }
}
