// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.VertexSorting (not the real interface): back-to-front primitive order.
package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;

public interface VertexSorting {
    VertexSorting DISTANCE_TO_ORIGIN = centres -> {
        Integer[] order = new Integer[centres.length];
        for (int i = 0; i < order.length; i++) order[i] = i;
        java.util.Arrays.sort(order, (a, b) -> Float.compare(centres[b].lengthSquared(), centres[a].lengthSquared()));
        int[] out = new int[order.length];
        for (int i = 0; i < out.length; i++) out[i] = order[i];
        return out;
    };

    int[] sort(Vector3f[] centres);
}
