// Stand-in for the spell library's io.redspace.ironsspellbooks.item.weapons.StaffItem (not the real class): a staff, with the ids of its base attack modifiers.
package io.redspace.ironsspellbooks.item.weapons;

import io.redspace.ironsspellbooks.item.CastingItem;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class StaffItem extends CastingItem {
    public static final ResourceLocation BASE_ATTACK_DAMAGE_ID = ResourceLocation.withDefaultNamespace("base_attack_damage");
    public static final ResourceLocation BASE_ATTACK_SPEED_ID = ResourceLocation.withDefaultNamespace("base_attack_speed");

    public StaffItem(Item.Properties properties) {
        super(properties);
    }
}
