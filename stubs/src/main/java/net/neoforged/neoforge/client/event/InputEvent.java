// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.event.InputEvent (not the real class): raw keyboard input.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class InputEvent extends Event {
    public static class Key extends InputEvent {
        /**
         * Key, scan code, action and modifiers are dropped here; NeoForge keeps them behind
         * getters.
         */
        public Key(int key, int scanCode, int action, int modifiers) {
        }
    }
}
