// Stand-in for Minecraft 1.21.1's net.minecraft.world.damagesource.DamageType (not the real class): only the members the mod and its parts call.
package net.minecraft.world.damagesource;

/**
 * Only msgId and exhaustion; the game's record also has scaling, effects and deathMessageType.
 */
public record DamageType(String msgId, float exhaustion) {
}
