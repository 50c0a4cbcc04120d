// Stand-in for Minecraft 1.21.1's net.minecraft.network.syncher.EntityDataSerializers (not the real class): only the members the mod calls.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> INT = v -> v;
    public static final EntityDataSerializer<Float> FLOAT = v -> v;
    public static final EntityDataSerializer<Boolean> BOOLEAN = v -> v;

    private EntityDataSerializers() {}
}
