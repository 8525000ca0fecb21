/*
 * Turns a stroke of block positions into block changes that cut a river, grade a road or paint a
 * trail. build first samples a Catmull-Rom curve through the points with curve, then derives a
 * water level along it that never rises, then records for every column within halfWidth plus the
 * bank the nearest curve sample. Each loaded column whose surface lies within 24 blocks of the
 * stroke's height range is then handed to river, road or paintTop. These append to one shared
 * output list, and the level itself is only read here.
 */
package com.galnetec.terrabrush.tool;

import com.galnetec.terrabrush.edit.BlockChange;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The math behind the path surface tools: the path runs through the stroke points as a smooth
 * spline, and every column within reach of it is shaped - a river carved below its banks, a road
 * graded to the curve, a trail painted on the natural surface.
 */
public final class PathTools {
    /**
     * Mode values for build; any value other than RIVER or ROAD falls through to the trail branch.
     */
    public static final int RIVER = 0;
    public static final int ROAD = 1;
    public static final int TRAIL = 2;

    /** Columns past the path edge on each side that blend back into the surrounding terrain. */
    private static final int BANK = 3;
    /** Height of the space cleared above a road column. */
    private static final int HEADROOM = 6;

    private PathTools() {}

    /**
     * Per-column result of the spline scan: the closest curve sample so far, with its height and
     * water level. distance starts at the largest double, so the first sample in range always
     * replaces it.
     */
    private static final class Near {
        double distance = Double.MAX_VALUE;
        double y;
        /** Water surface elevation for river columns - the curve stepped down, never up. */
        double level;
    }

    /**
     * Returns an empty list when the stroke yields fewer than two curve samples, that is for zero
     * or one point. material may be null, in which case each mode picks its own default block.
     */
    public static List<BlockChange> build(ServerLevel level, List<BlockPos> points, int mode, int halfWidth,
                                          int depth, BlockState material) {
        List<Vec3> curve = curve(points);
        if (curve.size() < 2) {
            return List.of();
        }

        // rivers flow downhill: the water surface never rises along the curve
        double[] water = new double[curve.size()];
        // Running minimum one block below each sample: curve heights 70, 72, 68 give water levels
        // 69, 69, 67, so a later uphill stretch keeps the earlier level.
        double lowest = Double.MAX_VALUE;
        for (int i = 0; i < curve.size(); i++) {
            lowest = Math.min(lowest, curve.get(i).y - 1.0);
            water[i] = lowest;
        }

        // columns near the spline, each keeping its closest curve point
        int reach = halfWidth + BANK;
        // reach covers the path plus BANK blend columns. With halfWidth 2 it is 5, so a 13 by 13
        // square of columns around each sample is tested and only centers within 5.5 blocks are
        // kept.
        Long2ObjectOpenHashMap<Near> columns = new Long2ObjectOpenHashMap<>();
        for (int i = 0; i < curve.size(); i++) {
            Vec3 p = curve.get(i);
            int cx = (int) Math.floor(p.x);
            int cz = (int) Math.floor(p.z);
            for (int x = cx - reach - 1; x <= cx + reach + 1; x++) {
                for (int z = cz - reach - 1; z <= cz + reach + 1; z++) {
                    double dx = x + 0.5 - p.x;
                    double dz = z + 0.5 - p.z;
                    double d = Math.sqrt(dx * dx + dz * dz);
                    if (d > reach + 0.5) {
                        continue;
                    }
                    // Columns are keyed by packing x and z into one long the way chunk coordinates
                    // are packed. Several samples can reach the same column, and the strict
                    // less-than keeps the earliest of equally close samples.
                    Near near = columns.computeIfAbsent(ChunkPos.pack(x, z), key -> new Near());
                    if (d < near.distance) {
                        near.distance = d;
                        near.y = p.y;
                        near.level = water[i];
                    }
                }
            }
        }

        List<BlockChange> out = new ArrayList<>();
        // Vertical search window 24 blocks beyond the stroke's highest and lowest points: points
        // at y 60 and 70 give a window from 36 to 94.
        int top = (int) Math.ceil(maxY(points)) + 24;
        int bottom = (int) Math.floor(minY(points)) - 24;

        for (var entry : columns.long2ObjectEntrySet()) {
            int x = ChunkPos.getX(entry.getLongKey());
            int z = ChunkPos.getZ(entry.getLongKey());
            // Only the midpoint of the window is checked, so columns in unloaded areas are skipped
            // instead of being read.
            if (!level.isLoaded(new BlockPos(x, (top + bottom) / 2, z))) {
                continue;
            }
            Near near = entry.getValue();
            // Columns with no surface inside the window are left untouched.
            int ground = TerrainColumns.surface(level, x, z, top, bottom);
            if (ground == TerrainColumns.NO_SURFACE) {
                continue;
            }
            switch (mode) {
                case RIVER -> river(level, x, z, ground, near, halfWidth, depth, material, out);
                case ROAD -> road(level, x, z, ground, near, halfWidth, material, out);
                default -> {
                    // trail: no terrain work, only the surface block within the path width
                    if (near.distance <= halfWidth + 0.5) {
                        paintTop(level, x, z, ground, material, out);
                    }
                }
            }
        }
        return out;
    }

