// Stand-in for Minecraft 1.21.1's net.minecraft.client.Minecraft (not the real class): a hidden GLFW window with a real GL context that drives ticks and frames.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Quaternionf;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class Minecraft {
    /**
     * Fixed to false here, where Minecraft sets it from the operating system it runs on.
     */
    public static final boolean ON_OSX = false;
    private static Minecraft instance;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer;
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    private final Window window;
    private final RenderTarget mainRenderTarget;
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(font);
    private final ResourceManager resourceManager = new ResourceManager() {};
    private final MinecraftServer server;
    private final UUID playerId;
    private float partialTick;
    /**
     * Ignores runsNormally and always returns the partial tick given to the last renderFrame, so a
     * paused game still gets the live value, unlike Minecraft's timer, which holds a frozen value
     * while paused.
     */
    private final DeltaTracker timer = runsNormally -> partialTick;
    private int ticks;

    private Minecraft(MinecraftServer server, UUID playerId, long handle, int width, int height) {
        instance = this;
        this.server = server;
        this.playerId = playerId;
        this.window = new Window(handle, width, height);
        this.mainRenderTarget = new TextureTarget(width, height, true, ON_OSX);
        this.mainRenderTarget.setClearColor(0.47F, 0.65F, 1.0F, 1.0F);
        this.gameRenderer = new GameRenderer(this);
    }

    // The one hidden window (and GL context) of this process, reused by each new client.
    private static long windowHandle;

    public static Minecraft createStandIn(MinecraftServer server, String playerName) {
        int width = 854, height = 480;
        if (windowHandle == 0L) windowHandle = openWindow(width, height);
        ServerPlayer serverPlayer = server.getPlayers().stream().filter(p -> p.getScoreboardName().equals(playerName)).findFirst()
                .orElseGet(() -> server.addPlayer(playerName, UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8))));
        Minecraft mc = new Minecraft(server, serverPlayer.getUUID(), windowHandle, width, height);
        mc.level = new ClientLevel();
        mc.syncLevel();
        StandInLoader.registerShaders();
        return mc;
    }

    private static long openWindow(int width, int height) {
        GLFWErrorCallback.createPrint(System.err).set();
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start (is a display, e.g. Xvfb, available?)");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 2);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        long handle = GLFW.glfwCreateWindow(width, height, "Minecraft (stand-in)", 0L, 0L);
        if (handle == 0L) throw new IllegalStateException("Could not create the GLFW window");
        GLFW.glfwMakeContextCurrent(handle);
        GL.createCapabilities();
        RenderSystem.initRenderThread();
        return handle;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    // Leaving the world: the client-side logout and level unload events, then this client is gone
    // (the window stays for the next one).
    public void destroy() {
        if (player != null) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        if (level != null) NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        mainRenderTarget.destroyBuffers();
        if (instance == this) instance = null;
    }

    private void syncLevel() {
        level.syncFrom(server.overworld());
        player = null;
        for (Player p : level.players()) {
            if (p instanceof LocalPlayer local && p.getUUID().equals(playerId)) player = local;
        }
    }

    public void runTick() {
        // the game's client rule, before this tick's move: a flying player (not a spectator) who
        // stands on the ground stops flying and tells the server
        if (player != null && player.getAbilities().flying && player.onGround() && !player.isSpectator()) {
            player.getAbilities().flying = false;
            server.getPlayer(playerId).ifPresent(p -> p.getAbilities().flying = false);
        }
        // The server is ticked on this thread once per client tick, unlike Minecraft, whose
        // integrated server runs on its own thread.
        server.tick();
        syncLevel();
        // Only the tick count changes between Pre and Post, unlike Minecraft, where the whole
        // client tick (input, player movement, level update) runs between the two events.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        ticks++;
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public void pressKey(int glfwKey) {
        KeyMapping.set(glfwKey, true);
        NeoForge.EVENT_BUS.post(new InputEvent.Key(glfwKey, 0, GLFW.GLFW_PRESS, 0));
        if (screen != null) screen.keyPressed(glfwKey, 0, 0);
    }

    public void releaseKey(int glfwKey) {
        KeyMapping.set(glfwKey, false);
        NeoForge.EVENT_BUS.post(new InputEvent.Key(glfwKey, 0, GLFW.GLFW_RELEASE, 0));
    }

    public void renderFrame(float partialTick) {
        this.partialTick = partialTick;
        RenderSystem.setShaderGameTime(level == null ? ticks : level.getGameTime(), partialTick);
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(timer));
        mainRenderTarget.clear();
        if (level != null && getCameraEntity() != null) renderLevel(partialTick);
        renderGui(partialTick);
        mainRenderTarget.unbindWrite();
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, mainRenderTarget.frameBufferId);
        GL30.glBlitFramebuffer(0, 0, mainRenderTarget.width, mainRenderTarget.height, 0, 0, window.getWidth(), window.getHeight(), GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        GLFW.glfwSwapBuffers(window.getWindow());
        GLFW.glfwPollEvents();
    }

    private void renderLevel(float pt) {
        Camera camera = gameRenderer.getMainCamera();
        camera.setup(getCameraEntity(), !options.getCameraType().isFirstPerson(), pt);
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(camera, pt, camera.getYRot(), camera.getXRot(), camera.getRoll());
        NeoForge.EVENT_BUS.post(angles);
        camera.setRotation(angles.getYaw(), angles.getPitch(), angles.getRoll());
        // The event starts from the raw option value, without the sprint, effect and fluid
        // adjustments Minecraft applies to the field of view first.
        ViewportEvent.ComputeFov fovEvent = new ViewportEvent.ComputeFov(camera, pt, options.fov().get(), true);
        NeoForge.EVENT_BUS.post(fovEvent);
        Matrix4f projection = gameRenderer.getProjectionMatrix(fovEvent.getFOV());
        RenderSystem.setProjectionMatrix(projection, VertexSorting.DISTANCE_TO_ORIGIN);
        Matrix4f view = new Matrix4f().rotation(new Quaternionf(camera.rotation()).conjugate());
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        modelView.identity().mul(view);
        RenderSystem.applyModelViewMatrix();
        Vec3 cam = camera.getPosition();
        Frustum frustum = new Frustum(view, projection);
        frustum.prepare(cam.x, cam.y, cam.z);
        entityRenderDispatcher.prepare(camera);
        PoseStack poseStack = new PoseStack();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        // The stage events fire back to back with only entities drawn in between; no sky, terrain,
        // particles or weather are rendered here, unlike Minecraft.
        stage(RenderLevelStageEvent.Stage.AFTER_SKY, poseStack, view, projection, camera, frustum);
        stage(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, poseStack, view, projection, camera, frustum);
        entityRenderDispatcher.renderAll(level.entitiesForRendering(), frustum, pt, poseStack, renderBuffers.bufferSource());
        stage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, poseStack, view, projection, camera, frustum);
        stage(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, poseStack, view, projection, camera, frustum);
        stage(RenderLevelStageEvent.Stage.AFTER_PARTICLES, poseStack, view, projection, camera, frustum);
        stage(RenderLevelStageEvent.Stage.AFTER_WEATHER, poseStack, view, projection, camera, frustum);
        stage(RenderLevelStageEvent.Stage.AFTER_LEVEL, poseStack, view, projection, camera, frustum);
        modelView.popMatrix();
        RenderSystem.applyModelViewMatrix();
    }

    private void stage(RenderLevelStageEvent.Stage stage, PoseStack poseStack, Matrix4f view, Matrix4f projection, Camera camera, Frustum frustum) {
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, view, projection, ticks, timer, camera, frustum));
        renderBuffers.bufferSource().endBatch();
    }

    private void renderGui(float pt) {
        mainRenderTarget.bindWrite(true);
        GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
        int w = window.getGuiScaledWidth(), h = window.getGuiScaledHeight();
        RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0.0F, w, h, 0.0F, 1000.0F, 21000.0F), VertexSorting.DISTANCE_TO_ORIGIN);
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        modelView.identity().translate(0.0F, 0.0F, -11000.0F);
        RenderSystem.applyModelViewMatrix();
        GuiGraphics graphics = new GuiGraphics(this, renderBuffers.bufferSource());
        // Only the Post event fires and no vanilla HUD is drawn, unlike Minecraft, which also
        // posts Pre and draws the HUD layers.
        if (level != null) NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, timer));
        graphics.flush();
        if (screen != null) {
            // Screens get the mouse position -1,-1, so no widget is ever hovered, unlike
            // Minecraft, which passes the real cursor position.
            screen.render(graphics, -1, -1, pt);
            graphics.flush();
        }
        modelView.popMatrix();
        RenderSystem.applyModelViewMatrix();
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /**
     * Always the local player here; Minecraft returns its own camera entity, which spectating can
     * change.
     */
    public Entity getCameraEntity() {
        return player;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public Window getWindow() {
        return window;
    }

    public DeltaTracker getTimer() {
        return timer;
    }

    /**
     * Checks only the screen, unlike Minecraft, which also requires a local server that is not
     * published to LAN.
     */
    public boolean isPaused() {
        return screen != null && screen.isPauseScreen();
    }

    public MinecraftServer getSingleplayerServer() {
        return server;
    }
}
