// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.components.CycleButton (not the real class): clicking cycles the value and reports it.
package net.minecraft.client.gui.components;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import net.minecraft.client.OptionInstance;
import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractWidget {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> valueStringifier;
    private final OptionInstance.TooltipSupplier<T> tooltipSupplier;
    private final OnValueChange<T> onValueChange;
    private int index;
    private T value;

    CycleButton(int x, int y, int width, int height, Component name, int index, T value, List<T> values,
                Function<T, Component> valueStringifier, OptionInstance.TooltipSupplier<T> tooltipSupplier, OnValueChange<T> onValueChange) {
        super(x, y, width, height, Component.empty());
        this.name = name;
        this.index = index;
        this.value = value;
        this.values = values;
        this.valueStringifier = valueStringifier;
        this.tooltipSupplier = tooltipSupplier;
        this.onValueChange = onValueChange;
        refresh();
    }

    public static <T> Builder<T> builder(Function<T, Component> valueStringifier) {
        return new Builder<>(valueStringifier);
    }

    public static Builder<Boolean> onOffBuilder(boolean initialValue) {
        return new Builder<Boolean>(b -> Component.translatable(b ? "options.on" : "options.off"))
                .withValues(List.of(Boolean.TRUE, Boolean.FALSE)).withInitialValue(initialValue);
    }

    private void refresh() {
        setMessage(Component.translatable("options.generic_value", name, valueStringifier.apply(value)));
        if (tooltipSupplier != null) setTooltip(tooltipSupplier.apply(value));
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // Always steps forward, unlike Minecraft, which steps back while Shift is held and also
        // cycles on mouse scroll.
        index = Math.floorMod(index + 1, values.size());
        value = values.get(index);
        refresh();
        onValueChange.onValueChange(this, value);
    }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> valueStringifier;
        private List<T> values = List.of();
        private T initialValue;
        private OptionInstance.TooltipSupplier<T> tooltipSupplier;

        public Builder(Function<T, Component> valueStringifier) {
            this.valueStringifier = valueStringifier;
        }

        public Builder<T> withValues(Collection<T> values) {
            this.values = List.copyOf(values);
            return this;
        }

        public Builder<T> withInitialValue(T initialValue) {
            this.initialValue = initialValue;
            return this;
        }

        public Builder<T> withTooltip(OptionInstance.TooltipSupplier<T> tooltipSupplier) {
            this.tooltipSupplier = tooltipSupplier;
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component name, OnValueChange<T> onValueChange) {
            if (values.isEmpty()) throw new IllegalStateException("No values for cycle button");
            T initial = initialValue != null ? initialValue : values.get(0);
            return new CycleButton<>(x, y, width, height, name, values.indexOf(initial), initial, values, valueStringifier, tooltipSupplier, onValueChange);
        }
    }
}
