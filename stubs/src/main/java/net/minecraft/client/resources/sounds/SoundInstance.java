// Stand-in for Minecraft 1.21.1's net.minecraft.client.resources.sounds.SoundInstance (not the real interface): what a played sound is.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    ResourceLocation getLocation();

    SoundSource getSource();

    float getVolume();

    float getPitch();
}
