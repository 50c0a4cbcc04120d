// Stand-in for Minecraft 1.21.1's net.minecraft.sounds.SoundEvents (not the real class): only the members the mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent BELL_RESONATE = vanilla("block.bell.resonate");
    public static final SoundEvent BEACON_DEACTIVATE = vanilla("block.beacon.deactivate");

    private SoundEvents() {}

    private static SoundEvent vanilla(String path) {
        // Not registered here; the game adds each one to the sound event registry.
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(path));
    }
}
