// Stand-in for the spell library's io.redspace.ironsspellbooks.item.CastingItem (not the real class): an item that focuses spells.
package io.redspace.ironsspellbooks.item;

import net.minecraft.world.item.Item;

public class CastingItem extends Item {
    public CastingItem(Item.Properties properties) {
        super(properties);
    }
}
