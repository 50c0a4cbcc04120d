// Stand-in for Minecraft 1.21.1's net.minecraft.client.sounds.SoundManager (not the real class): records what is played; no audio.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private int playCount;

    public void play(SoundInstance sound) {
        playCount++;
    }
}
