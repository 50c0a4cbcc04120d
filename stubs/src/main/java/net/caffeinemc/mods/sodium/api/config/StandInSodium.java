// Stand-in host's Sodium loader part (not Sodium's code): finds each mod's config entry point through the mod property sodium:config_api_user and runs it.
package net.caffeinemc.mods.sodium.api.config;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public final class StandInSodium {
    public static final String ENTRY_POINT_PROPERTY = "sodium:config_api_user";

    // For every META-INF/neoforge.mods.toml on the class path, each [[mods]] entry whose properties
    // ([mods.properties] or [modproperties.<modId>]) name a ConfigEntryPoint class gets a fresh builder filled by registerConfigLate.
    public static List<StandInConfigBuilder> loadEntryPoints() throws IOException, ReflectiveOperationException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<StandInConfigBuilder> builders = new ArrayList<>();
        Enumeration<URL> tomls = loader.getResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            Config toml;
            try (InputStream in = tomls.nextElement().openStream()) {
                toml = new TomlParser().parse(in, StandardCharsets.UTF_8);
            }
            List<Config> mods = toml.get("mods");
            if (mods == null) continue;
            for (Config mod : mods) {
                String modId = mod.get("modId");
                String className = mod.get(List.of("properties", ENTRY_POINT_PROPERTY));
                if (className == null) className = toml.get(List.of("modproperties", modId, ENTRY_POINT_PROPERTY));
                if (className == null) continue;
                ConfigEntryPoint entryPoint = (ConfigEntryPoint) Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
                StandInConfigBuilder builder = new StandInConfigBuilder(modId);
                entryPoint.registerConfigLate(builder);
                builders.add(builder);
            }
        }
        return builders;
    }
}
