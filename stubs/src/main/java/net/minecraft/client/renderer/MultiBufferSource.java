// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.MultiBufferSource (not the real interface): an immediate source that draws each batch through its render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    static BufferSource immediate(ByteBufferBuilder buffer) {
        return new BufferSource(buffer);
    }

    // Keeps one open batch per render type (as the game's fixed buffers do); each is drawn on endBatch.
    class BufferSource implements MultiBufferSource {
        private static final Map<RenderType, Integer> DRAWN = new HashMap<>();
        private final ByteBufferBuilder sharedBuffer;
        private final Map<RenderType, ByteBufferBuilder> buffers = new HashMap<>();
        private final Map<RenderType, BufferBuilder> started = new LinkedHashMap<>();

        protected BufferSource(ByteBufferBuilder sharedBuffer) {
            this.sharedBuffer = sharedBuffer;
        }

        public static int drawnVertices(RenderType type) {
            return DRAWN.getOrDefault(type, 0);
        }

        public static void resetDrawStats() {
            DRAWN.clear();
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            // The game gives its shared buffer only to the current non-fixed type and ends that
            // batch when another type asks; here the first type keeps the shared buffer and each
            // later type gets a new buffer of its own.
            return started.computeIfAbsent(type, t -> new BufferBuilder(
                    buffers.computeIfAbsent(t, k -> buffers.isEmpty() ? sharedBuffer : new ByteBufferBuilder(4096)), t.mode(), t.format()));
        }

        public void endBatch() {
            for (RenderType type : new ArrayList<>(started.keySet())) endBatch(type);
        }

        public void endBatch(RenderType type) {
            BufferBuilder builder = started.remove(type);
            if (builder == null) return;
            MeshData mesh = builder.build();
            if (mesh == null) return;
            if (type.sortOnUpload()) mesh.sortPrimitives(RenderSystem.getVertexSorting());
            DRAWN.merge(type, mesh.vertexCount(), Integer::sum);
            type.draw(mesh);
        }
    }
}
