// Stand-in for Sodium 0.6's config API net.caffeinemc.mods.sodium.api.config.structure.BooleanOptionBuilder (not the real class).
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.function.Consumer;
import java.util.function.Supplier;
import net.caffeinemc.mods.sodium.api.config.StorageEventHandler;
import net.caffeinemc.mods.sodium.api.config.option.OptionImpact;
import net.minecraft.network.chat.Component;

public interface BooleanOptionBuilder extends OptionBuilder<Boolean> {
    BooleanOptionBuilder setName(Component name);

    BooleanOptionBuilder setTooltip(Component tooltip);

    BooleanOptionBuilder setImpact(OptionImpact impact);

    BooleanOptionBuilder setStorageHandler(StorageEventHandler handler);

    BooleanOptionBuilder setDefaultValue(boolean value);

    BooleanOptionBuilder setBinding(Consumer<Boolean> save, Supplier<Boolean> load);
}
