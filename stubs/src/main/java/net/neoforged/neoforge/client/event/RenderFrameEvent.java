// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.event.RenderFrameEvent (not the real class): posted at the start of a frame.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.DeltaTracker;
import net.neoforged.bus.api.Event;

public abstract class RenderFrameEvent extends Event {
    /**
     * The partial tick is dropped here; NeoForge keeps it behind getPartialTick().
     */
    protected RenderFrameEvent(DeltaTracker partialTick) { }

    public static class Pre extends RenderFrameEvent {
        public Pre(DeltaTracker partialTick) { super(partialTick); }
    }
}
