// Stand-in for the spell library's io.redspace.ironsspellbooks.registries.ItemRegistry (not the real class): only the scroll.
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import io.redspace.ironsspellbooks.item.Scroll;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ItemRegistry {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, IronsSpellbooks.MODID);

    public static final DeferredHolder<Item, Scroll> SCROLL = ITEMS.register("scroll", Scroll::new);
}
