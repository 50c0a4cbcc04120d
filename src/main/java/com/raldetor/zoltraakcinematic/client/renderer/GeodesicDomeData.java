/*
 * Builds a frequency-7 geodesic sphere once, in the static initializer. Each of the 20 icosahedron
 * faces is split into a triangular lattice and its points are pushed onto the unit sphere, with
 * points shared between faces merged. Every merged vertex then becomes a cell whose corners are
 * the centroids of the triangles around it, sorted by angle. Each pair of neighbouring corners
 * adds an edge, keeping one edge per triangle pair. CELLS and EDGES are public mutable lists.
 */
package com.raldetor.zoltraakcinematic.client.renderer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.phys.Vec3;

/**
 * GeodesicDomeData — unit-sphere frequency-7 geodesic dome topology
 * (dual cells of a subdivided icosahedron).
 */
public final class GeodesicDomeData {

    /**
     * center is a unit-sphere vertex; vertices are the surrounding triangle centroids in angular
     * order around it.
     */
    public record Cell(Vec3 center, Vec3[] vertices) {}

    /**
     * normal is the normalised midpoint of p1 and p2, the outward direction at the edge's middle.
     */
    public record Edge(Vec3 p1, Vec3 p2, Vec3 normal) {}

    public static final List<Cell> CELLS = new ArrayList<>();
    public static final List<Edge> EDGES = new ArrayList<>();

    static { generateDome(7); }

    /**
     * Coordinates rounded to 1e-5, so a point computed from two adjacent faces with tiny
     * floating-point differences maps to one vertex.
     */
    private record Key(long x, long y, long z) {}
    /**
     * Pairs a triangle index with its angle around a vertex, for sorting.
     */
    private record Corner(double ang, int tid) {}

