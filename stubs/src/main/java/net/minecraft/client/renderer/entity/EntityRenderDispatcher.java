// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.entity.EntityRenderDispatcher (not the real class): renderers by type and the entity pass of a frame.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLoader;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Font font;
    private Camera camera;

    public EntityRenderDispatcher(Font font) {
        this.font = font;
    }

    public void prepare(Camera camera) {
        this.camera = camera;
    }

    public Quaternionf cameraOrientation() {
        return camera == null ? new Quaternionf() : camera.rotation();
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        // Renderers are built lazily on first lookup from the providers StandInLoader holds, where
        // Minecraft's dispatcher builds all of them when resources reload.
        for (Map.Entry<EntityType<?>, EntityRendererProvider<?>> e : StandInLoader.entityRenderers().entrySet()) {
            if (!renderers.containsKey(e.getKey())) renderers.put(e.getKey(), e.getValue().create(new EntityRendererProvider.Context(this, font)));
        }
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    public void renderAll(Iterable<Entity> entities, Frustum frustum, float partialTick, PoseStack poseStack, MultiBufferSource.BufferSource buffers) {
        Vec3 cam = camera.getPosition();
        for (Entity entity : entities) {
            EntityRenderer<? super Entity> renderer = getRenderer(entity);
            if (renderer == null || !renderer.shouldRender(entity, frustum, cam.x, cam.y, cam.z)) continue;
            double x = Mth.lerp(partialTick, entity.xOld, entity.getX()) - cam.x;
            double y = Mth.lerp(partialTick, entity.yOld, entity.getY()) - cam.y;
            double z = Mth.lerp(partialTick, entity.zOld, entity.getZ()) - cam.z;
            poseStack.pushPose();
            poseStack.translate(x, y, z);
            // Every entity is drawn at full brightness here, where Minecraft passes the packed
            // light at the entity's position.
            renderer.render(entity, entity.getYRot(), partialTick, poseStack, buffers, LightTexture.FULL_BRIGHT);
            poseStack.popPose();
        }
        buffers.endBatch();
    }
}
