// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.LivingEntity (not the real class): only the members the mod and its parts call.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> appliedStacks = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemAttributeModifiers> appliedModifiers = new EnumMap<>(EquipmentSlot.class);
    private float health;
    public int hurtTime;
    public int deathTime;
    protected float lastHurt;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    private ItemStack useItem = ItemStack.EMPTY;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { tag.putFloat("Health", health); }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
    }

    // --- attributes and health ---
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }

    public double getAttributeValue(Holder<Attribute> attribute) {
        // A missing attribute yields its default here. The game's map throws for an attribute its
        // supplier lacks.
        return attributes.hasAttribute(attribute) ? attributes.getValue(attribute) : attribute.value().getDefaultValue();
    }
    public float getHealth() { return health; }
    /**
     * Health is a plain field here; the game keeps it in synced entity data.
     */
    public void setHealth(float health) { this.health = Math.max(0.0f, Math.min(getMaxHealth(), health)); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    public boolean isDeadOrDying() { return health <= 0.0f; }
    @Override public boolean isAlive() { return !isRemoved() && health > 0.0f; }
    @Override public boolean isPickable() { return !isRemoved(); }

    // --- damage ---
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isInvulnerableTo(source) || isDeadOrDying()) return false;
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled()) return false;
        amount = event.getAmount();
        if (amount <= 0.0f) return false;
        if (isDamageSourceBlocked(source)) return false;
        float dealt = amount;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            dealt = amount - lastHurt;
        } else {
            invulnerableTime = 20;
            hurtTime = 10;
        }
        lastHurt = amount;
        if (!bypassesArmor(source)) dealt = damageAfterArmor(dealt);
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) setLastHurtByMob(living);
        if (attacker instanceof Player player) setLastHurtByPlayer(player);
        setHealth(health - dealt);
        Entity direct = source.getDirectEntity();
        if (direct != null && !source.is(DamageTypes.EXPLOSION) && !source.is(DamageTypes.PLAYER_EXPLOSION)) {
            knockback(0.4, direct.getX() - getX(), direct.getZ() - getZ());
        }
        hurtMarked = true;
        if (isDeadOrDying()) die(source);
        return true;
    }

    private static boolean bypassesArmor(DamageSource source) {
        // The game reads the bypasses_armor tag, which also holds drowning, starving and other
        // types besides these five.
        return source.is(DamageTypes.MAGIC) || source.is(DamageTypes.INDIRECT_MAGIC) || source.is(DamageTypes.WITHER)
                || source.is(DamageTypes.GENERIC_KILL) || source.is(DamageTypes.FALL);
    }

    // armor takes off up to 80%: toughness makes it hold up against big hits
    protected float damageAfterArmor(float damage) {
        float armor = (float) getAttributeValue(Attributes.ARMOR);
        float toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        float effective = Math.max(armor * 0.2f, Math.min(20.0f, armor - damage / (2.0f + toughness / 4.0f)));
        return damage * (1.0f - effective / 25.0f);
    }

    public boolean isDamageSourceBlocked(DamageSource source) {
        Vec3 from = source.getSourcePosition();
        // The game also lets through damage from its bypasses_shield tag and from piercing arrows;
        // neither is checked here.
        if (!isBlocking() || from == null) return false;
        Vec3 dir = from.subtract(position());
        return new Vec3(dir.x, 0.0, dir.z).dot(getViewVector(1.0f)) > 0.0;
    }

    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        hasImpulse = true;
        Vec3 v = getDeltaMovement();
        // An x and z near zero are used as given here. The game swaps them for a tiny random
        // direction.
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(v.x / 2.0 - push.x, onGround() ? Math.min(0.4, v.y / 2.0 + strength) : v.y, v.z / 2.0 - push.z);
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        // The safe height is fixed at 3 blocks here: a 4.5 block fall at multiplier 1 gives
        // ceil(1.5) = 2. The game reads the safe fall distance and fall damage multiplier
        // attributes and also counts jump boost.
        int damage = (int) Math.ceil((distance - 3.0f) * multiplier);
        return damage > 0 && hurt(source, damage);
    }

    /**
     * Empty here. The game's die posts the death event, drops loot and broadcasts the death.
     */
    public void die(DamageSource source) {
    }

    protected void tickDeath() {
        if (++deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    @Override
    protected void onBelowWorld() { hurt(damageSources().genericKill(), 4.0f); }
    public void setLastHurtByMob(LivingEntity mob) { }

    public void setLastHurtByPlayer(Player player) { }

    public boolean hasLineOfSight(Entity other) {
        // The game also fails beyond 128 blocks between the eyes; there is no distance cap here.
        if (other.level() != level()) return false;
        return level().clip(new ClipContext(getEyePosition(), other.getEyePosition(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    // --- effects ---
    public boolean addEffect(MobEffectInstance instance) { return addEffect(instance, null); }

    public boolean addEffect(MobEffectInstance instance, Entity source) {
        MobEffect effect = instance.getEffect().value();
        MobEffectInstance old = activeEffects.get(effect);
        if (old != null) {
            boolean stronger = instance.getAmplifier() > old.getAmplifier();
            boolean longer = instance.getAmplifier() == old.getAmplifier()
                    && (instance.isInfiniteDuration() || !old.isInfiniteDuration() && instance.getDuration() > old.getDuration());
            // A weaker or shorter instance is dropped here. The game's MobEffectInstance.update
            // merges them instead, keeping a longer weaker one hidden to resume later.
            if (!stronger && !longer) return false;
            effect.removeAttributeModifiers(attributes);
        }
        activeEffects.put(effect, instance);
        effect.addAttributeModifiers(attributes, instance.getAmplifier());
        if (old == null) effect.onEffectStarted(this, instance.getAmplifier());
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect.value()); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect.value()); }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = activeEffects.remove(effect.value());
        if (removed != null) effect.value().removeAttributeModifiers(attributes);
        return removed != null;
    }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        for (MobEffectInstance instance : new ArrayList<>(activeEffects.values())) removeEffect(instance.getEffect());
        return any;
    }

    // host: the client mirror takes the server entity's effects as they are (the game sends them in packets)
    public void copyEffectsFrom(LivingEntity other) {
        activeEffects.clear();
        other.activeEffects.forEach((effect, instance) -> activeEffects.put(effect, new MobEffectInstance(instance)));
    }

    protected void tickEffects() {
        for (MobEffectInstance instance : new ArrayList<>(activeEffects.values())) {
            if (!instance.tick(this) && activeEffects.get(instance.getEffect().value()) == instance) removeEffect(instance.getEffect());
        }
    }

    // --- equipment ---
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    // Stand-in: every living entity is right-handed.
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    // moves the attribute modifiers of equipped items onto this entity when a slot's stack changes
    protected void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack current = getItemBySlot(slot);
            // Stacks compare by identity here. An equal but new stack re-applies its modifiers,
            // and a stack changed in place is missed; the game compares contents and keeps copies.
            if (appliedStacks.get(slot) == current) continue;
            ItemAttributeModifiers old = appliedModifiers.remove(slot);
            if (old != null) old.forEach(slot, (attribute, modifier) -> {
                AttributeInstance instance = attributes.getInstance(attribute);
                if (instance != null) instance.removeModifier(modifier.id());
            });
            appliedStacks.put(slot, current);
            if (current.isEmpty()) continue;
            ItemAttributeModifiers now = current.getItem().getDefaultAttributeModifiers(current);
            appliedModifiers.put(slot, now);
            now.forEach(slot, (attribute, modifier) -> {
                AttributeInstance instance = attributes.getInstance(attribute);
                if (instance != null) instance.addOrUpdateTransientModifier(modifier);
            });
        }
    }

    // --- using items and shields ---
    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }

    public boolean isBlocking() {
        // There is no raise delay here, and only the shield item counts. The game needs five ticks
        // of use and accepts any item able to block.
        return isUsingItem() && useItem.is(Items.SHIELD) && !(this instanceof Player p && p.getCooldowns().isOnCooldown(Items.SHIELD));
    }

    // --- ticking ---
    @Override
    public void tick() {
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        super.tick();
        if (!level().isClientSide) {
            detectEquipmentUpdates();
            tickEffects();
            if (invulnerableTime > 0) invulnerableTime--;
            if (hurtTime > 0) hurtTime--;
            if (health > getMaxHealth()) setHealth(health);
            if (isDeadOrDying()) tickDeath();
        }
        aiStep();
        yBodyRot = getYRot();
        yHeadRot = getYRot();
    }

    public void aiStep() {
        if (!level().isClientSide && !isDeadOrDying()) serverAiStep();
        travel();
    }

    protected void serverAiStep() {}

    protected void travel() {
        Vec3 v = getDeltaMovement();
        boolean slowFall = v.y <= 0.0 && hasEffect(MobEffects.SLOW_FALLING);
        double gravity = isNoGravity() ? 0.0 : slowFall ? 0.01 : 0.08;
        if (slowFall) resetFallDistance();
        move(MoverType.SELF, v);
        Vec3 n = getDeltaMovement();
        // Ground friction is fixed at 0.546 (0.6 × 0.91), and gravity at 0.08, or 0.01 with slow
        // falling. The game uses each block's friction and the gravity attribute.
        double friction = onGround() ? 0.546 : 0.91;
        setDeltaMovement(small(n.x * friction), small((n.y - gravity) * 0.98), small(n.z * friction));
    }

    protected static double small(double v) { return Math.abs(v) < 0.003 ? 0.0 : v; }
}