    private static void river(ServerLevel level, int x, int z, int ground, Near near, int halfWidth,
                              int depth, BlockState material, List<BlockChange> out) {
        // The water surface comes from the stepped level of the nearest sample, floored, not from
        // this column's own ground.
        int surface = (int) Math.floor(near.level);
        double d = near.distance;
        if (d <= halfWidth + 0.5) {
            // With depth 3 and halfWidth 2: at the center t is 0 and the bed lies 3 below the
            // surface. At d 1.25 t is 0.5 and round(2.25) gives 2. At the edge, d 2.5 gives 0,
            // which the max lifts to 1.
            double t = Math.min(1.0, d / (halfWidth + 0.5));
            // channel profile: full depth at the center, shallower towards the edge,
            // always at least one block deep
            int bed = surface - Math.max(1, (int) Math.round(depth * (1.0 - t * t)));
            TerrainColumns.setHeight(level, x, z, ground, bed, out);
            BlockState bedBlock = material != null ? material : Blocks.SAND.defaultBlockState();
            out.add(new BlockChange(new BlockPos(x, bed, z), bedBlock));
            for (int y = bed + 1; y <= surface; y++) {
                out.add(new BlockChange(new BlockPos(x, y, z), Blocks.WATER.defaultBlockState()));
            }
            // clear everything above the water up to two blocks over the old ground
            for (int y = surface + 1; y <= Math.max(ground, surface) + 2; y++) {
                BlockPos pos = new BlockPos(x, y, z);
                if (!level.getBlockState(pos).isAir()) {
                    out.add(new BlockChange(pos, Blocks.AIR.defaultBlockState()));
                }
            }
        } else {
            // t runs from 0 at the channel edge to 1 at the outer bank column. With halfWidth 2, d
            // 4 gives t 0.5 and smooth 0.5, so the target lies halfway between shore and ground.
            double t = (d - halfWidth - 0.5) / BANK;
            // the bank blends from just above the water back to the ground
            int shore = surface + 1;
            int target = (int) Math.round(shore + (ground - shore) * smooth(t));
            if (ground < shore) {
                target = shore; // low ground is raised to the shore
            }
            TerrainColumns.setHeight(level, x, z, ground, target, out);
        }
    }

    private static void road(ServerLevel level, int x, int z, int ground, Near near, int halfWidth,
                             BlockState material, List<BlockChange> out) {
        // The road height is the rounded curve height of the nearest sample, so the grade follows
        // the interpolated stroke heights rather than the terrain.
        int target = (int) Math.round(near.y);
        double d = near.distance;
        if (d <= halfWidth + 0.5) {
            TerrainColumns.setHeight(level, x, z, ground, target, out);
            BlockState surface = material != null ? material : Blocks.DIRT_PATH.defaultBlockState();
            out.add(new BlockChange(new BlockPos(x, target, z), surface));
            // clear headroom above the road, leaving fluids in place
            for (int y = target + 1; y <= target + HEADROOM; y++) {
                BlockPos pos = new BlockPos(x, y, z);
                if (!level.getBlockState(pos).isAir() && level.getBlockState(pos).getFluidState().isEmpty()) {
                    out.add(new BlockChange(pos, Blocks.AIR.defaultBlockState()));
                }
            }
        } else {
            // Same bank blend as for rivers, but toward the road height, so the ground on either
            // side is raised or lowered gradually over BANK columns.
            double t = (d - halfWidth - 0.5) / BANK;
            int blended = (int) Math.round(target + (ground - target) * smooth(t));
            TerrainColumns.setHeight(level, x, z, ground, blended, out);
        }
    }

