// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.MutableComponent (not the real class): only the members the mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text) { this.text = text; }

    public MutableComponent append(Component c) {
        siblings.add(c);
        return this;
    }

    // Styles are not rendered by the stand-in.
    public MutableComponent withStyle(ChatFormatting... formats) { return this; }

    public MutableComponent withStyle(ChatFormatting format) { return this; }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(text);
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override
    public String toString() { return getString(); }
}
