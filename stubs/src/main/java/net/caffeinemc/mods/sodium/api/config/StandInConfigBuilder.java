// Stand-in host's implementation of Sodium 0.6's ConfigBuilder (not Sodium's): records the pages, groups and options a mod builds so a caller can list them, set values and open external pages.
package net.caffeinemc.mods.sodium.api.config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.caffeinemc.mods.sodium.api.config.option.ControlValueFormatter;
import net.caffeinemc.mods.sodium.api.config.option.OptionImpact;
import net.caffeinemc.mods.sodium.api.config.structure.*;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class StandInConfigBuilder implements ConfigBuilder {
    private final String modId;
    private final List<ModOptions> modOptions = new ArrayList<>();

    public StandInConfigBuilder(String modId) {
        this.modId = modId;
    }

    public String getModId() { return modId; }
    public List<ModOptions> getModOptions() { return modOptions; }

    // Every option of every page, in order.
    public List<Option<?>> getAllOptions() {
        List<Option<?>> all = new ArrayList<>();
        for (ModOptions mod : modOptions)
            for (PageBuilder page : mod.pages)
                if (page instanceof OptionPage optionPage)
                    for (OptionGroup group : optionPage.groups) all.addAll(group.options);
        return all;
    }

    public Option<?> getOption(ResourceLocation id) {
        return getAllOptions().stream().filter(o -> o.id.equals(id)).findFirst().orElse(null);
    }

    @Override
    public ModOptionsBuilder registerOwnModOptions() {
        ModOptions mod = new ModOptions(modId);
        modOptions.add(mod);
        return mod;
    }

    @Override public ColorThemeBuilder createColorTheme() { return new ColorTheme(); }
    @Override public OptionPageBuilder createOptionPage() { return new OptionPage(); }
    @Override public ExternalPageBuilder createExternalPage() { return new ExternalPage(); }
    @Override public OptionGroupBuilder createOptionGroup() { return new OptionGroup(); }
    @Override public BooleanOptionBuilder createBooleanOption(ResourceLocation id) { return new BooleanOption(id); }
    @Override public IntegerOptionBuilder createIntegerOption(ResourceLocation id) { return new IntegerOption(id); }

    @Override
    public <E extends Enum<E>> EnumOptionBuilder<E> createEnumOption(ResourceLocation id, Class<E> enumClass) {
        return new EnumOption<>(id, enumClass);
    }

    public static class ModOptions implements ModOptionsBuilder {
        public ResourceLocation icon;
        public final List<PageBuilder> pages = new ArrayList<>();

        ModOptions(String modId) { }

        /**
         * The name is dropped in this stub and cannot be read back; Sodium shows it as the mod's
         * entry in its options screen.
         */
        @Override public ModOptionsBuilder setName(String name) { return this; }
        @Override public ModOptionsBuilder setNonTintedIcon(ResourceLocation icon) { this.icon = icon; return this; }
        @Override public ModOptionsBuilder setColorTheme(ColorThemeBuilder theme) { return this; }
        @Override public ModOptionsBuilder addPage(PageBuilder page) { pages.add(page); return this; }
    }

    public static class ColorTheme implements ColorThemeBuilder {
        @Override public ColorThemeBuilder setBaseThemeRGB(int rgb) { return this; }
    }

    public static class OptionPage implements OptionPageBuilder {
        public Component name;
        public final List<OptionGroup> groups = new ArrayList<>();

        @Override public OptionPageBuilder setName(Component name) { this.name = name; return this; }
        @Override public OptionPageBuilder addOptionGroup(OptionGroupBuilder group) { groups.add((OptionGroup) group); return this; }
    }

    public static class ExternalPage implements ExternalPageBuilder {
        public Component name;
        public Consumer<Screen> screenConsumer;

        @Override public ExternalPageBuilder setName(Component name) { this.name = name; return this; }
        @Override public ExternalPageBuilder setScreenConsumer(Consumer<Screen> consumer) { this.screenConsumer = consumer; return this; }

        // What Sodium does when the page is picked: hands it the current screen as parent.
        public void open(Screen parent) { screenConsumer.accept(parent); }
    }

    public static class OptionGroup implements OptionGroupBuilder {
        public Component name;
        public final List<Option<?>> options = new ArrayList<>();

        @Override public OptionGroupBuilder setName(Component name) { this.name = name; return this; }
        @Override public OptionGroupBuilder addOption(OptionBuilder<?> option) { options.add((Option<?>) option); return this; }
    }

    public abstract static class Option<V> implements OptionBuilder<V> {
        public final ResourceLocation id;
        public Component name;
        public StorageEventHandler storage;
        Consumer<V> save;
        Supplier<V> load;

        Option(ResourceLocation id) { this.id = id; }

        public V getValue() { return load.get(); }

        // What Sodium does when the user changes the value and applies: the binding writes, then storage saves.
        public void setValue(V value) {
            save.accept(value);
            if (storage != null) storage.afterSave();
        }

        public abstract Component getTooltip();
    }

    public static class BooleanOption extends Option<Boolean> implements BooleanOptionBuilder {
        public Component tooltip;

        BooleanOption(ResourceLocation id) { super(id); }

        @Override public Component getTooltip() { return tooltip; }
        @Override public BooleanOptionBuilder setName(Component name) { this.name = name; return this; }
        @Override public BooleanOptionBuilder setTooltip(Component tooltip) { this.tooltip = tooltip; return this; }
        /**
         * The impact is dropped here, as it is in the integer and enum options below; Sodium keeps
         * it to show beside the option.
         */
        @Override public BooleanOptionBuilder setImpact(OptionImpact impact) { return this; }
        @Override public BooleanOptionBuilder setStorageHandler(StorageEventHandler handler) { this.storage = handler; return this; }
        /**
         * The default is dropped in this stub, so getValue always reads through the binding's load
         * supplier; Sodium keeps it as the option's default.
         */
        @Override public BooleanOptionBuilder setDefaultValue(boolean value) { return this; }
        @Override public BooleanOptionBuilder setBinding(Consumer<Boolean> save, Supplier<Boolean> load) { this.save = save; this.load = load; return this; }
    }

    public static class IntegerOption extends Option<Integer> implements IntegerOptionBuilder {
        public Component tooltip;
        public int min, max;
        public ControlValueFormatter formatter;

        IntegerOption(ResourceLocation id) { super(id); }

        @Override public Component getTooltip() { return tooltip; }

        public Component format(int value) { return formatter.format(value); }

        // A slider cannot leave its range.
        @Override public void setValue(Integer value) { super.setValue(Math.max(min, Math.min(max, value))); }

        @Override public IntegerOptionBuilder setName(Component name) { this.name = name; return this; }
        @Override public IntegerOptionBuilder setTooltip(Component tooltip) { this.tooltip = tooltip; return this; }
        @Override public IntegerOptionBuilder setImpact(OptionImpact impact) { return this; }
        @Override public IntegerOptionBuilder setStorageHandler(StorageEventHandler handler) { this.storage = handler; return this; }
        @Override public IntegerOptionBuilder setDefaultValue(int value) { return this; }
        /**
         * The step is dropped, so setValue only clamps: with range 0 to 10 and step 5, a value of
         * 12 becomes 10 but 7 stays 7. Sodium's slider moves in steps.
         */
        @Override public IntegerOptionBuilder setRange(int min, int max, int step) { this.min = min; this.max = max; return this; }
        @Override public IntegerOptionBuilder setValueFormatter(ControlValueFormatter formatter) { this.formatter = formatter; return this; }
        @Override public IntegerOptionBuilder setBinding(Consumer<Integer> save, Supplier<Integer> load) { this.save = save; this.load = load; return this; }
    }

    public static class EnumOption<E extends Enum<E>> extends Option<E> implements EnumOptionBuilder<E> {
        public final Class<E> enumClass;
        public Function<E, Component> tooltip;
        public Function<E, Component> elementNames;

        EnumOption(ResourceLocation id, Class<E> enumClass) {
            super(id);
            this.enumClass = enumClass;
        }

        @Override public Component getTooltip() { return tooltip.apply(getValue()); }

        public Component getElementName(E value) { return elementNames.apply(value); }

        @Override public EnumOptionBuilder<E> setName(Component name) { this.name = name; return this; }
        @Override public EnumOptionBuilder<E> setTooltip(Function<E, Component> tooltip) { this.tooltip = tooltip; return this; }
        @Override public EnumOptionBuilder<E> setElementNameProvider(Function<E, Component> names) { this.elementNames = names; return this; }
        @Override public EnumOptionBuilder<E> setImpact(OptionImpact impact) { return this; }
        @Override public EnumOptionBuilder<E> setStorageHandler(StorageEventHandler handler) { this.storage = handler; return this; }
        @Override public EnumOptionBuilder<E> setDefaultValue(E value) { return this; }
        @Override public EnumOptionBuilder<E> setBinding(Consumer<E> save, Supplier<E> load) { this.save = save; this.load = load; return this; }
    }
}