    /** Trail base mode: the path block on the surface, decorations above it removed. */
    private static void paintTop(ServerLevel level, int x, int z, int ground, BlockState material,
                                 List<BlockChange> out) {
        BlockState block = material != null ? material : Blocks.DIRT_PATH.defaultBlockState();
        BlockPos pos = new BlockPos(x, ground, z);
        // A column already holding exactly this state adds no change.
        if (level.getBlockState(pos) != block) {
            out.add(new BlockChange(pos, block));
        }
        BlockPos above = pos.above();
        if (TerrainColumns.isDecoration(level.getBlockState(above))) {
            out.add(new BlockChange(above, Blocks.AIR.defaultBlockState()));
        }
    }

    /**
     * Smoothstep clamped to 0..1: 0 and 1 map to themselves and 0.25 maps to 0.15625, so the bank
     * slope eases in at both ends.
     */
    private static double smooth(double t) {
        t = Math.max(0.0, Math.min(1.0, t));
        return t * t * (3.0 - 2.0 * t);
    }

    // --- curve ---

    /** Catmull-Rom spline through the stroke points, taken at their block centers. */
    public static List<Vec3> curve(List<BlockPos> points) {
        List<Vec3> out = new ArrayList<>();
        if (points.isEmpty()) {
            return out;
        }
        List<Vec3> p = new ArrayList<>();
        for (BlockPos point : points) {
            // Stroke points are centered on their blocks in x and z but keep their integer y.
            p.add(new Vec3(point.getX() + 0.5, point.getY(), point.getZ() + 0.5));
        }
        if (p.size() == 1) {
            out.add(p.get(0));
            return out;
        }
        for (int i = 0; i < p.size() - 1; i++) {
            // Neighbour indices are clamped, so the first and last segments reuse their end point
            // as the missing control point.
            Vec3 p0 = p.get(Math.max(0, i - 1));
            Vec3 p1 = p.get(i);
            Vec3 p2 = p.get(i + 1);
            Vec3 p3 = p.get(Math.min(p.size() - 1, i + 2));
            // About two samples per block of segment length, and at least two. A segment 3.2 long
            // gets ceil(6.4) = 7 samples at t 0, 1/7 … 6/7. t 1 is left to the start of the next
            // segment, and the final point is appended after the loop.
            int steps = Math.max(2, (int) Math.ceil(p1.distanceTo(p2) * 2.0));
            for (int s = 0; s < steps; s++) {
                double t = (double) s / steps;
                double x = catmull(p0.x, p1.x, p2.x, p3.x, t);
                double z = catmull(p0.z, p1.z, p2.z, p3.z, t);
                // height is interpolated linearly between the points
                double y = p1.y + (p2.y - p1.y) * t;
                out.add(new Vec3(x, y, z));
            }
        }
        out.add(p.get(p.size() - 1));
        return out;
    }

    private static double catmull(double a0, double a1, double a2, double a3, double t) {
        double t2 = t * t;
        double t3 = t2 * t;
        // Uniform Catmull-Rom in polynomial form: t 0 yields a1 and t 1 yields a2, so the curve
        // passes through every stroke point.
        return 0.5 * ((2.0 * a1)
            + (-a0 + a2) * t
            + (2.0 * a0 - 5.0 * a1 + 4.0 * a2 - a3) * t2
            + (-a0 + 3.0 * a1 - 3.0 * a2 + a3) * t3);
    }

    /**
     * Returns negative infinity on an empty list, but build only reaches this after curve has
     * produced at least two samples, so the list is never empty there.
     */
    private static double maxY(List<BlockPos> points) {
        double max = Double.NEGATIVE_INFINITY;
        for (BlockPos p : points) {
            max = Math.max(max, p.getY());
        }
        return max;
    }

    private static double minY(List<BlockPos> points) {
        double min = Double.POSITIVE_INFINITY;
        for (BlockPos p : points) {
            min = Math.min(min, p.getY());
        }
        return min;
    }
}
