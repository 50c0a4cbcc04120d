// Stand-in for the spell library's io.redspace.ironsspellbooks.item.weapons.AttributeContainer (not the real class): one attribute bonus of an item.
package io.redspace.ironsspellbooks.item.weapons;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public record AttributeContainer(Holder<Attribute> attribute, double value, AttributeModifier.Operation operation) {
    public AttributeModifier createModifier(ResourceLocation id) {
        return new AttributeModifier(id, value, operation);
    }
}
