// Stand-in for Minecraft 1.21.1's net.minecraft.core.MappedRegistry (not the real class): a map-backed registry.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Map<T, Holder<T>> holders = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    /**
     * Stays open to registration for good, where Minecraft's registry rejects new entries once
     * frozen.
     */
    public void register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + key.location());
        if (byValue.containsKey(value)) throw new IllegalStateException("Value " + value + " already registered as " + byValue.get(value));
        byId.put(id, value);
        byValue.put(value, id);
    }

    @Override public T get(ResourceLocation id) { return byId.get(id); }
    @Override public ResourceLocation getKey(T value) { return byValue.get(value); }
    @Override public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }
    /**
     * Always gives a direct holder cached per value, where Minecraft returns the registered
     * entry's reference holder.
     */
    @Override public Holder<T> wrapAsHolder(T value) { return holders.computeIfAbsent(value, Holder::direct); }
    @Override public ResourceKey<? extends Registry<T>> key() { return key; }
}
