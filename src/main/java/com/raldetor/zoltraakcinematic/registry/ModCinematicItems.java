/*
 * Registers this mod's items on the item registry: the staff, the watch, the Gargantua scroll and
 * a Qual spawn egg.
 */
package com.raldetor.zoltraakcinematic.registry;

import com.raldetor.zoltraakcinematic.item.ChronosDilatationWatchItem;
import com.raldetor.zoltraakcinematic.item.FrierenStaffItem;
import com.raldetor.zoltraakcinematic.item.GargantuaScrollItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModCinematicItems {

    /**
     * Entries exist only after register hands this register to the mod bus.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "zoltraak_cinematic");

    public static final DeferredHolder<Item, FrierenStaffItem> FRIEREN_STAFF =
            ITEMS.register("frieren_staff", FrierenStaffItem::new);
    public static final DeferredHolder<Item, ChronosDilatationWatchItem> CHRONOS_DILATATION_WATCH =
            ITEMS.register("chronos_dilatation_watch", ChronosDilatationWatchItem::new);
    public static final DeferredHolder<Item, GargantuaScrollItem> GARGANTUA_SCROLL =
            ITEMS.register("gargantua_scroll", GargantuaScrollItem::new);
    /**
     * The egg takes the entity holder rather than the type, so the boss type is resolved only when
     * the egg is used; the two hex values are the egg's base and spot colors.
     */
    public static final DeferredHolder<Item, DeferredSpawnEggItem> QUAL_SPAWN_EGG =
            ITEMS.register("qual_spawn_egg", () -> new DeferredSpawnEggItem(
                    ModCinematicEntities.QUAL_BOSS, 0x1A1A2E, 0x9B4DFF, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
