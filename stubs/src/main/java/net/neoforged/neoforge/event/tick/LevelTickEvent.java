// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.tick.LevelTickEvent (not the real class): posted around each level tick.
package net.neoforged.neoforge.event.tick;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public abstract class LevelTickEvent extends Event {
    /**
     * The level is dropped here; NeoForge keeps it behind getLevel().
     */
    protected LevelTickEvent(Level level) { }

    public static class Pre extends LevelTickEvent {
        public Pre(Level level) { super(level); }
    }

    public static class Post extends LevelTickEvent {
        public Post(Level level) { super(level); }
    }
}
