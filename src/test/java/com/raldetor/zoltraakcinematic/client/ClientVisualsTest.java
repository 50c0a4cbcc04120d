/*
 * Drives the client as the game does and checks what each render type drew. Three probes are used:
 * vertex counts reset at the start of every frame, uniforms read back from GL, and the camera's
 * state. The tests share one lazily made server with a radius-90 floor, its single client, and a
 * static listener that samples impact vertices at the AFTER_ENTITIES stage. Each test builds
 * entities on the server, runs client ticks so copies reach the client, then renders a frame.
 * cleanUp and the finally blocks put the world, the player and the config back to defaults.
 */
package com.raldetor.zoltraakcinematic.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raldetor.zoltraakcinematic.TestHost;
import com.raldetor.zoltraakcinematic.client.cinematic.CinematicRigController;
import com.raldetor.zoltraakcinematic.client.renderer.ExplosionChargeRenderer;
import com.raldetor.zoltraakcinematic.client.renderer.GargantuaPostProcessor;
import com.raldetor.zoltraakcinematic.client.renderer.ZoltraakCinematicShaders;
import com.raldetor.zoltraakcinematic.client.renderer.ZoltraakImpactFx;
import com.raldetor.zoltraakcinematic.client.renderer.ZoltraakMode;
import com.raldetor.zoltraakcinematic.client.renderer.ZoltraakRenderTypes;
import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicClientConfig;
import com.raldetor.zoltraakcinematic.config.ZoltraakCinematicConfig;
import com.raldetor.zoltraakcinematic.entity.ExplosionMagicEntity;
import com.raldetor.zoltraakcinematic.entity.GargantuaEntity;
import com.raldetor.zoltraakcinematic.entity.ZoltraakBarrageProjectileEntity;
import com.raldetor.zoltraakcinematic.entity.ZoltraakCinematicBeamEntity;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.CastSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL20;

/**
 * Frames driven as the host drives them (client tick, render stages, GUI). One world and one
 * client serve every test, since the stand-in loads the shader programs into the first client's
 * GL context only; each test starts with the player "Dev" at (0.5, 1, 0.5) facing +Z.
 */
class ClientVisualsTest {
    /**
     * The same partial tick is used for every frame and for the expected values, so interpolated
     * positions match what the renderers used.
     */
    private static final float PT = 0.5F;
    /** ZOL_IMPACT vertices drawn by the time the AFTER_ENTITIES stage ran, in the last frame. */
    private static int impactAfterEntities;

