// Stand-in for Sodium 0.6's config API net.caffeinemc.mods.sodium.api.config.option.OptionImpact (not the real class).
package net.caffeinemc.mods.sodium.api.config.option;

public enum OptionImpact {
    LOW, MEDIUM, HIGH
}
