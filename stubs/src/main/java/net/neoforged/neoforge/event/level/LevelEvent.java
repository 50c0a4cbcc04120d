// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.level.LevelEvent (not the real class): level load/unload events.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public abstract class LevelEvent extends Event {
    private final Level level;

    /**
     * Takes a Level, while NeoForge's getLevel() returns a LevelAccessor.
     */
    protected LevelEvent(Level level) { this.level = level; }

    public Level getLevel() { return level; }

    public static class Unload extends LevelEvent {
        public Unload(Level level) { super(level); }
    }
}
