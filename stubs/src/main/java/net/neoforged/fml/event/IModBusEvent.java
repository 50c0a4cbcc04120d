// Stand-in for NeoForge 21.1's net.neoforged.fml.event.IModBusEvent (not the real class): marker of events a mod bus accepts.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
