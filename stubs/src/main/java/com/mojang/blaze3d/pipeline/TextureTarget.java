// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.pipeline.TextureTarget (not the real class): a render target created at a size.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
    /**
     * clearError is ignored here, while Minecraft's TextureTarget passes it on when creating the
     * buffers.
     */
    public TextureTarget(int width, int height, boolean useDepth, boolean clearError) {
        super(useDepth);
        createBuffers(width, height);
    }
}
