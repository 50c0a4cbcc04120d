// Stand-in for Sodium 0.6's config API net.caffeinemc.mods.sodium.api.config.structure.OptionBuilder (not the real class).
package net.caffeinemc.mods.sodium.api.config.structure;

public interface OptionBuilder<V> {
}
