// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.platform.Window (not the real class): the hidden GLFW window of the stand-in client.
package com.mojang.blaze3d.platform;

public class Window {
    private final long handle;
    private final int width;
    private final int height;

    public Window(long handle, int width, int height) {
        this.handle = handle;
        this.width = width;
        this.height = height;
    }

    public long getWindow() {
        return handle;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * This and the height below are unscaled, while Minecraft's divide by the GUI scale.
     */
    public int getGuiScaledWidth() {
        return width;
    }

    public int getGuiScaledHeight() {
        return height;
    }
}
