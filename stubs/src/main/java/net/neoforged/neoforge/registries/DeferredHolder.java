// Stand-in for NeoForge 21.1's net.neoforged.neoforge.registries.DeferredHolder (not the real class): a registry entry looked up once RegisterEvent has run.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * This stub overrides neither equals nor hashCode, so holders compare by identity; NeoForge's
 * DeferredHolder compares them by registry key.
 */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private final ResourceKey<? extends Registry<R>> registryKey;
    private T value;

    protected DeferredHolder(ResourceKey<? extends Registry<R>> registryKey, ResourceKey<R> key) {
        this.registryKey = registryKey;
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return new DeferredHolder<>(registryKey, ResourceKey.create(registryKey, id));
    }

    @SuppressWarnings("unchecked")
    private T resolve() {
        if (value == null) value = (T) BuiltInRegistries.registry(registryKey).get(key.location());
        return value;
    }

    @Override
    public T get() {
        T v = resolve();
        if (v == null) throw new NullPointerException("Trying to access unbound value: " + key);
        return v;
    }

    @Override
    public R value() { return get(); }

    public ResourceLocation getId() { return key.location(); }

    public ResourceKey<R> getKey() { return key; }

    @Override
    public String toString() { return "DeferredHolder{" + key + "}"; }
}
