// Stand-in for Sodium 0.6's config API net.caffeinemc.mods.sodium.api.config.structure.EnumOptionBuilder (not the real class).
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.caffeinemc.mods.sodium.api.config.StorageEventHandler;
import net.caffeinemc.mods.sodium.api.config.option.OptionImpact;
import net.minecraft.network.chat.Component;

public interface EnumOptionBuilder<E extends Enum<E>> extends OptionBuilder<E> {
    EnumOptionBuilder<E> setName(Component name);

    EnumOptionBuilder<E> setTooltip(Function<E, Component> tooltip);

    EnumOptionBuilder<E> setElementNameProvider(Function<E, Component> names);

    EnumOptionBuilder<E> setImpact(OptionImpact impact);

    EnumOptionBuilder<E> setStorageHandler(StorageEventHandler handler);

    EnumOptionBuilder<E> setDefaultValue(E value);

    EnumOptionBuilder<E> setBinding(Consumer<E> save, Supplier<E> load);
}
