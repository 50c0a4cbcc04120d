// Stand-in for Sodium 0.6's config API net.caffeinemc.mods.sodium.api.config.structure.OptionPageBuilder (not the real class).
package net.caffeinemc.mods.sodium.api.config.structure;

import net.minecraft.network.chat.Component;

public interface OptionPageBuilder extends PageBuilder {
    OptionPageBuilder setName(Component name);

    OptionPageBuilder addOptionGroup(OptionGroupBuilder group);
}
