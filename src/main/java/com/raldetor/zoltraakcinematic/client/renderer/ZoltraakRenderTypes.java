/*
 * Builds every RenderType the mod draws with, from RenderType's protected factory and state
 * shards; that is why the class extends RenderType. The fixed types are static fields created at
 * class load. The textured iris and translucent types are created on request, one per texture, and
 * cached. Glow and shell types read their program from ZoltraakCinematicShaders through a
 * supplier, so the types can exist before the shaders load.
 */
package com.raldetor.zoltraakcinematic.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

/**
 * The mod's render types. Each format holds exactly the elements its writers set, and the mode
 * follows how many vertices they write per primitive (TRIANGLES for 3, QUADS for 4):
 * <ul>
 * <li>LIGHT, BLACK_CORE: position and colour triangles (emitTri, billboardLine, ribbons).</li>
 * <li>Glow quads: position, UV and colour; the zoltraak_glow program fades each quad from its UV
 * centre to its edge.</li>
 * <li>Shells and spheres: position, UV, colour and normal triangles; the zoltraak_shell program
 * tints them per type and fades them towards the silhouette.</li>
 * <li>Iris types: the full entity format written by addColorVertex and addProxyVertex, as quads.</li>
 * </ul>
 * All types blend, cull nothing and leave depth unwritten.
 */
public final class ZoltraakRenderTypes extends RenderType {
    /**
     * The plain white texture lets IRIS_EMISSIVE_QUAD draw flat colour through the textured entity
     * shader.
     */
    public static final ResourceLocation TEX_WHITE = ResourceLocation.fromNamespaceAndPath("zoltraak_cinematic", "textures/misc/white.png");
    public static final ResourceLocation TEX_MAGIC_CIRCLE = ResourceLocation.fromNamespaceAndPath("zoltraak_cinematic", "textures/spell/magic_circle.png");

    /** Buffer size hint in bytes that RenderType.create takes; the immediate sources grow as needed. */
    private static final int BUFFER_SIZE = 262144;

    /**
     * The supplier is read when the type is set up, not now, so the shader field may still be null
     * at class load.
     */
    private static final ShaderStateShard GLOW_SHADER = new ShaderStateShard(() -> ZoltraakCinematicShaders.glow);

    /**
     * sortOnUpload is false because the additive lightning blend does not depend on draw order.
     * BLACK_CORE below uses the translucent blend and is sorted.
     */
    public static final RenderType LIGHT = create("zoltraak_light", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.TRIANGLES,
            BUFFER_SIZE, false, false, glowState(RENDERTYPE_LIGHTNING_SHADER, LIGHTNING_TRANSPARENCY));
    public static final RenderType BLACK_CORE = create("zoltraak_black_core", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.TRIANGLES,
            BUFFER_SIZE, false, true, glowState(POSITION_COLOR_SHADER, TRANSLUCENT_TRANSPARENCY));

    /**
     * glowQuads asks for sorting exactly when the blend is translucent; the LIGHTNING ones are
     * additive.
     */
    public static final RenderType EXPLOSION_VORTEX_RING = glowQuads("explosion_vortex_ring", LIGHTNING_TRANSPARENCY);
    public static final RenderType EXPLOSION_DUST_WAVE = glowQuads("explosion_dust_wave", TRANSLUCENT_TRANSPARENCY);
    public static final RenderType ZOL_GLOW = glowQuads("zol_glow", LIGHTNING_TRANSPARENCY);
    public static final RenderType BLACK_GLOW = glowQuads("black_glow", TRANSLUCENT_TRANSPARENCY);
    public static final RenderType CORONA = glowQuads("corona", LIGHTNING_TRANSPARENCY);
    public static final RenderType ZOL_IMPACT = glowQuads("zol_impact", LIGHTNING_TRANSPARENCY);
    public static final RenderType BLACK_IMPACT = glowQuads("black_impact", TRANSLUCENT_TRANSPARENCY);
    public static final RenderType GARGANTUA_DISK_PREVIEW = glowQuads("gargantua_disk_preview", LIGHTNING_TRANSPARENCY);

    // Shell tints: violet-orange fire for Explosion, blue-white for Zoltraak, deep violet for the
    // black variants, amber for the Gargantua preview.
    public static final RenderType EXPLOSION_DOME = shell("explosion_dome", TRANSLUCENT_TRANSPARENCY, 1.0F, 0.46F, 0.16F);
    public static final RenderType EXPLOSION_DOME_HALO = shell("explosion_dome_halo", LIGHTNING_TRANSPARENCY, 0.92F, 0.30F, 0.86F);
    public static final RenderType EXPLOSION_PYROCLAST = shell("explosion_pyroclast", TRANSLUCENT_TRANSPARENCY, 0.86F, 0.32F, 0.12F);
    public static final RenderType ZOL_PYROCLAST = shell("zol_pyroclast", LIGHTNING_TRANSPARENCY, 0.36F, 0.72F, 1.0F);
    public static final RenderType ZOL_BLAST_DOME = shell("zol_blast_dome", LIGHTNING_TRANSPARENCY, 0.42F, 0.78F, 1.0F);
    public static final RenderType BLACK_BLAST_DOME = shell("black_blast_dome", TRANSLUCENT_TRANSPARENCY, 0.30F, 0.06F, 0.46F);
    public static final RenderType GARGANTUA_SPHERE_PREVIEW = shell("gargantua_sphere_preview", LIGHTNING_TRANSPARENCY, 1.0F, 0.72F, 0.30F);

