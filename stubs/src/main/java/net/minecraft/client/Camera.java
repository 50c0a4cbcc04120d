// Stand-in for Minecraft 1.21.1's net.minecraft.client.Camera (not the real class): position and rotation of the view; declares detached/setPosition/setRotation itself.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();
    private float xRot;
    private float yRot;
    private float roll;
    private boolean detached;

    /**
     * No mirrored front view is handled, unlike Minecraft's setup, which turns the camera around
     * for it.
     */
    public void setup(Entity entity, boolean detached, float partialTick) {
        this.detached = detached;
        setRotation(entity.getViewYRot(partialTick), entity.getViewXRot(partialTick), 0.0F);
        Vec3 eye = entity.getEyePosition(partialTick);
        setPosition(eye);
        if (detached) {
            Vector3f forward = new Vector3f(0.0F, 0.0F, -1.0F).rotate(rotation);
            // Pulls back a fixed 4 blocks with no block collision, unlike Minecraft, which
            // shortens the distance when blocks are in the way.
            setPosition(eye.subtract(forward.x * 4.0, forward.y * 4.0, forward.z * 4.0));
        }
    }

    protected void setRotation(float yRot, float xRot) {
        setRotation(yRot, xRot, roll);
    }

    protected void setRotation(float yRot, float xRot, float roll) {
        this.yRot = yRot;
        this.xRot = xRot;
        this.roll = roll;
        float deg = (float) (Math.PI / 180.0);
        rotation.rotationYXZ((float) Math.PI - yRot * deg, -xRot * deg, -roll * deg);
    }

    protected void setPosition(Vec3 position) {
        this.position = position;
    }

    public Vec3 getPosition() {
        return position;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public float getRoll() {
        return roll;
    }

    public Quaternionf rotation() {
        return rotation;
    }
}