    private static void generateDome(int frequency) {
        double phi = (1.0 + Math.sqrt(5.0)) / 2.0;
        // Dividing by sqrt(1 + phi²) puts the (±1, ±phi, 0) vertices on the unit sphere.
        double norm = Math.sqrt(1.0 + phi * phi);
        Vec3[] baseVertices = {
                new Vec3(-1 / norm,  phi / norm, 0), new Vec3(1 / norm,  phi / norm, 0),
                new Vec3(-1 / norm, -phi / norm, 0), new Vec3(1 / norm, -phi / norm, 0),
                new Vec3(0, -1 / norm,  phi / norm), new Vec3(0, 1 / norm,  phi / norm),
                new Vec3(0, -1 / norm, -phi / norm), new Vec3(0, 1 / norm, -phi / norm),
                new Vec3(phi / norm, 0, -1 / norm),  new Vec3(phi / norm, 0, 1 / norm),
                new Vec3(-phi / norm, 0, -1 / norm), new Vec3(-phi / norm, 0, 1 / norm)
        };

        int[][] faceRefs = {
                {0, 11, 5}, {0, 5, 1}, {0, 1, 7}, {0, 7, 10}, {0, 10, 11},
                {1, 5, 9},  {5, 11, 4},{11, 10, 2},{10, 7, 6}, {7, 1, 8},
                {3, 9, 4},  {3, 4, 2}, {3, 2, 6},  {3, 6, 8},  {3, 8, 9},
                {4, 9, 5},  {2, 4, 11},{6, 2, 10}, {8, 6, 7},  {9, 8, 1}
        };

        List<Vec3> tempVertices = new ArrayList<>();
        Map<Key, Integer> vertexMap = new HashMap<>();
        List<int[]> triangles = new ArrayList<>();

        for (int[] f : faceRefs) {
            Vec3 v0 = baseVertices[f[0]], v1 = baseVertices[f[1]], v2 = baseVertices[f[2]];
            // grid[i][j] holds the merged vertex id for lattice point (i, j); only entries with j
            // ≤ frequency − i are filled.
            int[][] grid = new int[frequency + 1][frequency + 1];
            for (int i = 0; i <= frequency; ++i) {
                for (int j = 0; j <= frequency - i; ++j) {
                    // The weights i, j and k sum to frequency; for example i = frequency gives
                    // exactly v0.
                    int k = frequency - i - j;
                    double x = (i * v0.x + j * v1.x + k * v2.x) / frequency;
                    double y = (i * v0.y + j * v1.y + k * v2.y) / frequency;
                    double z = (i * v0.z + j * v1.z + k * v2.z) / frequency;
                    Vec3 vec = new Vec3(x, y, z).normalize();
                    Key hash = new Key(Math.round(vec.x * 100_000), Math.round(vec.y * 100_000), Math.round(vec.z * 100_000));
                    Integer vid = vertexMap.get(hash);
                    if (vid == null) { vid = tempVertices.size(); vertexMap.put(hash, vid); tempVertices.add(vec); }
                    grid[i][j] = vid;
                }
            }
            for (int i = 0; i < frequency; ++i) {
                for (int j = 0; j < frequency - i; ++j) {
                    // Each lattice cell gives an upward triangle, plus a downward one except on
                    // the diagonal edge: 28 + 21 = 49 per face, so 980 triangles in all.
                    triangles.add(new int[]{grid[i][j], grid[i + 1][j], grid[i][j + 1]});
                    if (i + j < frequency - 1) triangles.add(new int[]{grid[i + 1][j], grid[i + 1][j + 1], grid[i][j + 1]});
                }
            }
        }

        // For each vertex, the indices of every triangle that uses it.
        Map<Integer, List<Integer>> vertexToTris = new HashMap<>();
        for (int i = 0; i < triangles.size(); ++i)
            for (int vId : triangles.get(i))
                vertexToTris.computeIfAbsent(vId, key -> new ArrayList<>()).add(i);

        List<Vec3> centroids = new ArrayList<>(triangles.size());
        for (int[] t : triangles) {
            Vec3 v0 = tempVertices.get(t[0]), v1 = tempVertices.get(t[1]), v2 = tempVertices.get(t[2]);
            // Centroids are normalised back onto the sphere because they become cell corners.
            centroids.add(new Vec3((v0.x + v1.x + v2.x) / 3.0, (v0.y + v1.y + v2.y) / 3.0, (v0.z + v1.z + v2.z) / 3.0).normalize());
        }

        Map<Long, Edge> uniqueEdges = new LinkedHashMap<>();
        for (int vId = 0; vId < tempVertices.size(); ++vId) {
            Vec3 u = tempVertices.get(vId);
            List<Integer> surrounding = vertexToTris.get(vId);
            Vec3 tangent = Math.abs(u.y) < 0.99 ? u.cross(new Vec3(0, 1, 0)).normalize() : u.cross(new Vec3(1, 0, 0)).normalize();
            Vec3 bitan = u.cross(tangent);
            List<Corner> corners = new ArrayList<>();
            for (int tid : surrounding) {
                Vec3 c = centroids.get(tid);
                // Removing the component along u projects the centroid into u's tangent plane;
                // atan2 in the tangent/bitangent basis gives a sortable angle around the vertex.
                double cx = c.x - u.x * u.dot(c), cy = c.y - u.y * u.dot(c), cz = c.z - u.z * u.dot(c);
                Vec3 proj = new Vec3(cx, cy, cz);
                double ang = Math.atan2(proj.dot(bitan), proj.dot(tangent));
                corners.add(new Corner(ang, tid));
            }
            corners.sort(Comparator.comparingDouble(Corner::ang));
            Vec3[] cellVerts = new Vec3[corners.size()];
            for (int i = 0; i < corners.size(); ++i) cellVerts[i] = centroids.get(corners.get(i).tid());
            CELLS.add(new Cell(u, cellVerts));
            for (int i = 0; i < corners.size(); ++i) {
                int t1 = corners.get(i).tid(), t2 = corners.get((i + 1) % corners.size()).tid();
                // The smaller index goes in the high 32 bits, so the edge between two triangles
                // gets the same key from both cells and is stored once, in first-seen order.
                long hash = (((long) Math.min(t1, t2)) << 32) | Math.max(t1, t2);
                if (!uniqueEdges.containsKey(hash)) {
                    Vec3 p1 = centroids.get(t1), p2 = centroids.get(t2);
                    Vec3 mid = new Vec3((p1.x + p2.x) * 0.5, (p1.y + p2.y) * 0.5, (p1.z + p2.z) * 0.5).normalize();
                    uniqueEdges.put(hash, new Edge(p1, p2, mid));
                }
            }
        }
        EDGES.addAll(uniqueEdges.values());
    }
}