    /**
     * The untextured emissive type; textured variants come from irisEmissiveTextured.
     */
    public static final RenderType IRIS_EMISSIVE_QUAD = irisEmissive("iris_emissive_quad", TEX_WHITE);

    /**
     * Caches keyed by texture, filled on first request and never cleared.
     */
    private static final Map<ResourceLocation, RenderType> IRIS_EMISSIVE_TEXTURED = new HashMap<>();
    private static final Map<ResourceLocation, RenderType> MAGIC_TRANSLUCENT = new HashMap<>();

    /**
     * Only passes through to RenderType; every type here is built by the static create factory
     * instead.
     */
    private ZoltraakRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }

    /** Emissive quads over a texture, one instance per texture. */
    public static RenderType irisEmissiveTextured(ResourceLocation texture) {
        // Repeated calls with the same texture return the same instance. All such types share one
        // name and differ only by texture.
        return IRIS_EMISSIVE_TEXTURED.computeIfAbsent(texture, t -> irisEmissive("iris_emissive_textured", t));
    }

    /** Translucent (not additive) quads over a texture, one instance per texture; dark colours stay dark. */
    public static RenderType magicTranslucent(ResourceLocation texture) {
        // Same shader and format as the emissive types, but with the translucent blend and sorted
        // on upload.
        return MAGIC_TRANSLUCENT.computeIfAbsent(texture, t -> create("zoltraak_magic_translucent", DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS, BUFFER_SIZE, false, true,
                CompositeState.builder()
                        .setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER)
                        .setTextureState(new TextureStateShard(t, false, false))
                        .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                        .setCullState(NO_CULL)
                        .setWriteMaskState(COLOR_WRITE)
                        .createCompositeState(false)));
    }

    /**
     * Draws what the caller queued for this type now. Only an immediate BufferSource can flush one
     * type; any other source draws the batch when its owner ends it.
     */
    public static void endIrisBatch(MultiBufferSource buffers, RenderType type) {
        // Other sources are left alone, so the quads stay queued until their owner flushes them.
        if (buffers instanceof MultiBufferSource.BufferSource bufferSource) {
            bufferSource.endBatch(type);
        }
    }

    private static RenderType irisEmissive(String name, ResourceLocation texture) {
        // The name is prefixed with zoltraak_; the type uses the lightning (additive) blend and is
        // not sorted.
        return create("zoltraak_" + name, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, BUFFER_SIZE, false, false,
                CompositeState.builder()
                        .setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER)
                        .setTextureState(new TextureStateShard(texture, false, false))
                        .setTransparencyState(LIGHTNING_TRANSPARENCY)
                        .setCullState(NO_CULL)
                        .setWriteMaskState(COLOR_WRITE)
                        .createCompositeState(false));
    }

    private static RenderType glowQuads(String name, TransparencyStateShard transparency) {
        // Sorting is requested only when the blend is translucent.
        return create("zoltraak_" + name, DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS, BUFFER_SIZE, false,
                transparency == TRANSLUCENT_TRANSPARENCY, glowState(GLOW_SHADER, transparency));
    }

    /** The shader supplier sets the type's tint on the shared shell program each time the type is set up. */
    private static RenderType shell(String name, TransparencyStateShard transparency, float r, float g, float b) {
        // All shell types share one program, so each type's supplier writes its own tint when the
        // type is set up, replacing the previous type's tint.
        ShaderStateShard shader = new ShaderStateShard(() -> {
            ShaderInstance program = ZoltraakCinematicShaders.shell;
            // Before the shaders load the program is null and no uniform is touched; the null is
            // returned as it is.
            if (program != null) program.safeGetUniform("Tint").set(r, g, b, 1.0F);
            return program;
        });
        return create("zoltraak_" + name, DefaultVertexFormat.POSITION_TEX_COLOR_NORMAL, VertexFormat.Mode.TRIANGLES, BUFFER_SIZE, false,
                transparency == TRANSLUCENT_TRANSPARENCY, glowState(shader, transparency));
    }

    private static CompositeState glowState(ShaderStateShard shader, TransparencyStateShard transparency) {
        // With no culling, both sides of ribbons and shells are visible. Writing colour only
        // leaves the depth buffer unchanged for later draws.
        return CompositeState.builder()
                .setShaderState(shader)
                .setTransparencyState(transparency)
                .setCullState(NO_CULL)
                .setWriteMaskState(COLOR_WRITE)
                .createCompositeState(false);
    }
}
