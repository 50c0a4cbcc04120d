// Stand-in for Sodium 0.6's config API net.caffeinemc.mods.sodium.api.config.structure.ExternalPageBuilder (not the real class): a page that opens a screen of its own.
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.function.Consumer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public interface ExternalPageBuilder extends PageBuilder {
    ExternalPageBuilder setName(Component name);

    ExternalPageBuilder setScreenConsumer(Consumer<Screen> screenConsumer);
}
