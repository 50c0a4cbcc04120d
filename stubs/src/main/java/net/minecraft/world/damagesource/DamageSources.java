// Stand-in for Minecraft 1.21.1's net.minecraft.world.damagesource.DamageSources (not the real class): only the members the mod and its parts call.
package net.minecraft.world.damagesource;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

public class DamageSources {
    private final MappedRegistry<DamageType> registry = BuiltInRegistries.registry(DamageTypes.REGISTRY);

    public DamageSource source(ResourceKey<DamageType> key) { return source(key, null, null); }

    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        return new DamageSource(registry.wrapAsHolder(registry.get(key.location())), direct, causing);
    }

    public DamageSource generic() { return source(DamageTypes.GENERIC); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }
    public DamageSource indirectMagic(Entity direct, Entity causing) { return source(DamageTypes.INDIRECT_MAGIC, direct, causing); }
    public DamageSource wither() { return source(DamageTypes.WITHER); }
    public DamageSource fall() { return source(DamageTypes.FALL); }
    public DamageSource arrow(AbstractArrow arrow, Entity owner) { return source(DamageTypes.ARROW, arrow, owner); }
    public DamageSource trident(Entity trident, Entity owner) { return source(DamageTypes.TRIDENT, trident, owner); }

    public DamageSource explosion(Entity direct, Entity causing) {
        // Picks player_explosion only when causing is a Player; the game picks it whenever both
        // entities are non-null.
        return source(causing instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }
}
