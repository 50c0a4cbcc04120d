// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.ListTag (not the real class): only the members the mod calls.
package net.minecraft.nbt;

import java.util.ArrayList;

/**
 * Accepts any mix of tags, where Minecraft's list keeps to one element type.
 */
public class ListTag extends ArrayList<Tag> implements Tag {
}
