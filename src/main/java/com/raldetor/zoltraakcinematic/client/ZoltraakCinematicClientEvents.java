/*
 * Wires the client side at runtime: register attaches setup listeners to the mod bus and tick,
 * frame, GUI, camera and unload listeners to the game bus. Each client tick advances the cutscene
 * rig and the screen effects, and a fresh Jump press cancels a playing track. The same tick turns
 * key clicks into server requests and eases the flight roll, which onComputeCameraAngles later
 * adds to the camera. The static fields carry that state from tick to frame, and resetState clears
 * it, with the renderers' state, when a client level unloads or the player logs out.
 */
package com.raldetor.zoltraakcinematic.client;

import com.raldetor.zoltraakcinematic.client.cinematic.CinematicRigController;
import com.raldetor.zoltraakcinematic.client.cinematic.GargantuaCasterPose;
import com.raldetor.zoltraakcinematic.client.cinematic.GargantuaScreenFx;
import com.raldetor.zoltraakcinematic.client.renderer.DefenseBarrierRenderer;
import com.raldetor.zoltraakcinematic.client.renderer.ExplosionChargeRenderer;
import com.raldetor.zoltraakcinematic.client.renderer.ExplosionMagicRenderer;
import com.raldetor.zoltraakcinematic.client.renderer.ExplosionPostProcessor;
import com.raldetor.zoltraakcinematic.client.renderer.GargantuaPostProcessor;
import com.raldetor.zoltraakcinematic.client.renderer.GargantuaPreviewRenderer;
import com.raldetor.zoltraakcinematic.client.renderer.GargantuaRenderer;
import com.raldetor.zoltraakcinematic.client.renderer.QualBossRenderer;
import com.raldetor.zoltraakcinematic.client.renderer.QualSealingStoneRenderer;
import com.raldetor.zoltraakcinematic.client.renderer.ZoltraakBarrageArrayRenderer;
import com.raldetor.zoltraakcinematic.client.renderer.ZoltraakBarrageRenderer;
import com.raldetor.zoltraakcinematic.client.renderer.ZoltraakBeamRenderer;
import com.raldetor.zoltraakcinematic.client.renderer.ZoltraakCinematicShaders;
import com.raldetor.zoltraakcinematic.client.renderer.ZoltraakRenderPass;
import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicClientConfig;
import com.raldetor.zoltraakcinematic.platform.Services;
import com.raldetor.zoltraakcinematic.registry.ModCinematicEntities;
import com.raldetor.zoltraakcinematic.registry.ModCinematicMobEffects;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Client glue: connects the renderers, the cutscene camera, the screen effects and the key
 * mappings to the events they expect. GargantuaCasterPose.apply is called by
 * mixin.HumanoidModelMixin, since no event hands over the player model's arms.
 */
public final class ZoltraakCinematicClientEvents {
    public static final String KEY_CATEGORY = "key.categories.zoltraak_cinematic";
    public static final KeyMapping FLIGHT_TOGGLE_KEY =
            new KeyMapping("key.zoltraak_cinematic.flight_toggle", GLFW.GLFW_KEY_G, KEY_CATEGORY);
    /** Defense slot 0, the directional shield. */
    public static final KeyMapping DEFENSE_SHIELD_KEY =
            new KeyMapping("key.zoltraak_cinematic.defense_shield", GLFW.GLFW_KEY_V, KEY_CATEGORY);
    /** Defense slot 1, the 360 dome. */
    public static final KeyMapping DEFENSE_DOME_KEY =
            new KeyMapping("key.zoltraak_cinematic.defense_dome", GLFW.GLFW_KEY_B, KEY_CATEGORY);

    /** Camera roll in degrees per degree of yaw turned in one tick of flight. */
    public static final float FLIGHT_TILT_PER_DEGREE = 0.5F;
    /** The flight tilt never rolls the camera further than this, in degrees. */
    public static final float FLIGHT_TILT_MAX_DEGREES = 8.0F;
    /** Share of the gap to the target tilt closed each tick, so the roll eases in and out. */
    public static final float FLIGHT_TILT_EASE = 0.3F;

