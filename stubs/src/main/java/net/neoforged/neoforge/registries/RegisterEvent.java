// Stand-in for NeoForge 21.1's net.neoforged.neoforge.registries.RegisterEvent (not the real class): fired on each mod bus once per registry.
package net.neoforged.neoforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
    private final MappedRegistry<?> registry;

    public RegisterEvent(MappedRegistry<?> registry) { this.registry = registry; }

    @SuppressWarnings("unchecked")
    public <T> MappedRegistry<T> getRegistry(ResourceKey<? extends Registry<T>> key) {
        return key == registry.key() ? (MappedRegistry<T>) registry : null;
    }
}
