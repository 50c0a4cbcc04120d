// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.RenderType (not the real class): format, mode and composite GL state of a batch.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    private static final RenderType GUI = create("gui", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 786432, false, false,
            CompositeState.builder().setShaderState(POSITION_COLOR_SHADER).setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setDepthTestState(LEQUAL_DEPTH_TEST).createCompositeState(false));
    private static final Map<ResourceLocation, RenderType> ENTITY_CUTOUT_NO_CULL = new HashMap<>();
    private static final Map<ResourceLocation, RenderType> EYES = new HashMap<>();
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final boolean sortOnUpload;

    /**
     * bufferSize and affectsCrumbling are dropped here; the game keeps both and exposes them on
     * the render type.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.sortOnUpload = sortOnUpload;
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        List<RenderStateShard> shards = state.shards;
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                () -> shards.forEach(RenderStateShard::setupRenderState),
                () -> {
                    for (int i = shards.size() - 1; i >= 0; i--) shards.get(i).clearRenderState();
                });
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return ENTITY_CUTOUT_NO_CULL.computeIfAbsent(texture, t -> create("entity_cutout_no_cull", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, true, false,
                CompositeState.builder().setShaderState(RENDERTYPE_ENTITY_CUTOUT_NO_CULL_SHADER).setTextureState(new TextureStateShard(t, false, false))
                        .setCullState(NO_CULL).setLightmapState(LIGHTMAP).setOverlayState(OVERLAY).createCompositeState(true)));
    }

    public static RenderType eyes(ResourceLocation texture) {
        return EYES.computeIfAbsent(texture, t -> create("eyes", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, false, true,
                CompositeState.builder().setShaderState(RENDERTYPE_EYES_SHADER).setTextureState(new TextureStateShard(t, false, false))
                        .setTransparencyState(ADDITIVE_TRANSPARENCY).setWriteMaskState(COLOR_WRITE).createCompositeState(false)));
    }

    public static RenderType gui() {
        return GUI;
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public boolean sortOnUpload() {
        return sortOnUpload;
    }

    public void draw(MeshData mesh) {
        setupRenderState();
        try {
            BufferUploader.drawWithShader(mesh);
        } finally {
            clearRenderState();
        }
    }

    public static final class CompositeState {
        private final List<RenderStateShard> shards;

        private CompositeState(List<RenderStateShard> shards) {
            this.shards = shards;
        }

        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        public static class CompositeStateBuilder {
            private EmptyTextureStateShard texture = NO_TEXTURE;
            private ShaderStateShard shader = NO_SHADER;
            private TransparencyStateShard transparency = NO_TRANSPARENCY;
            private DepthTestStateShard depthTest = LEQUAL_DEPTH_TEST;
            private CullStateShard cull = CULL;
            private LightmapStateShard lightmap = NO_LIGHTMAP;
            private OverlayStateShard overlay = NO_OVERLAY;
            private WriteMaskStateShard writeMask = COLOR_DEPTH_WRITE;

            public CompositeStateBuilder setTextureState(EmptyTextureStateShard texture) {
                this.texture = texture;
                return this;
            }

            public CompositeStateBuilder setShaderState(ShaderStateShard shader) {
                this.shader = shader;
                return this;
            }

            public CompositeStateBuilder setTransparencyState(TransparencyStateShard transparency) {
                this.transparency = transparency;
                return this;
            }

            public CompositeStateBuilder setDepthTestState(DepthTestStateShard depthTest) {
                this.depthTest = depthTest;
                return this;
            }

            public CompositeStateBuilder setCullState(CullStateShard cull) {
                this.cull = cull;
                return this;
            }

            public CompositeStateBuilder setLightmapState(LightmapStateShard lightmap) {
                this.lightmap = lightmap;
                return this;
            }

            public CompositeStateBuilder setOverlayState(OverlayStateShard overlay) {
                this.overlay = overlay;
                return this;
            }

            public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard writeMask) {
                this.writeMask = writeMask;
                return this;
            }

            /**
             * The outline argument is ignored, and the list has no output, layering, texturing,
             * line or colour-logic states, which the game's composite state includes.
             */
            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(new ArrayList<>(List.of(texture, shader, transparency, depthTest, cull, lightmap, overlay, writeMask)));
            }
        }
    }
}
