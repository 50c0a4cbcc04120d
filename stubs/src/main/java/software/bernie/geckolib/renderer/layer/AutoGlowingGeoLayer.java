// Stand-in for GeckoLib 4 (NeoForge 1.21.1)'s software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer (not the real class): redraws the model full-bright with its _glowmask texture.
package software.bernie.geckolib.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;

/**
 * Redraws the model at full brightness with the eyes render type and a derived glowmask texture
 * path, so a/b.png becomes a/b_glowmask.png.
 */
public class AutoGlowingGeoLayer<T extends GeoAnimatable> extends GeoRenderLayer<T> {
    public AutoGlowingGeoLayer(GeoRenderer<T> renderer) {
        super(renderer);
    }

    public static ResourceLocation glowmask(ResourceLocation texture) {
        String path = texture.getPath();
        String base = path.endsWith(".png") ? path.substring(0, path.length() - 4) : path;
        return ResourceLocation.fromNamespaceAndPath(texture.getNamespace(), base + "_glowmask.png");
    }

    @Override
    public void render(PoseStack poseStack, T animatable, MultiBufferSource bufferSource, float partialTick, int packedLight) {
        RenderType type = RenderType.eyes(glowmask(renderer.getTextureLocation(animatable)));
        renderer.actuallyRender(poseStack, animatable, bufferSource.getBuffer(type), partialTick, LightTexture.FULL_BRIGHT);
    }
}
