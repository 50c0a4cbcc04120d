// Stand-in for Sodium 0.6's config API net.caffeinemc.mods.sodium.api.config.structure.ModOptionsBuilder (not the real class).
package net.caffeinemc.mods.sodium.api.config.structure;

import net.minecraft.resources.ResourceLocation;

public interface ModOptionsBuilder {
    ModOptionsBuilder setName(String name);

    ModOptionsBuilder setNonTintedIcon(ResourceLocation icon);

    ModOptionsBuilder setColorTheme(ColorThemeBuilder theme);

    ModOptionsBuilder addPage(PageBuilder page);
}
