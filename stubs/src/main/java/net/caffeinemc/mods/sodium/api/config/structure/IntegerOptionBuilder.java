// Stand-in for Sodium 0.6's config API net.caffeinemc.mods.sodium.api.config.structure.IntegerOptionBuilder (not the real class).
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.function.Consumer;
import java.util.function.Supplier;
import net.caffeinemc.mods.sodium.api.config.StorageEventHandler;
import net.caffeinemc.mods.sodium.api.config.option.ControlValueFormatter;
import net.caffeinemc.mods.sodium.api.config.option.OptionImpact;
import net.minecraft.network.chat.Component;

public interface IntegerOptionBuilder extends OptionBuilder<Integer> {
    IntegerOptionBuilder setName(Component name);

    IntegerOptionBuilder setTooltip(Component tooltip);

    IntegerOptionBuilder setImpact(OptionImpact impact);

    IntegerOptionBuilder setStorageHandler(StorageEventHandler handler);

    IntegerOptionBuilder setDefaultValue(int value);

    IntegerOptionBuilder setRange(int min, int max, int step);

    IntegerOptionBuilder setValueFormatter(ControlValueFormatter formatter);

    IntegerOptionBuilder setBinding(Consumer<Integer> save, Supplier<Integer> load);
}
