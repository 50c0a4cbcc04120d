// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.Font (not the real class): fixed-width metrics; draws no glyphs but counts them.
package net.minecraft.client.gui;

public class Font {
    private int drawnCharacters;

    public int width(String text) {
        // A fixed 6 units per character, unlike Minecraft's per-glyph widths.
        return text.length() * 6;
    }

    int draw(String text, int x) {
        drawnCharacters += text.length();
        return x + width(text);
    }
}
