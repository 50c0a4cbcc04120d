// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.entity.EntityRendererProvider (not the real interface): builds a renderer from a context.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        /**
         * Ignores both arguments, where Minecraft's Context keeps them for its getters.
         */
        public Context(EntityRenderDispatcher entityRenderDispatcher, Font font) {
        }
    }
}
