// Stand-in for NeoForge 21.1's net.neoforged.fml.IExtensionPoint (not the real class): marker for ModContainer extensions.
package net.neoforged.fml;

public interface IExtensionPoint {
}
