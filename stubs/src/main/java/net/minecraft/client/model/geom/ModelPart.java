// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.geom.ModelPart (not the real class): only the pose angles the mod sets.
package net.minecraft.client.model.geom;

public class ModelPart {
    public float xRot;
    public float yRot;
    public float zRot;
}
