// Stand-in for Minecraft 1.21.1's net.minecraft.client.OptionInstance (not the real class): a value holder and the tooltip supplier type.
package net.minecraft.client;

import net.minecraft.client.gui.components.Tooltip;

/**
 * Holds only a value, with no setter, caption or range, unlike Minecraft.
 */
public class OptionInstance<T> {
    private T value;

    public OptionInstance(T initial) {
        this.value = initial;
    }

    public T get() {
        return value;
    }

    @FunctionalInterface
    public interface TooltipSupplier<T> {
        Tooltip apply(T value);
    }
}
