// Stand-in for GeckoLib 4 (NeoForge 1.21.1)'s software.bernie.geckolib.renderer.GeoRenderer (not the real class): a renderer driven by a GeoModel.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;

public interface GeoRenderer<T extends GeoAnimatable> {
    ResourceLocation getTextureLocation(T animatable);

    // Draws the animatable's geometry into the buffer (the stand-in draws a placeholder box).
    void actuallyRender(PoseStack poseStack, T animatable, VertexConsumer buffer, float partialTick, int packedLight);
}
