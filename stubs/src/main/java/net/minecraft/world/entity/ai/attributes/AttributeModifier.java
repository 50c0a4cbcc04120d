// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.attributes.AttributeModifier (not the real class): only the members the mod and its parts call.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount, AttributeModifier.Operation operation) {
    public enum Operation {
        ADD_VALUE, ADD_MULTIPLIED_BASE, ADD_MULTIPLIED_TOTAL
    }
}
