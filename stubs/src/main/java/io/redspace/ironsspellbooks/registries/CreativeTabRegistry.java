// Stand-in for the spell library's io.redspace.ironsspellbooks.registries.CreativeTabRegistry (not the real class): only the equipment tab.
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class CreativeTabRegistry {
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, IronsSpellbooks.MODID);

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> EQUIPMENT_TAB = TABS.register("equipment_tab", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.irons_spellbooks.equipment_tab"))
            .icon(() -> new ItemStack(ItemRegistry.SCROLL.get()))
            .build());
}
