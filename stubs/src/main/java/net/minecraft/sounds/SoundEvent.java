// Stand-in for Minecraft 1.21.1's net.minecraft.sounds.SoundEvent (not the real class): only the members the mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    /**
     * The location is dropped; the game's sound event keeps it for getLocation.
     */
    public SoundEvent(ResourceLocation location) { }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) { return new SoundEvent(location); }
}
