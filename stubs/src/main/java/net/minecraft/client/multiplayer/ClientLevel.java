// Stand-in for Minecraft 1.21.1's net.minecraft.client.multiplayer.ClientLevel (not the real class): only the members the mod and its parts call.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

// host shape: mirrors the integrated server's level; the game fills it from network packets instead
public class ClientLevel extends Level {
    public ClientLevel() { super(true); }

    /**
     * Returns a copy of the current entities, so adding or removing entities while looping over it
     * does not disturb the loop; the game's version iterates its entity storage.
     */
    public Iterable<Entity> entitiesForRendering() { return new ArrayList<>(entities.values()); }

    @Override
    @SuppressWarnings("unchecked")
    public List<AbstractClientPlayer> players() { return (List<AbstractClientPlayer>) super.players(); }

    /**
     * Not a game method: it matches copies to server entities by id, creates missing ones, ticks
     * and overwrites existing ones, and drops copies whose server entity is gone or removed.
     */
    public void syncFrom(ServerLevel server) {
        copyBlocksFrom(server);
        dayTime = server.getDayTime();
        gameTime = server.getGameTime();
        for (Entity original : server.getAllEntities()) {
            Entity copy = entities.get(original.getId());
            if (copy == null && !original.isRemoved()) {
                // Every server player becomes a LocalPlayer here, where the game uses RemotePlayer
                // for other players.
                copy = original instanceof ServerPlayer sp ? new LocalPlayer(this, sp.getScoreboardName(), sp.getUUID()) : original.getType().create(this);
                if (copy == null) continue;
                copy.setId(original.getId());
                copy.setUUID(original.getUUID());
                copyState(original, copy);
                // a newly arrived entity starts at its spawn position, with no motion to interpolate
                copy.setOldPosAndRot();
                addFreshEntity(copy);
            } else if (copy != null) {
                // the client ticks its copies too (their client-side logic), then takes the server's state
                if (!copy.isRemoved()) copy.tick();
                copyState(original, copy);
            }
        }
        for (Entity copy : new ArrayList<>(entities.values())) {
            Entity original = server.getEntity(copy.getId());
            if (original == null || original.isRemoved()) {
                copy.remove(original == null ? Entity.RemovalReason.DISCARDED : original.getRemovalReason());
                entities.remove(copy.getId());
            }
        }
    }

    private static void copyState(Entity from, Entity to) {
        to.setPos(from.position());
        to.xo = from.xo;
        to.yo = from.yo;
        to.zo = from.zo;
        to.xOld = from.xOld;
        to.yOld = from.yOld;
        to.zOld = from.zOld;
        to.setYRot(from.getYRot());
        to.setXRot(from.getXRot());
        to.yRotO = from.yRotO;
        to.xRotO = from.xRotO;
        to.tickCount = from.tickCount;
        to.setDeltaMovement(from.getDeltaMovement());
        to.setOnGround(from.onGround());
        to.setNoGravity(from.isNoGravity());
        to.setInvisible(from.isInvisible());
        to.setTeamName(from.getTeamName());
        to.getEntityData().restore(from.getEntityData().snapshot());
        if (from instanceof LivingEntity a && to instanceof LivingEntity b) {
            b.setHealth(a.getHealth());
            b.hurtTime = a.hurtTime;
            b.deathTime = a.deathTime;
            b.yBodyRot = a.yBodyRot;
            b.yBodyRotO = a.yBodyRotO;
            b.yHeadRot = a.yHeadRot;
            b.yHeadRotO = a.yHeadRotO;
            for (EquipmentSlot slot : EquipmentSlot.values()) b.setItemSlot(slot, a.getItemBySlot(slot));
            b.copyEffectsFrom(a);
        }
        if (from instanceof Player a && to instanceof Player b) {
            b.getInventory().selected = a.getInventory().selected;
            for (int i = 0; i < a.getInventory().items.size(); i++) b.getInventory().items.set(i, a.getInventory().items.get(i));
            b.getInventory().offhand.set(0, a.getInventory().offhand.get(0));
            if (b instanceof AbstractClientPlayer c) c.setGameMode(a.getGameMode());
            b.getAbilities().flying = a.getAbilities().flying;
            b.getAbilities().mayfly = a.getAbilities().mayfly;
            b.getAbilities().invulnerable = a.getAbilities().invulnerable;
            b.getAbilities().instabuild = a.getAbilities().instabuild;
        }
    }
}
