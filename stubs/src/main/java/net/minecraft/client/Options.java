// Stand-in for Minecraft 1.21.1's net.minecraft.client.Options (not the real class): camera type, field of view and the jump key.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

public class Options {
    public final KeyMapping keyJump = new KeyMapping("key.jump", GLFW.GLFW_KEY_SPACE, "key.categories.movement");
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    /**
     * There is no setter, so it stays first person; Minecraft has setCameraType.
     */
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() {
        return cameraType;
    }

    public OptionInstance<Integer> fov() {
        return fov;
    }
}
