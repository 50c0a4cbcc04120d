// Stand-in for Minecraft 1.21.1's net.minecraft.world.damagesource.DamageTypes (not the real class): only the members the mod and its parts call.
package net.minecraft.world.damagesource;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    // the host keeps damage types in a registry of its own, as the game keeps them in a data registry
    ResourceKey<Registry<DamageType>> REGISTRY = ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("minecraft", "damage_type"));

    ResourceKey<DamageType> GENERIC = register("generic", "generic");
    ResourceKey<DamageType> GENERIC_KILL = register("generic_kill", "genericKill");
    ResourceKey<DamageType> MAGIC = register("magic", "magic");
    ResourceKey<DamageType> INDIRECT_MAGIC = register("indirect_magic", "indirectMagic");
    ResourceKey<DamageType> WITHER = register("wither", "wither");
    ResourceKey<DamageType> EXPLOSION = register("explosion", "explosion");
    ResourceKey<DamageType> PLAYER_EXPLOSION = register("player_explosion", "explosion.player");
    ResourceKey<DamageType> ARROW = register("arrow", "arrow");
    ResourceKey<DamageType> TRIDENT = register("trident", "trident");
    ResourceKey<DamageType> FALL = register("fall", "fall");

    private static ResourceKey<DamageType> register(String path, String msgId) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("minecraft", path);
        MappedRegistry<DamageType> registry = BuiltInRegistries.registry(REGISTRY);
        // Every type gets exhaustion 0.1 here; in the game it varies by type, and generic, fall
        // and magic use 0.
        registry.register(id, new DamageType(msgId, 0.1f));
        return ResourceKey.create(REGISTRY, id);
    }
}
