// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.EquipmentSlot (not the real class): only the members the mod and its parts call.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND(Type.HAND), OFFHAND(Type.HAND), FEET(Type.HUMANOID_ARMOR), LEGS(Type.HUMANOID_ARMOR),
    CHEST(Type.HUMANOID_ARMOR), HEAD(Type.HUMANOID_ARMOR), BODY(Type.ANIMAL_ARMOR);

    public enum Type { HAND, HUMANOID_ARMOR, ANIMAL_ARMOR }

    private final Type type;

    EquipmentSlot(Type type) { this.type = type; }

    /**
     * Only the type is kept here; the game's slots also carry an index and a name.
     */
    public Type getType() { return type; }
}
