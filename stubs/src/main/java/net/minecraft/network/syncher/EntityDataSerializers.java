// Stand-in for Minecraft 1.21.1's net.minecraft.network.syncher.EntityDataSerializers (not the real class): only the members the mod calls.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;
import org.joml.Vector3f;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> INT = v -> v;
    public static final EntityDataSerializer<Float> FLOAT = v -> v;
    public static final EntityDataSerializer<Boolean> BOOLEAN = v -> v;
    public static final EntityDataSerializer<String> STRING = v -> v;
    public static final EntityDataSerializer<Vector3f> VECTOR3 = Vector3f::new;
    public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = v -> v;

    private EntityDataSerializers() {}
}
