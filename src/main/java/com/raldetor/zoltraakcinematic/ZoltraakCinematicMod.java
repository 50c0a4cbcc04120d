/*
 * Builds the mod when the host constructs it. It registers the common config and, on the physical
 * client, the client config and its settings screen. It hands the mod event bus to each registry
 * class and to the networking listeners, starts the game-side event classes and fills the
 * equipment creative tab. Client event listeners are attached only when dist is a client, only
 * through the nested ClientSetup, and only after every common registration is done.
 */
package com.raldetor.zoltraakcinematic;

import com.raldetor.zoltraakcinematic.client.NeoForgeClientRenderHooks;
import com.raldetor.zoltraakcinematic.client.ZoltraakCinematicClientEvents;
import com.raldetor.zoltraakcinematic.client.gui.ZoltraakConfigScreen;
import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicClientConfig;
import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicConfig;
import com.raldetor.zoltraakcinematic.event.DefenseEvents;
import com.raldetor.zoltraakcinematic.event.FlightEvents;
import com.raldetor.zoltraakcinematic.network.DefenseBarrierSyncPayload;
import com.raldetor.zoltraakcinematic.network.ModCinematicNetworking;
import com.raldetor.zoltraakcinematic.registry.ModCinematicAttributes;
import com.raldetor.zoltraakcinematic.registry.ModCinematicEntities;
import com.raldetor.zoltraakcinematic.registry.ModCinematicItems;
import com.raldetor.zoltraakcinematic.registry.ModCinematicMobEffects;
import com.raldetor.zoltraakcinematic.registry.ModCinematicSchools;
import com.raldetor.zoltraakcinematic.registry.ModCinematicSounds;
import com.raldetor.zoltraakcinematic.registry.ModCinematicSpells;

import io.redspace.ironsspellbooks.registries.CreativeTabRegistry;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

/**
 * NeoForge entry point.
 */
@Mod("zoltraak_cinematic")
public class ZoltraakCinematicMod {

    public ZoltraakCinematicMod(IEventBus modBus, ModContainer container, Dist dist) {
        // Registered on both dists, before any registry, under a fixed file name.
        container.registerConfig(ModConfig.Type.COMMON, ZoltraakCinematicConfig.SPEC, "zoltraak_cinematic-common.toml");
        // Client-only setup goes through ClientSetup, so its client-side types are reached only
        // on the physical client.
        if (dist.isClient()) {
            container.registerConfig(ModConfig.Type.CLIENT, ZoltraakCinematicClientConfig.SPEC, "zoltraak_cinematic-client.toml");
            ClientSetup.registerConfigScreen(container);
        }

        // Each registry class is handed the mod bus during construction. The items placed in the
        // creative tab further down come from ModCinematicItems, registered here.
        ModCinematicAttributes.register(modBus);
        ModCinematicSchools.register(modBus);
        ModCinematicItems.register(modBus);
        ModCinematicSounds.register(modBus);
        ModCinematicMobEffects.register(modBus);
        ModCinematicEntities.register(modBus);
        ModCinematicSpells.register(modBus);

        // Passing the class rather than an instance makes its static listener methods, not
        // instance ones, listen on the mod bus.
        modBus.register(ModCinematicNetworking.class);
        // The barrier state travels the other way, server to client, on its own registration.
        modBus.addListener(DefenseBarrierSyncPayload::register);
        // DefenseEvents and FlightEvents are started without the mod bus, so their listeners are
        // not attached to it here.
        DefenseEvents.register();
        FlightEvents.register();
        modBus.addListener(this::buildCreativeModeTabContents);

        // Client event listeners are attached last, after every common registry and listener.
        if (dist.isClient()) {
            ClientSetup.registerClientEvents(modBus);
        }
    }

    private void buildCreativeModeTabContents(BuildCreativeModeTabContentsEvent event) {
        // Only the equipment tab gets these items, in this order.
        if (event.getTabKey() != CreativeTabRegistry.EQUIPMENT_TAB.getKey()) return;

        event.accept(ModCinematicItems.FRIEREN_STAFF.get());
        event.accept(ModCinematicItems.CHRONOS_DILATATION_WATCH.get());
        // The scroll goes in as its default stack from getDefaultInstance, not as the bare item,
        // so whatever that stack carries shows in the tab.
        event.accept(ModCinematicItems.GARGANTUA_SCROLL.get().getDefaultInstance());
        event.accept(ModCinematicItems.QUAL_SPAWN_EGG.get());
    }

    /**
     * Both methods are private and static, and the constructor's two dist checks are their only
     * callers.
     */
    private static final class ClientSetup {
        private static void registerConfigScreen(ModContainer container) {
            // The factory ignores the container and builds the screen with only the parent.
            container.registerExtensionPoint(IConfigScreenFactory.class,
                    (mod, parent) -> new ZoltraakConfigScreen(parent));
        }

        private static void registerClientEvents(IEventBus modBus) {
            // The client events class gets the mod bus for its setup listeners; the render hooks
            // register without it.
            ZoltraakCinematicClientEvents.register(modBus);
            NeoForgeClientRenderHooks.register();
        }
    }
}
