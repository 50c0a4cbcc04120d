// Stand-in for Sodium 0.6's config API net.caffeinemc.mods.sodium.api.config.ConfigEntryPoint (not the real class): a mod's options entry point, named by the mod property sodium:config_api_user.
package net.caffeinemc.mods.sodium.api.config;

import net.caffeinemc.mods.sodium.api.config.structure.ConfigBuilder;

public interface ConfigEntryPoint {
    void registerConfigLate(ConfigBuilder builder);
}
