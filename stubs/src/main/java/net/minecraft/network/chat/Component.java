// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.Component (not the real class): only the members the mod calls.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent empty() { return new MutableComponent(""); }

    static MutableComponent literal(String text) { return new MutableComponent(text); }

    static MutableComponent translatable(String key) { return new MutableComponent(key); }

    // No language files in the stand-in: the text is the key, followed by the arguments.
    static MutableComponent translatable(String key, Object... args) {
        if (args.length == 0) return translatable(key);
        StringBuilder sb = new StringBuilder(key).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) sb.append(", ");
            sb.append(args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]));
        }
        return new MutableComponent(sb.append(')').toString());
    }
}
