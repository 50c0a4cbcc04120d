// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.RenderStateShard (not the real class): GL state set on setup and cleared after.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import org.lwjgl.opengl.GL11;

public abstract class RenderStateShard {
    protected final String name;
    private final Runnable setupState;
    private final Runnable clearState;

    public static final TransparencyStateShard NO_TRANSPARENCY = new TransparencyStateShard("no_transparency", RenderSystem::disableBlend, () -> {});
    public static final TransparencyStateShard ADDITIVE_TRANSPARENCY = new TransparencyStateShard("additive_transparency", () -> {
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GL11.GL_ONE, GL11.GL_ONE);
    }, RenderStateShard::blendOff);
    public static final TransparencyStateShard LIGHTNING_TRANSPARENCY = new TransparencyStateShard("lightning_transparency", () -> {
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
    }, RenderStateShard::blendOff);
    public static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency", () -> {
        RenderSystem.enableBlend();
        RenderSystem.blendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);
    }, RenderStateShard::blendOff);
    public static final ShaderStateShard NO_SHADER = new ShaderStateShard();
    public static final ShaderStateShard POSITION_COLOR_SHADER = new ShaderStateShard(GameRenderer::getPositionColorShader);
    public static final ShaderStateShard RENDERTYPE_LIGHTNING_SHADER = new ShaderStateShard(GameRenderer::getRendertypeLightningShader);
    public static final ShaderStateShard RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER = new ShaderStateShard(GameRenderer::getRendertypeEntityTranslucentEmissiveShader);
    public static final ShaderStateShard RENDERTYPE_ENTITY_CUTOUT_NO_CULL_SHADER = new ShaderStateShard(GameRenderer::getRendertypeEntityCutoutNoCullShader);
    public static final ShaderStateShard RENDERTYPE_EYES_SHADER = new ShaderStateShard(GameRenderer::getRendertypeEyesShader);
    public static final EmptyTextureStateShard NO_TEXTURE = new EmptyTextureStateShard();
    public static final CullStateShard CULL = new CullStateShard(true);
    public static final CullStateShard NO_CULL = new CullStateShard(false);
    public static final WriteMaskStateShard COLOR_DEPTH_WRITE = new WriteMaskStateShard(true, true);
    public static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard(true, false);
    public static final DepthTestStateShard LEQUAL_DEPTH_TEST = new DepthTestStateShard("<=", GL11.GL_LEQUAL);
    public static final LightmapStateShard LIGHTMAP = new LightmapStateShard(true);
    public static final LightmapStateShard NO_LIGHTMAP = new LightmapStateShard(false);
    public static final OverlayStateShard OVERLAY = new OverlayStateShard(true);
    public static final OverlayStateShard NO_OVERLAY = new OverlayStateShard(false);

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    private static void blendOff() {
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
    }

    private static int whiteTexture() {
        return Minecraft.getInstance().getTextureManager().getWhiteTextureId();
    }

    public void setupRenderState() {
        setupState.run();
    }

    public void clearRenderState() {
        clearState.run();
    }

    @Override
    public String toString() {
        return name;
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            super("shader", () -> RenderSystem.setShader(shader), () -> {});
        }

        public ShaderStateShard() {
            super("shader", () -> {}, () -> {});
        }
    }

    public static class EmptyTextureStateShard extends RenderStateShard {
        public EmptyTextureStateShard(Runnable setupState, Runnable clearState) {
            super("texture", setupState, clearState);
        }

        EmptyTextureStateShard() {
            this(() -> {}, () -> {});
        }
    }

    public static class TextureStateShard extends EmptyTextureStateShard {
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            // The mipmap argument is ignored here; the game chooses a mipmapped minification
            // filter when it is set.
            super(() -> {
                RenderSystem.setShaderTexture(0, texture);
                int filter = blur ? GL11.GL_LINEAR : GL11.GL_NEAREST;
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, RenderSystem.getShaderTexture(0));
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, filter);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, filter);
            }, () -> {});
        }
    }

    public static class CullStateShard extends RenderStateShard {
        public CullStateShard(boolean useCull) {
            super("cull", () -> {
                if (!useCull) RenderSystem.disableCull();
            }, () -> {
                if (!useCull) RenderSystem.enableCull();
            });
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(boolean writeColor, boolean writeDepth) {
            super("write_mask", () -> {
                if (!writeDepth) RenderSystem.depthMask(false);
                if (!writeColor) RenderSystem.colorMask(false, false, false, false);
            }, () -> {
                if (!writeDepth) RenderSystem.depthMask(true);
                if (!writeColor) RenderSystem.colorMask(true, true, true, true);
            });
        }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        public DepthTestStateShard(String functionName, int depthFunc) {
            super("depth_test", () -> {
                if (depthFunc != GL11.GL_ALWAYS) {
                    RenderSystem.enableDepthTest();
                    RenderSystem.depthFunc(depthFunc);
                }
            }, () -> {
                if (depthFunc != GL11.GL_ALWAYS) {
                    RenderSystem.disableDepthTest();
                    RenderSystem.depthFunc(GL11.GL_LEQUAL);
                }
            });
        }
    }

    public static class LightmapStateShard extends RenderStateShard {
        public LightmapStateShard(boolean lightmap) {
            // This binds a plain white texture to unit 2 in place of the game's light texture, and
            // clearing does nothing, where the game turns the light layer off.
            super("lightmap", () -> {
                if (lightmap) RenderSystem.setShaderTexture(2, whiteTexture());
            }, () -> {});
        }
    }

    public static class OverlayStateShard extends RenderStateShard {
        public OverlayStateShard(boolean overlay) {
            // This binds a plain white texture to unit 1 in place of the game's overlay texture,
            // and clearing does nothing, where the game tears the overlay down.
            super("overlay", () -> {
                if (overlay) RenderSystem.setShaderTexture(1, whiteTexture());
            }, () -> {});
        }
    }
}
