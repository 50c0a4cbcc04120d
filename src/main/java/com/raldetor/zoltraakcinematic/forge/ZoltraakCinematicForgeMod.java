/*
 * Sets up the mod when the loader constructs it: the common config is registered on every side,
 * while the client config, the config-screen factory and optional Embeddium settings are
 * registered only on the physical client. The shared mod event bus is then handed to each content
 * registry, and the register hooks of the command, network and event classes are called. A
 * creative-tab listener lists the mod's items in the spellbooks equipment tab. All client-only
 * calls sit in the nested ClientSetup class and are reached only after a dist check.
 */
package com.raldetor.zoltraakcinematic.forge;

import com.raldetor.zoltraakcinematic.client.ZoltraakCinematicClientEvents;
import com.raldetor.zoltraakcinematic.client.gui.ZoltraakConfigScreen;
import com.raldetor.zoltraakcinematic.command.GargantuaCommands;
import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicClientConfig;
import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicConfig;
import com.raldetor.zoltraakcinematic.event.DefenseEvents;
import com.raldetor.zoltraakcinematic.event.FlightEvents;
import com.raldetor.zoltraakcinematic.forge.client.ForgeClientRenderHooks;
import com.raldetor.zoltraakcinematic.forge.compat.ZoltraakEmbeddiumConfig;
import com.raldetor.zoltraakcinematic.forge.network.ForgeNetworkHandler;
import com.raldetor.zoltraakcinematic.registry.ModCinematicAttributes;
import com.raldetor.zoltraakcinematic.registry.ModCinematicBlocks;
import com.raldetor.zoltraakcinematic.registry.ModCinematicEntities;
import com.raldetor.zoltraakcinematic.registry.ModCinematicItems;
import com.raldetor.zoltraakcinematic.registry.ModCinematicMobEffects;
import com.raldetor.zoltraakcinematic.registry.ModCinematicSchools;
import com.raldetor.zoltraakcinematic.registry.ModCinematicSounds;
import com.raldetor.zoltraakcinematic.registry.ModCinematicSpells;

import io.redspace.ironsspellbooks.registries.CreativeTabRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("zoltraak_cinematic")
public class ZoltraakCinematicForgeMod {

    /**
     * Runs once when the loader builds the mod; the dist checks keep client-only classes from
     * being touched on a dedicated server.
     */
    public ZoltraakCinematicForgeMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        var ctx = ModLoadingContext.get();
        ctx.registerConfig(net.minecraftforge.fml.config.ModConfig.Type.COMMON, ZoltraakCinematicConfig.SPEC, "zoltraak_cinematic-common.toml");
        // A server gets only the common file, and no config screen or compat hooks are set up
        // there.
        if (net.minecraftforge.fml.loading.FMLEnvironment.dist == Dist.CLIENT) {
            ctx.registerConfig(net.minecraftforge.fml.config.ModConfig.Type.CLIENT, ZoltraakCinematicClientConfig.SPEC, "zoltraak_cinematic-client.toml");
            ClientSetup.registerConfigScreen(ctx);
            ClientSetup.registerOptionalCompat();
        }

        // Every registry receives the same mod bus, so all of their entries attach to this mod's
        // loading events.
        ModCinematicAttributes.register(modBus);
        ModCinematicSchools.register(modBus);
        ModCinematicBlocks.register(modBus);
        ModCinematicItems.register(modBus);
        ModCinematicSounds.register(modBus);
        ModCinematicMobEffects.register(modBus);
        ModCinematicEntities.register(modBus);
        ModCinematicSpells.register(modBus);
        GargantuaCommands.register();

        ForgeNetworkHandler.register();
        DefenseEvents.register();
        FlightEvents.register();
        // The method reference binds this instance, so the listener runs on the object the loader
        // constructed.
        modBus.addListener(this::buildCreativeModeTabContents);

        // Client listeners are added last, after all common handlers have been registered.
        if (net.minecraftforge.fml.loading.FMLEnvironment.dist == Dist.CLIENT) {
            ClientSetup.registerClientEvents(modBus);
        }
    }

    /**
     * Fires once for each creative tab; only the spellbooks equipment tab gets items, and every
     * other tab returns at once.
     */
    private void buildCreativeModeTabContents(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() != CreativeTabRegistry.EQUIPMENT_TAB.getKey()) return;

        // Each entry is skipped while its holder field is null, so a missing item leaves no crash.
        if (ModCinematicItems.FRIEREN_STAFF != null)
            event.m_246326_(ModCinematicItems.FRIEREN_STAFF.get());
        if (ModCinematicItems.MIRROR_LOTUS_RING != null)
            event.m_246326_(ModCinematicItems.MIRROR_LOTUS_RING.get());
        if (ModCinematicItems.MANA_CONCEALMENT_PENDANT != null)
            event.m_246326_(ModCinematicItems.MANA_CONCEALMENT_PENDANT.get());
        if (ModCinematicItems.ORDINARY_GRIMOIRE != null)
            event.m_246326_(ModCinematicItems.ORDINARY_GRIMOIRE.get());
        if (ModCinematicItems.ELDER_SAGE_GRIMOIRE != null)
            event.m_246326_(ModCinematicItems.ELDER_SAGE_GRIMOIRE.get());
        if (ModCinematicItems.HORN_OF_CORRUPTION != null)
            event.m_246326_(ModCinematicItems.HORN_OF_CORRUPTION.get());
        if (ModCinematicItems.CORRUPTION_CORE != null)
            event.m_246326_(ModCinematicItems.CORRUPTION_CORE.get());
        if (ModCinematicItems.CHRONOS_DILATATION_WATCH != null)
            event.m_246326_(ModCinematicItems.CHRONOS_DILATATION_WATCH.get());
        // The scroll alone is passed as an item stack from m_7968_ through m_246342_, rather than
        // as the bare item like the others.
        if (ModCinematicItems.GARGANTUA_SCROLL != null)
            event.m_246342_(ModCinematicItems.GARGANTUA_SCROLL.get().m_7968_());
        if (ModCinematicItems.QUAL_SEALING_STONE != null)
            event.m_246326_(ModCinematicItems.QUAL_SEALING_STONE.get());
        if (ModCinematicItems.QUAL_SPAWN_EGG != null)
            event.m_246326_(ModCinematicItems.QUAL_SPAWN_EGG.get());
    }

    /**
     * Holds every call that touches client-only classes, so those classes are loaded only when the
     * constructor's dist check lets these methods run.
     */
    private static final class ClientSetup {
        private static void registerConfigScreen(ModLoadingContext ctx) {
            // The factory opens ZoltraakConfigScreen with the current screen as its parent; the
            // minecraft argument is not used.
            ctx.registerExtensionPoint(
                    net.minecraftforge.client.ConfigScreenHandler.ConfigScreenFactory.class,
                    () -> new net.minecraftforge.client.ConfigScreenHandler.ConfigScreenFactory(
                            (minecraft, parent) -> new ZoltraakConfigScreen(parent)
                    )
            );
        }

        /**
         * Embeddium settings are registered only if that mod is loaded, which keeps its classes
         * from being referenced otherwise.
         */
        private static void registerOptionalCompat() {
            if (ModList.get().isLoaded("embeddium")) {
                ZoltraakEmbeddiumConfig.register();
            }
        }

        private static void registerClientEvents(IEventBus modBus) {
            ZoltraakCinematicClientEvents.register(modBus);
            ForgeClientRenderHooks.register();
        }
    }
}
