// Stand-in for Sodium 0.6's config API net.caffeinemc.mods.sodium.api.config.StorageEventHandler (not the real class): called after options were written.
package net.caffeinemc.mods.sodium.api.config;

@FunctionalInterface
public interface StorageEventHandler {
    void afterSave();
}
