/*
 * Turns one brush stroke into a list of block edits without placing any blocks itself. compute
 * builds an Area, which caches surface heights in a padded square around the center. It then
 * dispatches to one tool method. Most tools walk the footprint with forEachColumn, scale a height
 * change by the falloff weight, turn it into whole blocks with randomRound, and append edits
 * through TerrainColumns.setHeight. Paint writes block edits directly instead. All reads come from
 * the level, so heights are sampled before any of the collected edits are placed.
 */
package com.galnetec.terrabrush.tool;

import com.galnetec.terrabrush.edit.BlockChange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** Computes block edits for the terrain-shaping brush tools. */
public final class TerrainTools {

    /**
     * Added above and below the brush's vertical reach to bound the surface search: center Y 70
     * and radius 5 search from Y 91 down to Y 49.
     */
    private static final int SEARCH_MARGIN = 16;

    /**
     * Mix modes decoded from toolMode >> 5; layerIndex treats any value other than 0, 1 or 2 as
     * the slope mode.
     */
    public static final int MIX_RANDOM = 0;
    public static final int MIX_CENTER = 1;
    public static final int MIX_HEIGHT = 2;
    /** Steepness: the first layer on flat ground, the last on steep slopes. */
    public static final int MIX_SLOPE = 3;

    private TerrainTools() {}

    /**
     * @param center  the brush center
     * @param radius  brush radius in blocks
     * @param targetY height limit for raise/lower, flatten height, or terrace base;
     *                {@link BrushRequest#NO_TARGET} for none
     * @param paint   block to paint with, or {@code null}
     * @param style   brush shape, falloff, and paint layers
     * @param seed    noise seed for the brush shape
     * @param toolMode paint depth in the low 5 bits and layer mix above them for
     *                 {@link BrushTool#PAINT}; erosion mode for {@link BrushTool#ERODE};
     *                 step height for {@link BrushTool#TERRACE}
     */
    public static List<BlockChange> compute(ServerLevel level, BrushTool tool, BlockPos center,
            int radius, double strength, int targetY, BlockState paint, BrushStyle style, long seed,
            int toolMode, RandomSource random) {
        // One Area per call, so every tool step shares the same height cache.
        Area area = new Area(level, center, radius, strength, style, seed);
        List<BlockChange> changes = new ArrayList<>();
        switch (tool) {
            case RAISE -> raiseOrLower(area, strength, 1, targetY, random, changes);
            case LOWER -> raiseOrLower(area, strength, -1, targetY, random, changes);
            case FLATTEN -> flatten(area, strength, targetY, random, changes);
            case SMOOTH -> smooth(area, strength, random, changes);
            // Depth is the low 5 bits clamped to 1..16. For example packPaint(5, MIX_HEIGHT) gives
            // 69, which decodes to depth 5 and mix 2; a stored depth of 0 becomes 1.
            case PAINT -> paint(area, strength, paint, Math.max(1, Math.min(16, toolMode & 0x1F)),
                    toolMode >> 5, random, changes);
            case ERODE -> erode(area, toolMode, random, changes);
            case ROUGHEN -> roughen(area, random, changes);
            // Terrace steps are at least 2 blocks tall.
            case TERRACE -> terrace(area, Math.max(2, toolMode), targetY, random, changes);
            // Tools without a case return an empty list.
            default -> { }
        }
        return changes;
    }

    /**
     * Direction is +1 to raise and -1 to lower; limitY, when set, is a height the column is not
     * pushed past.
     */
    private static void raiseOrLower(Area area, double strength, int direction, int limitY,
            RandomSource random, List<BlockChange> out) {
        // Largest move per stroke at full weight: radius 8 gives 3 blocks.
        double maxStep = 1.0 + area.radius / 4.0;
        boolean limited = limitY != BrushRequest.NO_TARGET;
        area.forEachColumn((x, z, weight) -> {
            int height = area.height(x, z);
            if (height == TerrainColumns.NO_SURFACE) {
                return;
            }
            // Weight 0.5 at radius 8 gives 1.5, so 1 or 2 blocks with equal odds.
            int step = randomRound(weight * maxStep, random);
            if (limited) {
                // Room left before the limit, never negative. Raising toward 70 from 68 with step
                // 3 moves only 2; a column already past the limit gets 0 and is left alone.
                int room = Math.max(0, direction > 0 ? limitY - height : height - limitY);
                step = Math.min(step, room);
            }
            if (step > 0) {
                TerrainColumns.setHeight(area.level, x, z, height, height + direction * step, out);
            }
        });
    }

