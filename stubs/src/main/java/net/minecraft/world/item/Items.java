// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.Items (not the real class): only the members the mod and its parts call.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    /**
     * A plain Item here, while the game's shield is a ShieldItem with durability.
     */
    public static final Item SHIELD = register("shield", new Item(new Item.Properties().stacksTo(1)));

    private static Item register(String name, Item item) {
        BuiltInRegistries.registry(Registries.ITEM).register(ResourceLocation.fromNamespaceAndPath("minecraft", name), item);
        return item;
    }
}
