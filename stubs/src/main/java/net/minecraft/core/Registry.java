// Stand-in for Minecraft 1.21.1's net.minecraft.core.Registry (not the real class): only the members the mod and the host call.
package net.minecraft.core;

import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    T get(ResourceLocation id);

    ResourceLocation getKey(T value);

    Set<ResourceLocation> keySet();

    Holder<T> wrapAsHolder(T value);

    ResourceKey<? extends Registry<T>> key();
}