    private static void flatten(Area area, double strength, int targetY, RandomSource random,
            List<BlockChange> out) {
        // Without a target the brush center's Y is the flatten height.
        int target = targetY != BrushRequest.NO_TARGET ? targetY : area.center.getY();
        area.forEachColumn((x, z, weight) -> {
            int height = area.height(x, z);
            if (height == TerrainColumns.NO_SURFACE || height == target) {
                return;
            }
            int diff = target - height;
            // The min keeps the move from overshooting the target. Height 60, target 64, weight
            // 0.5 gives diff 4 and step 2.
            int step = Math.min(Math.abs(diff),
                    Math.max(0, randomRound(Math.abs(diff) * weight, random)));
            if (step > 0) {
                TerrainColumns.setHeight(area.level, x, z, height,
                        height + Integer.signum(diff) * step, out);
            }
        });
    }

    private static void smooth(Area area, double strength, RandomSource random, List<BlockChange> out) {
        // Half-width of the averaging window: radius 10 gives 2, a 5×5 window.
        int blur = Mth.clamp(area.radius / 4, 1, 4);
        area.forEachColumn((x, z, weight) -> {
            int height = area.height(x, z);
            if (height == TerrainColumns.NO_SURFACE) {
                return;
            }
            double sum = 0;
            int count = 0;
            for (int dx = -blur; dx <= blur; dx++) {
                for (int dz = -blur; dz <= blur; dz++) {
                    int h = area.height(x + dx, z + dz);
                    if (h != TerrainColumns.NO_SURFACE) {
                        sum += h;
                        count++;
                    }
                }
            }
            // count is at least 1 because the column itself is in the window and has a surface, so
            // this never divides by zero.
            double average = sum / count;
            double move = (average - height) * weight;
            int step = randomRound(Math.abs(move), random);
            if (step > 0) {
                TerrainColumns.setHeight(area.level, x, z, height,
                        height + (int) Math.signum(move) * step, out);
            }
        });
    }

    /**
     * Inverse of the decoding in compute: depth keeps 5 bits and mix sits above them.
     */
    public static int packPaint(int depth, int mix) {
        return (depth & 0x1F) | (mix << 5);
    }

    private static void paint(Area area, double strength, BlockState paint, int depth, int mix,
            RandomSource random, List<BlockChange> out) {
        List<BlockState> layers = area.style.layers();
        if (paint == null && layers.isEmpty()) {
            return;
        }
        area.forEachColumn((x, z, weight) -> {
            int height = area.height(x, z);
            if (height == TerrainColumns.NO_SURFACE) {
                return;
            }
            // Dithered coverage: a column is painted with probability 2 × weight, so every column
            // with weight of 0.5 or more is painted.
            if (random.nextDouble() >= weight * 2.0) {
                return;
            }
            for (int d = 0; d < depth; d++) {
                BlockPos pos = new BlockPos(x, height - d, z);
                BlockState now = area.level.getBlockState(pos);
                // The surface block is always painted. Deeper layers stop at the first non-terrain
                // block, such as a cave opening.
                if (d > 0 && !TerrainColumns.isTerrain(now)) {
                    break;
                }
                // The layer is picked per block, so random and jittered mixes also vary with
                // depth.
                BlockState block = layers.isEmpty() ? paint
                        : layers.get(layerIndex(area, x, z, height, mix, layers.size(), random));
                // Block states are shared instances, so reference inequality skips edits that
                // would change nothing.
                if (now != block) {
                    out.add(new BlockChange(pos, block));
                }
            }
        });
    }

    /** Which paint layer a cell takes, chosen by the mix mode. */
    private static int layerIndex(Area area, int x, int z, int height, int mix, int count,
            RandomSource random) {
        // A single layer or random mix picks uniformly.
        if (mix == MIX_RANDOM || count == 1) {
            return random.nextInt(count);
        }
        double t;
        if (mix == MIX_CENTER) {
            // Distance from the center, following the brush shape.
            double dx = x - area.center.getX();
            double dz = z - area.center.getZ();
            // Offsets are divided by radius + 0.5 before the shape measures them.
            t = area.style.shape().distance(dx / (area.radius + 0.5), dz / (area.radius + 0.5), area.seed);
        } else if (mix == MIX_HEIGHT) {
            // 0 at radius blocks below the center, rising by 1/(2r+1) per block: radius 4, center
            // Y 64 and height 64 give 4/9.
            t = (height - (area.center.getY() - area.radius)) / (2.0 * area.radius + 1.0);
        } else {
            // Layer 0 on the flats, the last layer on the steepest faces.
            t = slope(area, x, z, height) / 60.0;
        }
        // A quarter-layer of random jitter.
        t += (random.nextDouble() - 0.5) * 0.25;
        // Scales t to a layer index. With 3 layers and a 30° slope, t is 0.5 ± 0.125, giving
        // 1.125..1.875 and so layer 1; slopes of 60° or more clamp to the last layer.
        return Mth.clamp((int) Math.floor(t * count), 0, count - 1);
    }

