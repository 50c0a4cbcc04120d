// Host-only stand-in loader (not part of NeoForge): finds @Mod classes, builds them and drives the NeoForge 21.1 start-up events in order.
package net.neoforged.fml.loading;

import com.google.common.reflect.ClassPath;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class StandInLoader {
    private static final byte[] MOD_MARKER = "Lnet/neoforged/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);
    private static final List<ModContainer> MODS = new ArrayList<>();
    private static final Map<IConfigSpec, ModConfig> CONFIGS = new IdentityHashMap<>();
    private static final Map<EntityType<?>, AttributeSupplier> ATTRIBUTES = new HashMap<>();
    private static final Map<EntityType<?>, EntityRendererProvider<?>> RENDERERS = new LinkedHashMap<>();
    private static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();
    private static final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> TAB_CONTENTS = new LinkedHashMap<>();
    private static Dist loadedDist;
    private static boolean shadersRegistered;

    private StandInLoader() {}

    // a second call with the same dist does nothing: registries, deferred registers and the game bus are JVM-wide
    public static synchronized void load(Dist dist, Path gameDir) {
        if (loadedDist != null) {
            if (loadedDist != dist) throw new IllegalStateException("Already loaded as " + loadedDist + ", cannot load again as " + dist);
            return;
        }
        loadedDist = dist;
        FMLEnvironment.dist = dist;

        // Mods are found by scanning class bytes for the @Mod descriptor, not read from
        // neoforge.mods.toml as NeoForge does.
        List<Class<?>> modClasses = findModClasses();
        for (Class<?> c : modClasses) {
            String id = c.getAnnotation(Mod.class).value();
            if (MODS.stream().anyMatch(m -> m.getModId().equals(id))) throw new IllegalStateException("Two @Mod classes with id " + id);
            MODS.add(new ModContainer(id, BusBuilder.builder().markerType(IModBusEvent.class).build()));
        }
        for (int i = 0; i < modClasses.size(); i++) construct(modClasses.get(i), MODS.get(i), dist);

        for (int i = 0; i < BuiltInRegistries.registries().size(); i++) postAll(new RegisterEvent(BuiltInRegistries.registries().get(i)));

        Map<EntityType<?>, AttributeSupplier> created = new LinkedHashMap<>();
        postAll(new EntityAttributeCreationEvent(created));
        created.forEach(StandInLoader::putAttributes);
        EntityAttributeModificationEvent modification = new EntityAttributeModificationEvent(StandInLoader::attributesFor);
        postAll(modification);
        modification.results().forEach(StandInLoader::putAttributes);

        postAll(new RegisterPayloadHandlersEvent());

        for (ModContainer mod : MODS) {
            for (ModConfig config : mod.getConfigs()) {
                // SERVER configs load here once at start-up from the shared config folder, whereas
                // NeoForge loads them per world when a server starts.
                if (config.getType() == ModConfig.Type.CLIENT && dist.isDedicatedServer()) continue;
                config.getSpec().load(gameDir.resolve("config").resolve(config.getFileName()));
                CONFIGS.put(config.getSpec(), config);
                mod.getEventBus().post(new ModConfigEvent.Loading(config));
            }
        }

        postAll(new FMLCommonSetupEvent());
        if (dist.isClient()) {
            postAll(new FMLClientSetupEvent());
            postAll(new EntityRenderersEvent.RegisterRenderers(RENDERERS));
            postAll(new RegisterKeyMappingsEvent(KEY_MAPPINGS));
            registerShaders();
        }

        MappedRegistry<CreativeModeTab> tabs = BuiltInRegistries.CREATIVE_MODE_TAB;
        // Tab contents are built once at load here, while Minecraft rebuilds them, and fires the
        // event again, when feature flags or the operator-tab setting change.
        for (ResourceLocation id : tabs.keySet()) {
            ResourceKey<CreativeModeTab> key = ResourceKey.create(Registries.CREATIVE_MODE_TAB, id);
            List<ItemStack> contents = new ArrayList<>();
            postAll(new BuildCreativeModeTabContentsEvent(tabs.get(id), key, contents));
            TAB_CONTENTS.put(key, Collections.unmodifiableList(contents));
        }
    }

    // fires RegisterShadersEvent once, on a loaded client with a GL context; the Minecraft stand-in may call it after opening its window
    public static synchronized void registerShaders() {
        // The event fires at most once here, while NeoForge fires RegisterShadersEvent on every
        // resource reload.
        if (shadersRegistered || loadedDist != Dist.CLIENT || Minecraft.getInstance() == null) return;
        shadersRegistered = true;
        postAll(new RegisterShadersEvent(Minecraft.getInstance().getResourceManager()));
    }

    public static List<ModContainer> mods() { return Collections.unmodifiableList(MODS); }

    public static AttributeSupplier attributesFor(EntityType<?> type) {
        AttributeSupplier own = ATTRIBUTES.get(type);
        if (own != null || !DefaultAttributes.hasSupplier(type)) return own;
        @SuppressWarnings({"unchecked", "rawtypes"})
        AttributeSupplier vanilla = DefaultAttributes.getSupplier((EntityType) type);
        return vanilla;
    }

    public static Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers() { return Collections.unmodifiableMap(RENDERERS); }

    public static List<ItemStack> tabContents(ResourceKey<CreativeModeTab> tab) { return TAB_CONTENTS.getOrDefault(tab, List.of()); }

    // called by ModConfigSpec.save(): the file changed, so its mod hears ModConfigEvent.Reloading
    public static void configSaved(IConfigSpec spec) {
        ModConfig config = CONFIGS.get(spec);
        if (config == null) return;
        MODS.stream().filter(m -> m.getModId().equals(config.getModId())).forEach(m -> m.getEventBus().post(new ModConfigEvent.Reloading(config)));
    }

    private static void putAttributes(EntityType<?> type, AttributeSupplier supplier) {
        ATTRIBUTES.put(type, supplier);
        DefaultAttributes.put(type, supplier);
    }

    private static void postAll(Event event) {
        for (ModContainer mod : MODS) mod.getEventBus().post(event);
    }

    private static List<Class<?>> findModClasses() {
        ClassLoader loader = StandInLoader.class.getClassLoader();
        URL hostLocation = StandInLoader.class.getProtectionDomain().getCodeSource().getLocation();
        List<Class<?>> found = new ArrayList<>();
        try {
            for (ClassPath.ClassInfo info : ClassPath.from(loader).getTopLevelClasses()) {
                if (!contains(info.asByteSource().read(), MOD_MARKER)) continue;
                Class<?> c = Class.forName(info.getName(), false, loader);
                if (c.isAnnotationPresent(Mod.class)) found.add(c);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // the host's own mods (the spell library) come before the mods that depend on them
        found.sort(Comparator.<Class<?>, Boolean>comparing(c -> !hostLocation.equals(c.getProtectionDomain().getCodeSource().getLocation()))
                .thenComparing(Class::getName));
        return found;
    }

    private static boolean contains(byte[] bytes, byte[] marker) {
        outer:
        for (int i = 0; i <= bytes.length - marker.length; i++) {
            for (int j = 0; j < marker.length; j++) if (bytes[i + j] != marker[j]) continue outer;
            return true;
        }
        return false;
    }

    private static void construct(Class<?> modClass, ModContainer container, Dist dist) {
        Object[][] argSets = {{container.getEventBus(), container, dist}, {container.getEventBus(), container}, {container.getEventBus()}, {}};
        Class<?>[][] signatures = {{IEventBus.class, ModContainer.class, Dist.class}, {IEventBus.class, ModContainer.class}, {IEventBus.class}, {}};
        for (int i = 0; i < signatures.length; i++) {
            Constructor<?> ctor;
            try {
                ctor = modClass.getDeclaredConstructor(signatures[i]);
            } catch (NoSuchMethodException e) {
                continue;
            }
            try {
                ctor.setAccessible(true);
                ctor.newInstance(argSets[i]);
                return;
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Constructing mod " + container.getModId() + " failed", e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct mod " + container.getModId(), e);
            }
        }
        throw new IllegalStateException("Mod class " + modClass.getName() + " has no usable constructor");
    }
}
