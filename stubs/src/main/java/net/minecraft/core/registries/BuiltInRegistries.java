// Stand-in for Minecraft 1.21.1's net.minecraft.core.registries.BuiltInRegistries (not the real class): one MappedRegistry per key, made on first use.
package net.minecraft.core.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    private static final Map<ResourceKey<?>, MappedRegistry<?>> REGISTRIES = new LinkedHashMap<>();

    // created in this order, so the loader fires RegisterEvent for them in this order, before any other registry
    public static final MappedRegistry<SoundEvent> SOUND_EVENT = registry(Registries.SOUND_EVENT);
    public static final MappedRegistry<MobEffect> MOB_EFFECT = registry(Registries.MOB_EFFECT);
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = registry(Registries.ENTITY_TYPE);
    public static final MappedRegistry<Item> ITEM = registry(Registries.ITEM);
    public static final MappedRegistry<Attribute> ATTRIBUTE = registry(Registries.ATTRIBUTE);
    public static final MappedRegistry<CreativeModeTab> CREATIVE_MODE_TAB = registry(Registries.CREATIVE_MODE_TAB);

    private BuiltInRegistries() {}

    @SuppressWarnings("unchecked")
    public static synchronized <T> MappedRegistry<T> registry(ResourceKey<? extends Registry<T>> key) {
        // Any key gets a fresh empty registry on first request, where Minecraft's built-in
        // registries are fixed and hold the vanilla entries.
        return (MappedRegistry<T>) REGISTRIES.computeIfAbsent(key, k -> new MappedRegistry<>(key));
    }

    // host-only: every registry made so far, in creation order (the loader fires RegisterEvent per entry)
    public static synchronized List<MappedRegistry<?>> registries() { return new ArrayList<>(REGISTRIES.values()); }
}
