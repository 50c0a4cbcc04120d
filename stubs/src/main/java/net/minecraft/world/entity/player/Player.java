// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.player.Player (not the real class): only the members the mod and its parts call.
package net.minecraft.world.entity.player;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    protected GameType gameMode = GameType.SURVIVAL;
    // host-only: the last messages shown to this player, for tests to read
    public Component lastActionBarMessage;

    // host shape: the game builds players from a GameProfile
    protected Player(Level level, String name, UUID id) {
        super(EntityType.PLAYER, level);
        this.name = name;
        setUUID(id);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1).add(Attributes.ATTACK_SPEED);
    }
    public String getScoreboardName() { return name; }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public ItemCooldowns getCooldowns() { return cooldowns; }

    public GameType getGameMode() { return gameMode; }
    public boolean isCreative() { return gameMode == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }
    @Override public boolean isPickable() { return !isSpectator() && super.isPickable(); }

    // a client copy has nothing to send; ServerPlayer sends them to its client
    public void onUpdateAbilities() {}

    public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) lastActionBarMessage = message;
    }

    public boolean canHarmPlayer(Player other) {
        // Players on the same team can never harm each other here, whereas Minecraft allows it
        // when the team has friendly fire on.
        return getTeamName() == null || !getTeamName().equals(other.getTeamName());
    }

    public void disableShield() {
        cooldowns.addCooldown(Items.SHIELD, 100);
        stopUsingItem();
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // This stub does not check the drowning, fall, fire and freeze damage game rules, which
        // Minecraft's player checks here.
        return super.isInvulnerableTo(source) || abilities.invulnerable && !source.is(DamageTypes.GENERIC_KILL);
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return !abilities.mayfly && super.causeFallDamage(distance, multiplier, source);
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) return inventory.getSelected();
        if (slot == EquipmentSlot.OFFHAND) return inventory.offhand.get(0);
        return super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.items.set(inventory.selected, stack);
        else if (slot == EquipmentSlot.OFFHAND) inventory.offhand.set(0, stack);
        else super.setItemSlot(slot, stack);
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
    }

    @Override
    protected void travel() {
        if (!abilities.flying) {
            super.travel();
            return;
        }
        move(MoverType.SELF, getDeltaMovement());
        Vec3 n = getDeltaMovement();
        setDeltaMovement(small(n.x * 0.91), small(n.y * 0.6), small(n.z * 0.91));
        resetFallDistance();
    }

    // players stay in the level when dead
    @Override
    protected void tickDeath() { deathTime++; }
}
