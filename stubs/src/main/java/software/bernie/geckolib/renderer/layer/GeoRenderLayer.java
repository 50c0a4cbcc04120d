// Stand-in for GeckoLib 4 (NeoForge 1.21.1)'s software.bernie.geckolib.renderer.layer.GeoRenderLayer (not the real class): an extra pass drawn after the model.
package software.bernie.geckolib.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;

public abstract class GeoRenderLayer<T extends GeoAnimatable> {
    protected final GeoRenderer<T> renderer;

    public GeoRenderLayer(GeoRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public abstract void render(PoseStack poseStack, T animatable, MultiBufferSource bufferSource, float partialTick, int packedLight);
}
