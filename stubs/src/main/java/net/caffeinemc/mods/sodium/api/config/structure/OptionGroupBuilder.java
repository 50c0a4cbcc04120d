// Stand-in for Sodium 0.6's config API net.caffeinemc.mods.sodium.api.config.structure.OptionGroupBuilder (not the real class).
package net.caffeinemc.mods.sodium.api.config.structure;

import net.minecraft.network.chat.Component;

public interface OptionGroupBuilder {
    OptionGroupBuilder setName(Component name);

    OptionGroupBuilder addOption(OptionBuilder<?> option);
}
