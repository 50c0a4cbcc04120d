// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.Font (not the real class): fixed-width metrics; draws no glyphs but counts them.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;
    private int drawnCharacters;

    public int width(String text) {
        return text.length() * 6;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    int draw(String text, int x) {
        drawnCharacters += text.length();
        return x + width(text);
    }

    public int drawnCharacters() {
        return drawnCharacters;
    }
}
