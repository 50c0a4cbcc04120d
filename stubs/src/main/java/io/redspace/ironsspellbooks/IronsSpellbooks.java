// Stand-in for the spell library's mod class io.redspace.ironsspellbooks.IronsSpellbooks (not the real class): registers what the mod calls and drives the server cast path.
package io.redspace.ironsspellbooks;

import io.redspace.ironsspellbooks.api.magic.MagicManager;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.player.ClientMagicData;
import io.redspace.ironsspellbooks.registries.CreativeTabRegistry;
import io.redspace.ironsspellbooks.registries.ItemRegistry;
import io.redspace.ironsspellbooks.setup.Messages;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@Mod(IronsSpellbooks.MODID)
public class IronsSpellbooks {
    public static final String MODID = "irons_spellbooks";

    public IronsSpellbooks(IEventBus modBus, ModContainer container, Dist dist) {
        AttributeRegistry.ATTRIBUTES.register(modBus);
        SchoolRegistry.SCHOOLS.register(modBus);
        SpellRegistry.SPELLS.register(modBus);
        ItemRegistry.ITEMS.register(modBus);
        CreativeTabRegistry.TABS.register(modBus);
        modBus.addListener(EntityAttributeModificationEvent.class, IronsSpellbooks::addPlayerAttributes);
        modBus.addListener(RegisterPayloadHandlersEvent.class, Messages::register);
        NeoForge.EVENT_BUS.addListener(PlayerTickEvent.Post.class, MagicManager::onPlayerTick);
        if (dist.isClient()) {
            NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, e -> ClientMagicData.tick());
            NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, e -> ClientMagicData.reset());
        }
    }

    private static void addPlayerAttributes(EntityAttributeModificationEvent event) {
        AttributeRegistry.ATTRIBUTES.getEntries().forEach(attribute -> event.add(EntityType.PLAYER, attribute));
    }

    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
