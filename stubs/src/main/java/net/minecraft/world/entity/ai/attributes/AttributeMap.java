// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.attributes.AttributeMap (not the real class): only the members the mod and its parts call.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
        for (AttributeInstance t : supplier.templates()) attributes.put(t.getAttribute().value(), new AttributeInstance(t.getAttribute(), t.getBaseValue()));
    }

    public AttributeInstance getInstance(Holder<Attribute> attribute) { return attributes.get(attribute.value()); }
    public boolean hasAttribute(Holder<Attribute> attribute) { return attributes.containsKey(attribute.value()); }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getInstance(attribute);
        return instance != null ? instance.getValue() : supplier.getValue(attribute);
    }
}
