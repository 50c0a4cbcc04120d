// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.BufferUploader (not the real class): uploads a mesh to a VBO and draws it.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import net.minecraft.client.renderer.ShaderInstance;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public class BufferUploader {
    private static int vao, vbo, ebo;

    /**
     * The mesh is left open after the draw in this stub, unlike Minecraft, which closes the mesh
     * once its data is uploaded.
     */
    public static void drawWithShader(MeshData mesh) {
        ShaderInstance shader = RenderSystem.getShader();
        if (shader == null) return;
        for (int j = 0; j < 12; j++) shader.setSampler("Sampler" + j, RenderSystem.getShaderTexture(j));
        // Only the samplers are set before apply here, while Minecraft also fills the matrix and
        // other default uniforms first.
        shader.apply();
        draw(mesh, shader);
        shader.clear();
    }

    private static void draw(MeshData mesh, ShaderInstance shader) {
        if (vao == 0) {
            vao = GL30.glGenVertexArrays();
            vbo = GL15.glGenBuffers();
            ebo = GL15.glGenBuffers();
        }
        GL30.glBindVertexArray(vao);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, mesh.vertexBuffer(), GL15.GL_STREAM_DRAW);
        for (int i = 0; i < 16; i++) GL20.glDisableVertexAttribArray(i);
        VertexFormat format = mesh.format();
        for (int i = 0; i < format.getElements().size(); i++) {
            VertexFormatElement e = format.getElements().get(i);
            int loc = shader.getAttributeLocation(format.getElementAttributeNames().get(i));
            if (loc < 0) continue;
            GL20.glEnableVertexAttribArray(loc);
            if (e.glType() == GL11.GL_FLOAT || e.normalized()) {
                GL20.glVertexAttribPointer(loc, e.count(), e.glType(), e.normalized(), format.getVertexSize(), format.getOffset(e));
            } else {
                GL30.glVertexAttribIPointer(loc, e.count(), e.glType(), format.getVertexSize(), format.getOffset(e));
            }
        }
        VertexFormat.Mode mode = mesh.mode();
        int[] order = mesh.primitiveOrder();
        if (mode == VertexFormat.Mode.QUADS || order != null) {
            int per = mode.primitiveLength;
            int prims = mesh.vertexCount() / per;
            int[] pattern = mode == VertexFormat.Mode.QUADS ? new int[]{0, 1, 2, 2, 3, 0} : new int[]{0, 1, 2};
            IntBuffer indices = ByteBuffer.allocateDirect(prims * pattern.length * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
            for (int p = 0; p < prims; p++) {
                int base = (order != null ? order[p] : p) * per;
                for (int k : pattern) indices.put(base + k);
            }
            indices.flip();
            GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, ebo);
            GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, indices, GL15.GL_STREAM_DRAW);
            GL11.glDrawElements(GL11.GL_TRIANGLES, prims * pattern.length, GL11.GL_UNSIGNED_INT, 0L);
        } else {
            GL11.glDrawArrays(mode.asGLMode, 0, mesh.vertexCount());
        }
    }
}
