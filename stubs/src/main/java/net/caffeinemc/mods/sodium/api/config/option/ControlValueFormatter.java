// Stand-in for Sodium 0.6's config API net.caffeinemc.mods.sodium.api.config.option.ControlValueFormatter (not the real class): shows an integer option's value.
package net.caffeinemc.mods.sodium.api.config.option;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface ControlValueFormatter {
    Component format(int value);
}
