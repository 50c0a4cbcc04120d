// Stand-in for the spell library's io.redspace.ironsspellbooks.item.curios.CurioBaseItem (not the real class): a curio whose attribute bonuses apply while it is worn; the host keeps the worn curios itself (no Curios mod).
package io.redspace.ironsspellbooks.item.curios;

import com.google.common.collect.MapMaker;
import io.redspace.ironsspellbooks.IronsSpellbooks;
import io.redspace.ironsspellbooks.item.weapons.AttributeContainer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class CurioBaseItem extends Item {
    // Worn curios per entity: slot id -> stack.
    private static final Map<LivingEntity, Map<String, ItemStack>> WORN = new MapMaker().weakKeys().makeMap();

    private String attributeSlot;
    private List<AttributeContainer> attributes = List.of();

    public CurioBaseItem(Item.Properties properties) {
        super(properties);
    }

    public CurioBaseItem withAttributes(String slot, AttributeContainer... attributes) {
        this.attributeSlot = slot;
        this.attributes = List.of(attributes);
        return this;
    }

    private ResourceLocation modifierId(String slot, int index) {
        return IronsSpellbooks.id("curio/" + slot + "/" + index);
    }

    // Host helper: wears the stack in the slot its item names (replacing what was there) and applies its bonuses.
    public static boolean equip(LivingEntity wearer, ItemStack stack) {
        if (!(stack.getItem() instanceof CurioBaseItem curio) || curio.attributeSlot == null) return false;
        unequip(wearer, curio.attributeSlot);
        WORN.computeIfAbsent(wearer, w -> new HashMap<>()).put(curio.attributeSlot, stack);
        for (int i = 0; i < curio.attributes.size(); i++) {
            AttributeContainer container = curio.attributes.get(i);
            AttributeInstance instance = wearer.getAttribute(container.attribute());
            if (instance != null) instance.addOrUpdateTransientModifier(container.createModifier(curio.modifierId(curio.attributeSlot, i)));
        }
        return true;
    }

    // Host helper: takes off what is worn in the slot and removes its bonuses; returns the stack or EMPTY.
    public static ItemStack unequip(LivingEntity wearer, String slot) {
        Map<String, ItemStack> worn = WORN.get(wearer);
        ItemStack stack = worn == null ? null : worn.remove(slot);
        if (stack == null) return ItemStack.EMPTY;
        CurioBaseItem curio = (CurioBaseItem) stack.getItem();
        for (int i = 0; i < curio.attributes.size(); i++) {
            AttributeInstance instance = wearer.getAttribute(curio.attributes.get(i).attribute());
            if (instance != null) instance.removeModifier(curio.modifierId(slot, i));
        }
        return stack;
    }
}
