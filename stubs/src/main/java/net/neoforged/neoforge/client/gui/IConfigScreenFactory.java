// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.gui.IConfigScreenFactory (not the real interface): the mod's config screen maker.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.IExtensionPoint;
import net.neoforged.fml.ModContainer;

public interface IConfigScreenFactory extends IExtensionPoint {
    Screen createScreen(ModContainer modContainer, Screen modListScreen);
}