    /**
     * Jump state from the previous tick, so only the tick a press starts is seen as a press.
     */
    private static boolean jumpWasDown;
    /**
     * NaN means no previous yaw, so the first tick after a reset counts as no turn instead of a
     * swing from an old heading.
     */
    private static float lastYaw = Float.NaN;
    /**
     * Tilt after this tick; flightTiltO holds the previous tick's, and the camera interpolates
     * between the two by partial tick.
     */
    private static float flightTilt;
    private static float flightTiltO;

    private ZoltraakCinematicClientEvents() {
    }

    public static void register(IEventBus modBus) {
        // Setup events (renderers, key mappings, shaders) arrive on the mod bus; per-tick and
        // per-frame events arrive on NeoForge.EVENT_BUS, so each listener must go on the right
        // one.
        modBus.addListener(ZoltraakCinematicClientEvents::onRegisterRenderers);
        modBus.addListener(ZoltraakCinematicClientEvents::onRegisterKeyMappings);
        modBus.addListener(ZoltraakCinematicShaders::onRegisterShaders);

        NeoForge.EVENT_BUS.addListener(ZoltraakCinematicClientEvents::onClientTick);
        // NORMAL priority: these run after NeoForgeClientRenderHooks' HIGHEST listener, so at
        // AFTER_LEVEL the post passes come after ZoltraakRenderPass.finish().
        NeoForge.EVENT_BUS.addListener(ZoltraakCinematicClientEvents::onRenderLevelStage);
        NeoForge.EVENT_BUS.addListener(ZoltraakCinematicClientEvents::onRenderGui);
        // Also after the HIGHEST hook, which has already added the rig's roll and shake.
        NeoForge.EVENT_BUS.addListener(ZoltraakCinematicClientEvents::onComputeCameraAngles);
        NeoForge.EVENT_BUS.addListener(ZoltraakCinematicClientEvents::onLevelUnload);
        NeoForge.EVENT_BUS.addListener(ZoltraakCinematicClientEvents::onLoggingOut);
    }

