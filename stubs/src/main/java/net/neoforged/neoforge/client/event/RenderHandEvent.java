// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.event.RenderHandEvent (not the real class): cancelling it skips the first-person hand.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * This class carries no hand, item or pose data, unlike NeoForge's getters.
 */
public class RenderHandEvent extends Event implements ICancellableEvent {
}
