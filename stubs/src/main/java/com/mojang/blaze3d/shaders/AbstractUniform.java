// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.shaders.AbstractUniform (not the real class): a uniform that ignores values.
package com.mojang.blaze3d.shaders;

import org.joml.Matrix4f;

public class AbstractUniform {
    public void set(float x) {
    }

    public void set(float x, float y) {
    }

    public void set(float x, float y, float z, float w) {
    }

    public void set(Matrix4f matrix) {
    }
}
