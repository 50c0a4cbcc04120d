// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.Rarity (not the real class): only the members the mod and its parts call.
package net.minecraft.world.item;

public enum Rarity {
    COMMON, UNCOMMON, RARE, EPIC
}
