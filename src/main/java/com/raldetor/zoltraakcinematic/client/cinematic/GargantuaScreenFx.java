package com.raldetor.zoltraakcinematic.client.cinematic;

import com.raldetor.zoltraakcinematic.client.renderer.GargantuaPostProcessor;
import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicClientConfig;
import com.raldetor.zoltraakcinematic.entity.GargantuaEntity;
import com.raldetor.zoltraakcinematic.registry.ModCinematicSounds;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * Gargantua screen flash and ear-ringing. This class holds the client flash state
 * and draws the overlay.
 */
public final class GargantuaScreenFx {
    private GargantuaScreenFx() {}

    private static int supernovaFlashTicks = 0;
    private static int maxFlashTicks       = 0;
    private static float flashIntensity    = 0f;

    // Entity ids that have already triggered each one-shot effect.
    private static final Set<Integer> BLAST_OBSERVED_ENTITIES = new HashSet<>();
    private static final Set<Integer> TEAR_OBSERVED_ENTITIES = new HashSet<>();

    /** Decays the flash and triggers the one-shot effects for nearby Gargantua entities. */
    public static void clientTick(Minecraft mc) {
        // When the countdown reaches 0 the intensity and length are cleared, so renderGui stops
        // drawing.
        if (supernovaFlashTicks > 0) {
            supernovaFlashTicks--;
            if (supernovaFlashTicks == 0) { flashIntensity = 0f; maxFlashTicks = 0; }
        }
        // Without a level or player, both one-shot records are forgotten.
        if (mc.level == null || mc.player == null) {
            BLAST_OBSERVED_ENTITIES.clear();
            TEAR_OBSERVED_ENTITIES.clear();
            return;
        }

        // Each entity fires the tear effect once and the blast effect once; entities first seen
        // well after the event started produce no effect.
        for (GargantuaEntity entity : GargantuaPostProcessor.getActiveClientEntities(mc)) {
            if (!entity.isAlive()) continue;
            int entityId = entity.getId();
            float visualAge = entity.getVisualAgeTicks(0f);
            int blastTick = entity.getBlastTick();
            double distance = entity.distanceTo(mc.player);
            // add also marks the id, so it is marked even when the entity is too old or too far to
            // flash. Such an entity never flashes later. Ids with a negative visual age stay
            // unmarked and can still fire. At 75 blocks the intensity is 0.25 × 0.5 = 0.125.
            // Beyond 120 blocks the falloff floor of 0.2 gives 0.05.
            if (visualAge >= 0f && TEAR_OBSERVED_ENTITIES.add(entityId)) {
                if (visualAge <= 15f && distance <= 150.0) {
                    triggerFlash(6, 0.25f * (float) Mth.clamp(
                            1.0 - (distance / 150.0), 0.2, 1.0));
                }
            }
            if (!entity.isBlasting(0f) || !BLAST_OBSERVED_ENTITIES.add(entityId)) continue;
            // Skipped when more than 15 ticks past the blast tick or beyond 240 blocks. At 120
            // blocks the falloff is 0.5, giving a flash of 0.08.
            if (visualAge > blastTick + 15f || distance > 240.0) continue;
            float falloff = (float) Mth.clamp(1.0 - (distance / 240.0), 0.15, 1.0);
            triggerFlash(5, 0.16f * falloff);
            if (ZoltraakCinematicClientConfig.isEarRingingEnabled()) {
                float ringVolume = ZoltraakCinematicClientConfig.getEarRingingVolume();
                // Pitch 1. The volume scales with the configured ring volume and the same distance
                // falloff.
                mc.getSoundManager().play(SimpleSoundInstance.forUI(
                        ModCinematicSounds.TINNITUS.get(), 1f,
                        0.85f * ringVolume * falloff));
            }
        }
        // Forget ids whose entities are gone from the level.
        BLAST_OBSERVED_ENTITIES.removeIf(entityId -> mc.level.getEntity(entityId) == null);
        TEAR_OBSERVED_ENTITIES.removeIf(entityId -> mc.level.getEntity(entityId) == null);
    }

    /**
     * Each call replaces the current flash rather than adding to it. When tear and blast both fire
     * in one tick, the blast's values win.
     */
    public static void triggerFlash(int durationTicks, float intensity) {
        // The screen-flash toggle gates every flash.
        if (!ZoltraakCinematicClientConfig.isScreenFlashEnabled()) return;
        supernovaFlashTicks = durationTicks;
        maxFlashTicks       = durationTicks;
        // The Flash Strength setting scales the requested intensity; the draw clamps it to 0.35.
        flashIntensity = intensity * ZoltraakCinematicClientConfig.getFlashStrength();
    }

    public static void renderGui(RenderGuiEvent.Post event) {
        if (Minecraft.getInstance().level == null) return;
        if (supernovaFlashTicks <= 0 || maxFlashTicks <= 0) return;
        GuiGraphics gui = event.getGuiGraphics();
        int w = gui.guiWidth();
        int h = gui.guiHeight();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // Subtracting the partial tick makes the fade continuous between ticks.
        float ticksLeft = Math.max(0f, supernovaFlashTicks - partial);
        float normalized = Mth.clamp(ticksLeft / maxFlashTicks, 0f, 1f);
        // Cubic falloff of the remaining flash time.
        float eased = normalized * normalized * normalized;
        // Never above 0.35 effective intensity.
        float intensity = Mth.clamp(eased * flashIntensity, 0f, 0.35f);
        // For example, with 6 ticks total and 3 left, 0.5³ = 0.125 scales the intensity. At the
        // 0.35 cap, alpha is 89.
        int alpha = (int)(intensity * 255f);
        if (alpha > 0) {
            // The alpha goes in the top byte of the ARGB fill colour.
            gui.fill(0, 0, w, h, (alpha << 24) | 0x00FFF4E6);
        }
    }

}
