// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.shaders.Uniform (not the real class): keeps values and uploads them with glUniform*.
package com.mojang.blaze3d.shaders;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL20;

public class Uniform extends AbstractUniform {
    private final String name;
    private final boolean isInt;
    private final int count;
    private final float[] floats;
    private final int[] ints;
    private int location = -1;
    private boolean dirty = true;

    public Uniform(String name, String type, int count, float[] initial) {
        this.name = name;
        this.isInt = type.startsWith("int");
        this.count = count;
        this.floats = new float[count];
        this.ints = new int[count];
        for (int i = 0; i < Math.min(count, initial.length); i++) {
            floats[i] = initial[i];
            ints[i] = (int) initial[i];
        }
    }

    public String getName() {
        return name;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    private void put(float... v) {
        for (int i = 0; i < Math.min(v.length, count); i++) {
            floats[i] = v[i];
            ints[i] = (int) v[i];
        }
        dirty = true;
    }

    @Override
    public void set(float x) {
        put(x);
    }

    @Override
    public void set(float x, float y) {
        put(x, y);
    }

    @Override
    public void set(float x, float y, float z, float w) {
        put(x, y, z, w);
    }

    @Override
    public void set(Matrix4f matrix) {
        matrix.get(floats);
        dirty = true;
    }

    public void upload() {
        if (!dirty || location < 0) return;
        dirty = false;
        if (isInt) {
            // The GL call is chosen by count alone: int uniforms always fall back to glUniform4i,
            // and any count other than 1 to 4 or 9 uploads as a 4×4 matrix.
            switch (count) {
                case 1 -> GL20.glUniform1i(location, ints[0]);
                case 2 -> GL20.glUniform2i(location, ints[0], ints[1]);
                case 3 -> GL20.glUniform3i(location, ints[0], ints[1], ints[2]);
                default -> GL20.glUniform4i(location, ints[0], ints[1], ints[2], ints[3]);
            }
        } else {
            // A four-value matrix therefore goes up as a vec4, while Minecraft's Uniform picks the
            // call from the declared type.
            switch (count) {
                case 1 -> GL20.glUniform1f(location, floats[0]);
                case 2 -> GL20.glUniform2f(location, floats[0], floats[1]);
                case 3 -> GL20.glUniform3f(location, floats[0], floats[1], floats[2]);
                case 4 -> GL20.glUniform4f(location, floats[0], floats[1], floats[2], floats[3]);
                case 9 -> GL20.glUniformMatrix3fv(location, false, floats);
                default -> GL20.glUniformMatrix4fv(location, false, floats);
            }
        }
    }
}