    /** Degrees from level, centered difference; off-patch edges count as flat. */
    private static double slope(Area area, int x, int z, int height) {
        // Neighbours come from the cache; the pad ring keeps them inside it for footprint columns.
        int east = area.height(x + 1, z);
        int west = area.height(x - 1, z);
        int south = area.height(x, z + 1);
        int north = area.height(x, z - 1);
        double gx = ((east == TerrainColumns.NO_SURFACE ? height : east)
                - (west == TerrainColumns.NO_SURFACE ? height : west)) / 2.0;
        double gz = ((south == TerrainColumns.NO_SURFACE ? height : south)
                - (north == TerrainColumns.NO_SURFACE ? height : north)) / 2.0;
        // Gradient magnitude in blocks per block, turned to an angle: east 66 and west 62 give gx
        // 2 and about 63.4°.
        return Math.toDegrees(Math.atan(Math.sqrt(gx * gx + gz * gz)));
    }

    private static void erode(Area area, int mode, RandomSource random, List<BlockChange> out) {
        // Grid index i maps to x = center.x + i - offset, so index offset is the brush center and
        // the whole padded square is loaded.
        int n = area.size;
        int offset = area.radius + area.pad;
        ErosionTools.Grid grid = new ErosionTools.Grid(n);
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                int h = area.height(area.center.getX() + i - offset, area.center.getZ() + j - offset);
                // Columns without a surface are stored as NaN.
                grid.set(i, j, h == TerrainColumns.NO_SURFACE ? Double.NaN : h);
            }
        }
        // Copied first because erode rewrites grid in place; each column's movement is the
        // difference between the two.
        ErosionTools.Grid before = grid.copy();
        ErosionTools.erode(grid, offset, area.radius, mode, random);
        area.forEachColumn((x, z, weight) -> {
            // |dx| ≤ radius < offset, so every footprint column lands inside the grid.
            int gi = x - area.center.getX() + offset;
            int gj = z - area.center.getZ() + offset;
            double h0 = before.get(gi, gj);
            if (Double.isNaN(h0)) {
                return;
            }
            // Scaled by the falloff weight like the other tools, so the brush edge changes least.
            double moved = (grid.get(gi, gj) - h0) * weight;
            int step = randomRound(Math.abs(moved), random);
            if (step > 0) {
                int height = (int) h0;
                TerrainColumns.setHeight(area.level, x, z, height,
                        height + (int) Math.signum(moved) * step, out);
            }
        });
    }

    private static void roughen(Area area, RandomSource random, List<BlockChange> out) {
        // Two octaves of coherent noise.
        double scale = Math.max(2.0, area.radius / 3.0);
        // Peak move at full weight: radius 6 gives 2 blocks each way.
        double amount = 1.0 + area.radius / 6.0;
        area.forEachColumn((x, z, weight) -> {
            int height = area.height(x, z);
            if (height == TerrainColumns.NO_SURFACE) {
                return;
            }
            double n = noise(x / scale, z / scale) * 0.7
                    + noise(x / scale * 2.3 + 31, z / scale * 2.3 + 17) * 0.3;
            double move = (n * 2.0 - 1.0) * amount * weight;
            int step = randomRound(Math.abs(move), random);
            if (step > 0) {
                TerrainColumns.setHeight(area.level, x, z, height,
                        height + (int) Math.signum(move) * step, out);
            }
        });
    }

    private static void terrace(Area area, int step, int targetY, RandomSource random,
            List<BlockChange> out) {
        // Without a target, terrace levels are counted from Y 0.
        int base = targetY != BrushRequest.NO_TARGET ? targetY : 0;
        area.forEachColumn((x, z, weight) -> {
            int height = area.height(x, z);
            if (height == TerrainColumns.NO_SURFACE) {
                return;
            }
            // Nearest terrace level: base 0, step 4 and height 66 give 16.5, which rounds to 17
            // and so level 68; height 65 gives 16.25 and level 64.
            int level = base + Math.round((float) (height - base) / step) * step;
            int diff = level - height;
            if (diff == 0) {
                return;
            }
            int move = Math.min(Math.abs(diff),
                    randomRound(Math.abs(diff) * Math.min(1.0, weight * 1.5), random));
            if (move > 0) {
                TerrainColumns.setHeight(area.level, x, z, height,
                        height + Integer.signum(diff) * move, out);
            }
        });
    }

    /** Smooth value noise in 0..1, independent of the brush seed. */
    private static double noise(double x, double z) {
        // Value noise: a hash at the four surrounding lattice corners, blended bilinearly with
        // eased fractions.
        int ix = (int) Math.floor(x);
        int iz = (int) Math.floor(z);
        double fx = x - ix;
        double fz = z - iz;
        // Smoothstep 3f²-2f³ flattens the blend at cell edges so there are no creases; fx 0.25
        // becomes 0.15625.
        fx = fx * fx * (3 - 2 * fx);
        fz = fz * fz * (3 - 2 * fz);
        double a = hash(ix, iz), b = hash(ix + 1, iz), c = hash(ix, iz + 1), d = hash(ix + 1, iz + 1);
        double top = a + (b - a) * fx;
        double bottom = c + (d - c) * fx;
        return top + (bottom - top) * fz;
    }

    private static double hash(int x, int z) {
        // Scrambles the lattice coordinates into 64 bits; the last line keeps the top 53 bits as a
        // double in [0, 1).
        long h = x * -7046029254386353131L ^ z * -4417276706812531889L ^ 0x7E44A1B5L;
        h ^= h >>> 33;
        h *= -49064778989728563L;
        h ^= h >>> 33;
        return (h >>> 11) * (1.0 / (1L << 53));
    }

    /** Rounds down, or up with a probability equal to the fraction. */
    private static int randomRound(double value, RandomSource random) {
        // The expected result equals value: 2.3 gives 2, plus 1 with probability 0.3. Callers pass
        // non-negative values.
        int whole = (int) Math.floor(value);
        return whole + (random.nextDouble() < value - whole ? 1 : 0);
    }

    @FunctionalInterface
    private interface ColumnAction {
        /**
         * x and z are world coordinates; weight is always positive.
         */
        void apply(int x, int z, double weight);
    }

    /** Caches surveyed column heights and walks the brush footprint. */
    private static final class Area {
        final ServerLevel level;
        final BlockPos center;
        final int radius;
        final double strength;
        final BrushStyle style;
        final long seed;
        /**
         * Extra ring of cached columns beyond the footprint. It covers smooth's widest window
         * (blur 4) and slope's one-block reach.
         */
        final int pad = 4;
        final int size;

        private final int[] heights;
        private final int searchTop;
        private final int searchBottom;

        Area(ServerLevel level, BlockPos center, int radius, double strength, BrushStyle style, long seed) {
            this.level = level;
            this.center = center;
            this.radius = radius;
            this.strength = strength;
            this.style = style;
            this.seed = seed;
            // Radius 5 gives a 19×19 cache.
            this.size = (radius + pad) * 2 + 1;
            this.heights = new int[size * size];
            // MAX_VALUE marks an unsurveyed column. NO_SURFACE is a different value, so failed
            // surveys are cached too.
            Arrays.fill(heights, Integer.MAX_VALUE);
            this.searchTop = center.getY() + radius + SEARCH_MARGIN;
            this.searchBottom = center.getY() - radius - SEARCH_MARGIN;
        }

        /**
         * Surveys lazily; coordinates outside the padded square return NO_SURFACE without touching
         * the level.
         */
        int height(int x, int z) {
            int ix = x - center.getX() + radius + pad;
            int iz = z - center.getZ() + radius + pad;
            if (ix < 0 || iz < 0 || ix >= size || iz >= size) {
                return TerrainColumns.NO_SURFACE;
            }
            int index = ix * size + iz;
            if (heights[index] == Integer.MAX_VALUE) {
                // Columns in unloaded positions count as having no surface instead of being
                // searched.
                heights[index] = level.isLoaded(new BlockPos(x, center.getY(), z))
                        ? TerrainColumns.surface(level, x, z, searchTop, searchBottom)
                        : TerrainColumns.NO_SURFACE;
            }
            return heights[index];
        }

        void forEachColumn(ColumnAction action) {
            // Walks the full (2r+1)² square; the falloff weight decides the actual shape.
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    double weight = BrushFalloff.power(dx, dz, radius, strength, style,
                            center.getX() + dx, center.getZ() + dz, seed);
                    // Written negated so NaN weights are skipped along with zero and negative
                    // ones.
                    if (!(weight > 0)) {
                        continue;
                    }
                    action.apply(center.getX() + dx, center.getZ() + dz, weight);
                }
            }
        }
    }
}
