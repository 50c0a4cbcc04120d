// Stand-in for Minecraft 1.21.1's net.minecraft.client.KeyMapping (not the real class): a named key with press state and queued clicks.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    static final List<KeyMapping> ALL = new ArrayList<>();
    private int key;
    private boolean isDown;
    private int clickCount;

    /**
     * The name and category are not kept, unlike Minecraft, which stores both.
     */
    public KeyMapping(String name, int keyCode, String category) {
        this.key = keyCode;
        ALL.add(this);
    }

    static void set(int keyCode, boolean down) {
        for (KeyMapping k : ALL) {
            if (k.key != keyCode) continue;
            if (down && !k.isDown) k.clickCount++;
            k.isDown = down;
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return isDown;
    }
}
