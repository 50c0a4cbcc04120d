// Stand-in for Minecraft 1.21.1's net.minecraft.ChatFormatting (not the real class): only the members the mod calls.
package net.minecraft;

public enum ChatFormatting {
    DARK_PURPLE, GOLD, GRAY, DARK_GRAY, GREEN, AQUA, RED, YELLOW, WHITE, BOLD, ITALIC
}