    private static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModCinematicEntities.EXPLOSION.get(), ExplosionMagicRenderer::new);
        event.registerEntityRenderer(ModCinematicEntities.GARGANTUA.get(), GargantuaRenderer::new);
        event.registerEntityRenderer(ModCinematicEntities.ZOLTRAAK_BEAM.get(), ZoltraakBeamRenderer::new);
        event.registerEntityRenderer(ModCinematicEntities.ZOLTRAAK_BARRAGE.get(), ZoltraakBarrageRenderer::new);
        event.registerEntityRenderer(ModCinematicEntities.QUAL_BOSS.get(), QualBossRenderer::new);
    }

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(FLIGHT_TOGGLE_KEY);
        event.register(DEFENSE_SHIELD_KEY);
        event.register(DEFENSE_DOME_KEY);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        CinematicRigController.tick();
        GargantuaScreenFx.clientTick(mc);
        GargantuaCasterPose.clientTick(mc);
        ExplosionChargeRenderer.clientTick();
        GargantuaPreviewRenderer.clientTick();

        // Jump skips a playing track; only a fresh press counts, so holding Jump as a track starts
        // does not skip it.
        boolean jumpDown = mc.options.keyJump.isDown();
        if (jumpDown && !jumpWasDown && CinematicRigController.isPlaying()) {
            CinematicRigController.cancelActive();
        }
        jumpWasDown = jumpDown;

        // Without a player the tilt history is dropped so flight later starts level; the rig and
        // effects above still tick, and Jump is still tracked.
        if (mc.player == null) {
            lastYaw = Float.NaN;
            flightTilt = flightTiltO = 0.0F;
            return;
        }
        // Each loop drains every click queued since the last tick, so two quick presses send two
        // requests.
        while (FLIGHT_TOGGLE_KEY.consumeClick()) {
            Services.PLATFORM.sendFlightToggleToServer();
        }
        while (DEFENSE_SHIELD_KEY.consumeClick()) {
            Services.PLATFORM.sendDefenseCastToServer(0);
        }
        while (DEFENSE_DOME_KEY.consumeClick()) {
            Services.PLATFORM.sendDefenseCastToServer(1);
        }
        tickFlightTilt(mc.player);
    }

    /** Eases the tilt toward the yaw turned since the last tick, while flying with Flight Magic. */
    private static void tickFlightTilt(LocalPlayer player) {
        float yaw = player.getYRot();
        // wrapDegrees keeps the turn within -180 to 180, so crossing the seam reads as a small
        // turn: from 170 to -170 gives 20, not -340.
        float turn = Float.isNaN(lastYaw) ? 0.0F : Mth.wrapDegrees(yaw - lastYaw);
        lastYaw = yaw;
        boolean flying = player.getAbilities().flying && player.hasEffect(ModCinematicMobEffects.FLIGHT);
        // Turning right raises the yaw, and a positive roll banks the view into that turn.
        float target = flying && ZoltraakCinematicClientConfig.isFlightTiltEnabled()
                ? Mth.clamp(turn * FLIGHT_TILT_PER_DEGREE, -FLIGHT_TILT_MAX_DEGREES, FLIGHT_TILT_MAX_DEGREES)
                : 0.0F;
        // Saved before the update so a frame drawn between ticks can interpolate from the old
        // value.
        flightTiltO = flightTilt;
        flightTilt += (target - flightTilt) * FLIGHT_TILT_EASE;
    }

    private static void onRenderLevelStage(RenderLevelStageEvent event) {
        GargantuaPreviewRenderer.onRenderLevelStage(event);
        ExplosionChargeRenderer.onRenderLevelStage(event);
        ExplosionMagicRenderer.onRenderLevelStage(event);
        DefenseBarrierRenderer.onRenderLevelStage(event);
        ZoltraakBarrageArrayRenderer.onRenderLevelStage(event);
        QualSealingStoneRenderer.onRenderLevelStage(event);
        ZoltraakRenderPass.onRenderLevelStage(event);
        // Same order as finish(): the black hole first, the explosion last.
        GargantuaPostProcessor.onRenderLevelStage(event);
        ExplosionPostProcessor.onRenderLevelStage(event);
    }

    private static void onRenderGui(RenderGuiEvent.Post event) {
        GargantuaScreenFx.renderGui(event);
    }

    private static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Camera camera = event.getCamera();
        float partialTick = (float) event.getPartialTick();
        // Runs first so the camera already holds the cutscene pose when its yaw and pitch are read
        // back below.
        NeoForgeClientRenderHooks.applyCutsceneCamera(camera, partialTick);
        // The host sets the camera from the event's angles after this event, so the cutscene's
        // yaw and pitch are copied back; the roll already holds the rig's roll.
        if (camera != null && CinematicRigController.rigWeight() > 0.001F) {
            event.setYaw(camera.getYRot());
            event.setPitch(camera.getXRot());
        }
        // The tilt is added to whatever roll earlier listeners set, and only when it exceeds 0.001
        // degrees, so a level flight leaves the roll untouched.
        float tilt = Mth.lerp(partialTick, flightTiltO, flightTilt);
        if (Math.abs(tilt) > 0.001F) {
            event.setRoll(event.getRoll() + tilt);
        }
    }

    private static void onLevelUnload(LevelEvent.Unload event) {
        // Only a client-side level resets; a server level unloading in the same process fires the
        // same event and is ignored.
        if (event.getLevel().isClientSide()) resetState();
    }

    private static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        resetState();
    }

    /** Drops every client-side effect state and GL target when leaving a level. */
    private static void resetState() {
        // Besides the renderers and GL targets, clears the jump edge and the tilt history, so the
        // next world starts with no pending skip and no roll.
        ExplosionMagicRenderer.resetState();
        ExplosionChargeRenderer.resetState();
        GargantuaPreviewRenderer.resetState();
        DefenseBarrierRenderer.resetState();
        CinematicRigController.reset();
        ExplosionPostProcessor.release();
        GargantuaPostProcessor.release();
        jumpWasDown = false;
        lastYaw = Float.NaN;
        flightTilt = flightTiltO = 0.0F;
    }
}
