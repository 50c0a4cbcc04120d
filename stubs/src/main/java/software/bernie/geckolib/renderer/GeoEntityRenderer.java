// Stand-in for GeckoLib 4 (NeoForge 1.21.1)'s software.bernie.geckolib.renderer.GeoEntityRenderer (not the real class): runs the entity's animation controllers and draws a placeholder box of its size, then the layers.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import org.joml.Matrix4f;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> layer) {
        renderLayers.add(layer);
        return this;
    }

    @Override
    public ResourceLocation getTextureLocation(T animatable) { return model.getTextureResource(animatable); }

    public RenderType getRenderType(T animatable, ResourceLocation texture) { return RenderType.entityCutoutNoCull(texture); }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        AnimatableManager<T> manager = entity.getAnimatableInstanceCache().getManagerForId(entity.getId());
        // Here moving means the horizontal position changed since the last tick, while GeckoLib
        // decides it from the walk animation speed.
        boolean moving = entity.getX() != entity.xOld || entity.getZ() != entity.zOld;
        manager.process(entity, partialTick, moving);
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(180f - entityYaw));
        actuallyRender(poseStack, entity, bufferSource.getBuffer(getRenderType(entity, getTextureLocation(entity))), partialTick, packedLight);
        for (GeoRenderLayer<T> layer : renderLayers) layer.render(poseStack, entity, bufferSource, partialTick, packedLight);
        poseStack.popPose();
    }

    // The placeholder geometry: a box as wide and tall as the entity, one quad per face.
    @Override
    public void actuallyRender(PoseStack poseStack, T animatable, VertexConsumer buffer, float partialTick, int packedLight) {
        Matrix4f pose = poseStack.last().pose();
        float r = animatable.getBbWidth() / 2f, h = animatable.getBbHeight();
        float[][] faces = {
                {-r, 0, r, r, 0, r, r, h, r, -r, h, r, 0, 0, 1},
                {r, 0, -r, -r, 0, -r, -r, h, -r, r, h, -r, 0, 0, -1},
                {r, 0, r, r, 0, -r, r, h, -r, r, h, r, 1, 0, 0},
                {-r, 0, -r, -r, 0, r, -r, h, r, -r, h, -r, -1, 0, 0},
                {-r, h, r, r, h, r, r, h, -r, -r, h, -r, 0, 1, 0},
                {-r, 0, -r, r, 0, -r, r, 0, r, -r, 0, r, 0, -1, 0}};
        float[][] uv = {{0, 1}, {1, 1}, {1, 0}, {0, 0}};
        for (float[] f : faces) {
            for (int v = 0; v < 4; v++) {
                buffer.addVertex(pose, f[v * 3], f[v * 3 + 1], f[v * 3 + 2]).setColor(1f, 1f, 1f, 1f).setUv(uv[v][0], uv[v][1])
                        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(packedLight).setNormal(f[12], f[13], f[14]);
            }
        }
    }
}
