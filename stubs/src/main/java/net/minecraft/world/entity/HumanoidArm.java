// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.HumanoidArm (not the real class): only the members the mod calls.
package net.minecraft.world.entity;

public enum HumanoidArm {
    /**
     * Unlike the game's enum, there is no getOpposite here.
     */
    LEFT,
    RIGHT
}