    static {
        // LOWEST priority makes this listener run after the others at that stage. The count is
        // overwritten on every AFTER_ENTITIES pass, and frame resets the counts beforehand, so it
        // reflects only the latest frame.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, RenderLevelStageEvent.class, e -> {
            if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) impactAfterEntities = drawn(ZoltraakRenderTypes.ZOL_IMPACT);
        });
    }

    private static MinecraftServer server;

    private static Minecraft client() {
        // The server is built on first use. Every test calls client() before anything else, which
        // cleanUp relies on when it reads server directly.
        if (server == null) server = TestHost.newServer(90);
        return TestHost.client(server);
    }

    /**
     * Clears the world of the test's entities and resets the client as leaving a world does, so
     * no effect carries over into the next test.
     */
    @AfterEach
    void cleanUp() {
        ServerLevel level = server.overworld();
        for (Entity e : level.getAllEntities()) {
            // Players stay, so Dev (and the single client joined as Dev) carry over to the next
            // test.
            if (!(e instanceof ServerPlayer)) e.discard();
        }
        // Clears the 9-by-6 stone wall (x from -4 to 4, y from 1 to 6, z = 15) that beamIntoWall
        // builds, so a later beam or view is not blocked.
        for (int x = -4; x <= 4; x++) {
            for (int y = 1; y <= 6; y++) level.setBlock(new BlockPos(x, y, 15), Blocks.AIR.defaultBlockState(), 3);
        }
        ServerPlayer player = TestHost.player(server);
        // Back to the start spot. Yaw 0 faces +Z.
        player.setPos(0.5, 1, 0.5);
        player.setYRot(0);
        player.setXRot(0);
        player.setHealth(player.getMaxHealth());
        // Ends any cast in progress and clears cooldowns, so the next cast call is not refused.
        MagicData.getPlayerMagicData(player).resetCastingState();
        MagicData.getPlayerMagicData(player).getPlayerCooldowns().clearCooldowns();
        Minecraft mc = client();
        // One client tick carries the discards and the player reset to the client before the
        // logging-out event is posted.
        mc.runTick();
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.player));
    }

    private static int drawn(RenderType type) {
        return MultiBufferSource.BufferSource.drawnVertices(type);
    }

    private static void frame(Minecraft mc) {
        // Without this reset, drawn would add up vertices across frames instead of reporting just
        // this one.
        MultiBufferSource.BufferSource.resetDrawStats();
        mc.renderFrame(PT);
    }

    private static <T extends Entity> T clientCopy(Minecraft mc, Class<T> type) {
        // Returns the first synced entity of that class, or null if none has reached the client
        // yet.
        for (Entity e : mc.level.entitiesForRendering()) {
            if (type.isInstance(e)) return type.cast(e);
        }
        return null;
    }

    /** The value the program holds for a float uniform, read back from GL. */
    private static float[] uniform(ShaderInstance shader, String name) {
        // GL returns -1 for a name the program does not hold as an active uniform. The assertion
        // reports that name.
        int location = GL20.glGetUniformLocation(shader.getId(), name);
        assertTrue(location >= 0, name);
        // Four floats cover up to a vec4, and unused components stay 0.
        float[] value = new float[4];
        GL20.glGetUniformfv(shader.getId(), location, value);
        return value;
    }

    private static void cast(ServerPlayer caster, String spell) {
        // Generous mana so cost never blocks the cast. The assertion fails the test if the cast
        // did not start.
        MagicData.getPlayerMagicData(caster).setMana(5000);
        assertTrue(SpellRegistry.getSpell(ResourceLocation.fromNamespaceAndPath("zoltraak_cinematic", spell))
                .attemptInitiateCast(ItemStack.EMPTY, 1, server.overworld(), caster, CastSource.SPELLBOOK, true, "mainhand"));
    }

    /** A beam from the player's staff into a stone wall at z = 15, one tick after it fired. */
    private static ZoltraakCinematicBeamEntity beamIntoWall(MinecraftServer server, Minecraft mc) {
        ServerLevel level = server.overworld();
        level.getGameRules().getRule(GameRules.RULE_MOBGRIEFING).set(false, server);
        for (int x = -4; x <= 4; x++) {
            for (int y = 1; y <= 6; y++) level.setBlock(new BlockPos(x, y, 15), Blocks.STONE.defaultBlockState(), 3);
        }
        ServerPlayer caster = TestHost.player(server);
        ZoltraakCinematicBeamEntity beam = new ZoltraakCinematicBeamEntity(level, caster, 10f, 32f, 0);
        beam.setMode(ZoltraakMode.SINGLE);
        Vec3 anchor = ZoltraakCinematicBeamEntity.getStaffAnchorPos(caster);
        beam.setPos(anchor.x, anchor.y, anchor.z);
        level.addFreshEntity(beam);
        // Runs FIRE_AGE + 1 client ticks, since i goes from 0 up to FIRE_AGE inclusive. If
        // FIRE_AGE were 5, that would be 6 ticks.
        for (int i = 0; i <= ZoltraakCinematicBeamEntity.FIRE_AGE; i++) mc.runTick();
        ZoltraakCinematicBeamEntity copy = clientCopy(mc, ZoltraakCinematicBeamEntity.class);
        assertTrue(copy.fired() && copy.impact());
        return copy;
    }

    private static GargantuaEntity gargantua(MinecraftServer server, Vec3 centre) {
        GargantuaEntity hole = new GargantuaEntity(server.overworld(), TestHost.player(server), centre, new Vec3(0, 1, 0), 1f);
        hole.setPos(centre.x, centre.y, centre.z);
        server.overworld().addFreshEntity(hole);
        return hole;
    }

    @Test
    void explosionChargeBlastAndPostPassDraw() {
        Minecraft mc = client();
        // Shortens the charge so the blast appears within the 60-tick loop below. The finally
        // block puts it back to 110.
        ZoltraakCinematicConfig.EXPLOSION_CAST_TIME_TICKS.set(40);
        try {
            cast(TestHost.player(server), "explosion");
            // The charge alone, frame by frame until the cast releases the blast.
            int chargeRing = 0;
            ExplosionMagicEntity blast = null;
            // Stops at 60 ticks or as soon as the blast's client copy exists. Frames are drawn
            // only before that, so chargeRing counts the charge alone.
            for (int i = 0; i < 60 && blast == null; i++) {
                mc.runTick();
                blast = clientCopy(mc, ExplosionMagicEntity.class);
                if (blast == null) {
                    frame(mc);
                    chargeRing += drawn(ZoltraakRenderTypes.EXPLOSION_VORTEX_RING);
                }
            }
            assertNotNull(blast);
            assertTrue(chargeRing > 0);

            // Into the blast, which starts 28 time units in.
            int blastTicks = (int) Math.ceil(32 * blast.getTimeScale());
            int dome = 0;
            for (int i = 0; i < blastTicks; i++) {
                mc.runTick();
                frame(mc);
                dome += drawn(ZoltraakRenderTypes.EXPLOSION_DOME) + drawn(ZoltraakRenderTypes.EXPLOSION_DOME_HALO)
                        + drawn(ZoltraakRenderTypes.EXPLOSION_PYROCLAST) + drawn(ZoltraakRenderTypes.EXPLOSION_DUST_WAVE);
            }
            assertTrue(dome > 0);

            ShaderInstance post = ZoltraakCinematicShaders.explosionPost;
            // The w component carries the radius times the client's dome scale.
            assertEquals(blast.getRadius() * ZoltraakCinematicClientConfig.getExplosionDomeScale(), uniform(post, "BlastOrigin")[3], 1e-3);
            float[] timing = uniform(post, "BlastTiming");
            // The expected phase is the partial-tick age divided by the time scale, minus
            // DETONATE_TICK. For example, tickCount 60 at scale 2 gives 30.25 − DETONATE_TICK.
            assertEquals((blast.tickCount + PT) / blast.getTimeScale() - ExplosionMagicEntity.DETONATE_TICK, timing[1], 1e-3);
            assertEquals(1.0F, timing[3], 1e-6);
            assertEquals(1.0F, uniform(post, "BlastFlags")[2], 1e-6);
        } finally {
            // Restored whether or not an assertion failed, so later tests cast with 110.
            ZoltraakCinematicConfig.EXPLOSION_CAST_TIME_TICKS.set(110);
        }
    }

    @Test
    void aRemoteCasterWhoLeavesMidChargeLeavesNoChargeAnchor() {
        Minecraft mc = client();
        // A second player with a fixed UUID, standing ahead of Dev, who faces +Z.
        ServerPlayer other = server.addPlayer("Alex", UUID.nameUUIDFromBytes("Alex".getBytes()));
        other.setPos(3.5, 1, 6.5);
        cast(other, "explosion");
        mc.runTick();
        // A remote charge grows 0.014 a frame; past 0.28 it anchors the charge's post pass.
        for (int i = 0; i < 30; i++) frame(mc);
        assertNotNull(ExplosionChargeRenderer.getStrongestChargeAnchor(mc, PT));

        // Leaving mid-cast, no frame sees the caster again.
        server.removePlayer(other);
        // Each tick is followed by a frame, so every rendered frame after the removal gets a
        // chance to use a stale anchor.
        for (int i = 0; i < 40; i++) {
            mc.runTick();
            frame(mc);
        }
        assertNull(ExplosionChargeRenderer.getStrongestChargeAnchor(mc, PT));
    }

    @Test
    void gargantuaIsRegisteredAndThePostPassReadsItsCentreAndRadius() {
        Minecraft mc = client();
        // Forty blocks ahead of Dev along +Z and 10 up, so the hole is in view.
        gargantua(server, new Vec3(0.5, 10, 40.5));
        mc.runTick();
        GargantuaEntity hole = clientCopy(mc, GargantuaEntity.class);
        frame(mc);
        assertTrue(GargantuaPostProcessor.getActiveClientEntities(mc).contains(hole));
        // The tear flash of a newly seen hole is drawn over the GUI.
        assertTrue(drawn(RenderType.gui()) > 0);

        // Twenty more ticks give the hole time to open, so the radius term below is above zero.
        for (int i = 0; i < 20; i++) mc.runTick();
        frame(mc);
        float[] centre = uniform(ZoltraakCinematicShaders.gargantuaPost, "HoleCentre");
        assertTrue(centre[3] > 0.0F);
        // The w component is the gravitational radius scaled by how far the hole has opened at PT.
        assertEquals(hole.gravitationalRadius(PT) * hole.opened(PT), centre[3], 1e-3);
        Camera camera = mc.gameRenderer.getMainCamera();
        double distance = hole.centre(PT).distanceTo(camera.getPosition());
        // The xyz components are the centre relative to the camera, so their length must equal the
        // world distance. The tolerance is 1e-2 because of float precision.
        assertEquals(distance, Math.sqrt(centre[0] * centre[0] + centre[1] * centre[1] + centre[2] * centre[2]), 1e-2);
        // In front of the camera, which looks down -Z in eye space.
        assertTrue(centre[2] < 0.0F);
    }

    @Test
    void withAShaderPackTheGargantuaDrawsItsAccretionProxy() {
        Minecraft mc = client();
        gargantua(server, new Vec3(0.5, 10, 40.5));
        // Twenty-one ticks, matching the 1 + 20 of the previous test, so the hole has opened here
        // too.
        for (int i = 0; i < 21; i++) mc.runTick();
        // The shader-pack flag is static. Setting it for one frame and restoring it in finally
        // keeps other tests on the plain path.
        IrisApi.shaderPackInUse = true;
        try {
            frame(mc);
        } finally {
            IrisApi.shaderPackInUse = false;
        }
        // The black shadow disc, then the emissive rings and beam.
        assertTrue(drawn(ZoltraakRenderTypes.magicTranslucent(ZoltraakRenderTypes.TEX_WHITE)) > 0);
        assertTrue(drawn(ZoltraakRenderTypes.IRIS_EMISSIVE_QUAD) > 0);
    }

    /** The impact's ball and both domes are closed: no triangle, at a pole or elsewhere, has no area. */
    @Test
    void impactBallAndDomesHaveNoHoleAtTheirPoles() {
        client();
        Map<RenderType, List<Vector3f>> vertices = new HashMap<>();
        // Captures only vertex positions, grouped by render type. Colour, UV and normal calls are
        // accepted and ignored.
        MultiBufferSource recorder = type -> new VertexConsumer() {
            @Override public VertexConsumer addVertex(float x, float y, float z) {
                vertices.computeIfAbsent(type, t -> new ArrayList<>()).add(new Vector3f(x, y, z));
                return this;
            }
            @Override public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
            @Override public VertexConsumer setUv(float u, float v) { return this; }
            @Override public VertexConsumer setUv1(int u, int v) { return this; }
            @Override public VertexConsumer setUv2(int u, int v) { return this; }
            @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
        };
        ZoltraakImpactFx.renderImpact(recorder, new Matrix4f(), recorder.getBuffer(ZoltraakRenderTypes.LIGHT), Vec3.ZERO,
                new Vec3(0, 0, 8), new Vec3(0, 0, -1), new Vec3(1, 0, 0), new Vec3(0, 0, 20),
                new Vec3(1, 0, 0), new Vec3(0, 1, 0), 1.0F, 1.0F, 1.0F, false, false);
        for (RenderType type : List.of(ZoltraakRenderTypes.ZOL_PYROCLAST, ZoltraakRenderTypes.ZOL_BLAST_DOME)) {
            List<Vector3f> v = vertices.get(type);
            // Vertices must exist and come in whole triangles, so the loop below can read them
            // three at a time.
            assertTrue(v != null && v.size() % 3 == 0, type.toString());
            for (int i = 0; i < v.size(); i += 3) {
                Vector3f ab = new Vector3f(v.get(i + 1)).sub(v.get(i));
                Vector3f ac = new Vector3f(v.get(i + 2)).sub(v.get(i));
                // The cross product's length is twice the triangle's area. A pole vertex repeated
                // in a fan gives two equal corners and a length of 0, which fails here.
                assertTrue(ab.cross(ac).length() > 1e-5F, type + ", triangle " + i / 3);
            }
        }
    }

    @Test
    void beamRendererDrawsCircleBeamAndImpact() {
        Minecraft mc = client();
        beamIntoWall(server, mc);
        frame(mc);
        assertTrue(drawn(ZoltraakRenderTypes.irisEmissiveTextured(ZoltraakRenderTypes.TEX_MAGIC_CIRCLE)) > 0);
        assertTrue(drawn(ZoltraakRenderTypes.IRIS_EMISSIVE_QUAD) > 0);
        assertTrue(drawn(ZoltraakRenderTypes.ZOL_IMPACT) > 0);
        // Without a shader pack it is drawn in the entity pass itself.
        assertTrue(impactAfterEntities > 0);
    }

    @Test
    void barrageBoltDrawsItsGuidedTrail() {
        Minecraft mc = client();
        ZoltraakBarrageProjectileEntity bolt = new ZoltraakBarrageProjectileEntity(server.overworld(), TestHost.player(server), null);
        bolt.setPos(0.5, 2, 3);
        bolt.launch(new Vec3(0, 0, 1));
        server.overworld().addFreshEntity(bolt);
        mc.runTick();
        frame(mc);
        // After one tick only the bolt's head is drawn, which sets the baseline.
        int headOnly = drawn(ZoltraakRenderTypes.IRIS_EMISSIVE_QUAD);
        // Once it has flown a few ticks the trail along its path adds to the head glow.
        for (int i = 0; i < 3; i++) mc.runTick();
        frame(mc);
        // More emissive vertices than the baseline means the trail added geometry on top of the
        // head.
        assertTrue(headOnly > 0 && drawn(ZoltraakRenderTypes.IRIS_EMISSIVE_QUAD) > headOnly);
    }

    @Test
    void withAShaderPackTheBeamIsDeferredAndReplayedInFinish() {
        Minecraft mc = client();
        beamIntoWall(server, mc);
        IrisApi.shaderPackInUse = true;
        try {
            frame(mc);
        } finally {
            IrisApi.shaderPackInUse = false;
        }
        // Nothing in the entity pass; the emissive proxy and the replay in finish() draw it.
        assertEquals(0, impactAfterEntities);
        assertTrue(drawn(ZoltraakRenderTypes.ZOL_IMPACT) > 0);
        assertTrue(drawn(ZoltraakRenderTypes.IRIS_EMISSIVE_QUAD) > 0);
    }

    @Test
    void cutsceneMovesTheCameraAndJumpEndsIt() {
        Minecraft mc = client();
        // One tick first, so the client's player exists before the cast.
        mc.runTick();
        cast(TestHost.player(server), "gargantua");
        for (int i = 0; i < 10; i++) mc.runTick();
        assertTrue(CinematicRigController.isPlaying());
        frame(mc);
        Camera camera = mc.gameRenderer.getMainCamera();
        assertTrue(camera.getPosition().distanceTo(mc.player.getEyePosition(PT)) > 1.0);

        // Space is held for exactly one client tick, then released. The next eight ticks let the
        // cutscene wind down.
        mc.pressKey(GLFW.GLFW_KEY_SPACE);
        mc.runTick();
        mc.releaseKey(GLFW.GLFW_KEY_SPACE);
        for (int i = 0; i < 8; i++) mc.runTick();
        assertFalse(CinematicRigController.isPlaying());
        frame(mc);
        // After the cutscene the camera sits back on the eye position.
        assertTrue(camera.getPosition().distanceTo(mc.player.getEyePosition(PT)) < 1e-6);
    }

    @Test
    void screenFlashCameraShakeAndGlowSwitchedOffAreHonoured() {
        Minecraft mc = client();
        // Flash, shake and glow are switched off. The finally block restores all four options, so
        // later tests see the defaults.
        ZoltraakCinematicClientConfig.SCREEN_FLASH.set(false);
        ZoltraakCinematicClientConfig.CAMERA_SHAKE.set(false);
        ZoltraakCinematicClientConfig.ZOLTRAAK_GLOW.set(0.0);
        // The local player casts the hole below; its camera track would move the view too.
        ZoltraakCinematicClientConfig.CUTSCENE_CAMERA.set(false);
        try {
            // Any flash left from an earlier world has run out.
            for (int i = 0; i < 10; i++) mc.runTick();
            // A newly seen hole would flash the screen.
            gargantua(server, new Vec3(0.5, 10, -20.5));
            mc.runTick();
            frame(mc);
            // Zero GUI vertices in this frame means no flash overlay was drawn.
            assertEquals(0, drawn(RenderType.gui()));

            // Once the hole has opened it would shake the camera, and the beam would glow.
            beamIntoWall(server, mc);
            frame(mc);
            Camera camera = mc.gameRenderer.getMainCamera();
            // Camera angles equal to the player's interpolated view, with zero roll, mean no shake
            // was applied.
            assertEquals(mc.player.getViewYRot(PT), camera.getYRot(), 1e-6);
            assertEquals(mc.player.getViewXRot(PT), camera.getXRot(), 1e-6);
            assertEquals(0.0F, camera.getRoll(), 1e-6);
            // With glow at 0.0, neither the emissive quads nor the impact are drawn.
            assertEquals(0, drawn(ZoltraakRenderTypes.IRIS_EMISSIVE_QUAD));
            assertEquals(0, drawn(ZoltraakRenderTypes.ZOL_IMPACT));
        } finally {
            ZoltraakCinematicClientConfig.SCREEN_FLASH.set(true);
            ZoltraakCinematicClientConfig.CAMERA_SHAKE.set(true);
            ZoltraakCinematicClientConfig.ZOLTRAAK_GLOW.set(1.0);
            ZoltraakCinematicClientConfig.CUTSCENE_CAMERA.set(true);
        }
    }
}
