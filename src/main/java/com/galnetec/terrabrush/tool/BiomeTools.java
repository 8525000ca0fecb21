package com.galnetec.terrabrush.tool;

import com.galnetec.terrabrush.edit.BiomeChange;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;

/**
 * The Biome tool. Four placement modes:
 * <ul>
 *   <li>{@code 0 paint}: stamps the biome wherever the brush falls.</li>
 *   <li>{@code 1 replace}: stamps only over the ground biome found under the
 *       cursor at the start of the stroke.</li>
 *   <li>{@code 2 fill}: BFS from the cursor, repainting every connected column
 *       whose ground biome matches the one under the cursor.</li>
 *   <li>{@code 3 ball}: stamps a spherical volume of quarts around the cursor,
 *       feathering its outer edge by the strength.</li>
 * </ul>
 * The surface modes write each column from 8 blocks below the surface up to the
 * top of the build height. All geometry is in quart coordinates because biome
 * data lives in the quart grid.
 */
public final class BiomeTools {

    /** Blocks below the surface at which a painted column starts. */
    private static final int DEPTH_BELOW_SURFACE = 8;

    /** Extra blocks the column search looks up and down beyond the radius around the cursor. */
    private static final int SEARCH_MARGIN = 16;

    /**
     * apply treats any mode other than REPLACE, FILL or UNDERGROUND as paint.
     */
    public static final int PAINT = 0;
    public static final int REPLACE = 1;
    public static final int FILL = 2;
    /** Stamps a spherical volume of biome around the cursor instead of whole columns. */
    public static final int UNDERGROUND = 3;

    /** Upper bound on the number of columns a single fill may visit. */
    public static final int MAX_FILL_COLUMNS = 2048;

    /** The frozen biome of each player's in-progress replace stroke, keyed by player. */
    private static final Map<UUID, StrokeBiome> STROKE_BIOME = new HashMap<>();

    /**
     * The stroke a frozen replace biome belongs to. A different stroke id, or an
     * id of 0, starts a new stroke and samples the biome again.
     */
    private record StrokeBiome(int strokeId, Holder<Biome> biome) {
    }

    /** Whether column (qx, qz) may paint at all, decided once per column before the vertical sweep. */
    @FunctionalInterface
    private interface ColumnFilter {
        boolean accepts(int qx, int qz);
    }

    private BiomeTools() {
    }

    /** Drops a player's frozen replace biome. */
    public static void forget(UUID player) {
        STROKE_BIOME.remove(player);
    }

    /**
     * The biome at the surface of column (qx, qz), searched from radius + SEARCH_MARGIN above the
     * reference position to the same distance below it. For y 64 and radius 5, that is y 85 down
     * to y 43.
     */
    private static Holder<Biome> groundBiome(ServerLevel level, int qx, int qz, BlockPos near, int radius) {
        /* Sample the middle of the quart's four-block span. */
        int bx = QuartPos.toBlock(qx) + 2;
        int bz = QuartPos.toBlock(qz) + 2;
        int ground = TerrainColumns.surface(level, bx, bz, near.getY() + radius + SEARCH_MARGIN, near.getY() - radius - SEARCH_MARGIN);
        // NO_SURFACE means no surface was found, so the reference height is used.
        int y = ground == TerrainColumns.NO_SURFACE ? near.getY() : ground;
        return level.getNoiseBiome(qx, QuartPos.fromBlock(y), qz);
    }

    public static Result apply(ServerLevel level, BlockPos center, int radius, double strength, Holder<Biome> biome, int mode, UUID player, int strokeId, BrushStyle style, long seed, RandomSource random) {
        int cqx = QuartPos.fromBlock(center.getX());
        int cqz = QuartPos.fromBlock(center.getZ());

        // Ball mode is checked first and never reads the stroke state.
        if (mode == UNDERGROUND) {
            return ball(level, center, radius, strength, biome, random);
        }

        if (mode == FILL) {
            /* The biome the flood follows is read once, before any column changes. */
            return fill(level, center, groundBiome(level, cqx, cqz, center, radius), biome);
        }

        if (mode == REPLACE) {
            StrokeBiome start = STROKE_BIOME.get(player);
            // Stroke id 0 resamples on every call, so every call with id 0 acts as its own stroke.
            if (start == null || start.strokeId() != strokeId || strokeId == 0) {
                start = new StrokeBiome(strokeId, groundBiome(level, cqx, cqz, center, radius));
                STROKE_BIOME.put(player, start);
            }
            Holder<Biome> only = start.biome();
            // Each candidate column runs its own surface search at evaluation time and is painted
            // only when it still shows the frozen biome.
            return paint(level, center, radius, strength, biome, style, seed, random, (qx, qz) -> groundBiome(level, qx, qz, center, radius).equals(only));
        }

        return paint(level, center, radius, strength, biome, style, seed, random, (qx, qz) -> true);
    }

    /**
     * The spherical volume mode. Walks the sphere's bounding cube at quart
     * granularity and sets every cell inside the sphere. Cells on the outer skin
     * are kept only with probability {@code strength}; the interior is solid.
     */
    private static Result ball(ServerLevel level, BlockPos center, int radius, double strength, Holder<Biome> biome, RandomSource random) {
        List<BiomeChange> changes = new ArrayList<>();
        /* Radius in quarts, never below one. */
        int cells = Math.max(1, (radius + 2) / 4);
        int cqx = QuartPos.fromBlock(center.getX());
        int cqy = QuartPos.fromBlock(center.getY());
        int cqz = QuartPos.fromBlock(center.getZ());
        int qBottom = QuartPos.fromBlock(level.getMinY());
        int qTop = QuartPos.fromBlock(level.getMaxY() - 1);
        for (int dx = -cells; dx <= cells; dx++) {
            for (int dy = -cells; dy <= cells; dy++) {
                for (int dz = -cells; dz <= cells; dz++) {
                    double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    // A cell is kept when its distance is at most cells + 0.5. With cells 1, edge
                    // diagonals (about 1.41) are kept and corners (about 1.73) are dropped.
                    if (d > cells + 0.5) {
                        continue;
                    }
                    // The skin is the band (cells - 0.5, cells + 0.5]. A strength of 1 or more
                    // keeps the whole skin, and 0 or less drops all of it. Only skin cells draw a
                    // random number.
                    if (d > cells - 0.5 && random.nextDouble() >= strength) {
                        continue;
                    }
                    int qy = cqy + dy;
                    if (qy < qBottom || qy > qTop) {
                        continue;
                    }
                    // Loading depends only on x and z, so it is tested at the cursor height.
                    if (!level.isLoaded(new BlockPos(QuartPos.toBlock(cqx + dx), center.getY(), QuartPos.toBlock(cqz + dz)))) {
                        continue;
                    }
                    Holder<Biome> current = level.getNoiseBiome(cqx + dx, qy, cqz + dz);
                    // Cells already holding the target biome produce no change; each change keeps
                    // the prior biome next to the new one.
                    if (!current.equals(biome)) {
                        changes.add(new BiomeChange(cqx + dx, qy, cqz + dz, current, biome));
                    }
                }
            }
        }
        /* This mode reports no columns. */
        return new Result(changes, List.of());
    }

    /**
     * BFS flood over horizontal quarts whose ground biome is {@code from},
     * editing each matching column from below the surface to the top of the build.
     */
    private static Result fill(ServerLevel level, BlockPos center, Holder<Biome> from, Holder<Biome> to) {
        List<BiomeChange> changes = new ArrayList<>();
        List<Column> columns = new ArrayList<>();
        // With equal biomes, every column would match and nothing would change, so the flood is
        // skipped.
        if (from.equals(to)) {
            return new Result(changes, columns);
        }
        int qTop = QuartPos.fromBlock(level.getMaxY());
        int qBottom = QuartPos.fromBlock(level.getMinY());
        Set<Long> seen = new HashSet<>();
        ArrayDeque<int[]> queue = new ArrayDeque<>();
        int sx = QuartPos.fromBlock(center.getX());
        int sz = QuartPos.fromBlock(center.getZ());
        queue.add(new int[]{sx, sz});
        // x goes in the high 32 bits. z is masked to its low 32 bits so a negative z cannot flip
        // the x bits, giving one key per (x, z) pair.
        seen.add(((long) sx << 32) ^ (sz & 0xFFFFFFFFL));
        /* Fill has no brush radius, so the surface search uses a fixed one. */
        int searchRadius = 32;
        // The cap counts only accepted columns. Unloaded or non-matching cells stay marked as seen
        // but add no neighbours, so they act as walls.
        while (!queue.isEmpty() && columns.size() < MAX_FILL_COLUMNS) {
            int[] cell = queue.poll();
            int qx = cell[0];
            int qz = cell[1];
            int bx = QuartPos.toBlock(qx) + 2;
            int bz = QuartPos.toBlock(qz) + 2;
            if (!level.isLoaded(new BlockPos(bx, center.getY(), bz))) {
                continue;
            }
            if (!groundBiome(level, qx, qz, center, searchRadius).equals(from)) {
                continue;
            }
            // Fill records every column at full power.
            columns.add(new Column(qx, qz, 1.0));
            int ground = TerrainColumns.surface(level, bx, bz, center.getY() + searchRadius + SEARCH_MARGIN, center.getY() - searchRadius - SEARCH_MARGIN);
            // Example: a surface at y 70 starts the column at y 62, which is quart 15. The start
            // is clamped to the bottom of the level.
            int fromY = (ground == TerrainColumns.NO_SURFACE ? center.getY() : ground) - DEPTH_BELOW_SURFACE;
            for (int qy = Math.max(qBottom, QuartPos.fromBlock(fromY)); qy <= qTop; qy++) {
                Holder<Biome> current = level.getNoiseBiome(qx, qy, qz);
                if (!current.equals(to)) {
                    changes.add(new BiomeChange(qx, qy, qz, current, to));
                }
            }
            for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                int nx = qx + d[0];
                int nz = qz + d[1];
                if (seen.add(((long) nx << 32) ^ (nz & 0xFFFFFFFFL))) {
                    queue.add(new int[]{nx, nz});
                }
            }
        }
        return new Result(changes, columns);
    }

    /** A column the stroke edited, in quart coordinates, with a power value for it. */
    public record Column(int qx, int qz, double power) {
    }

    public record Result(List<BiomeChange> changes, List<Column> columns) {
    }

    /** The surface stroke over every column the brush falls on, with no column filter. */
    public static Result paint(ServerLevel level, BlockPos center, int radius, double strength, Holder<Biome> biome, BrushStyle style, long seed, RandomSource random) {
        return paint(level, center, radius, strength, biome, style, seed, random, (qx, qz) -> true);
    }

    private static Result paint(ServerLevel level, BlockPos center, int radius, double strength, Holder<Biome> biome, BrushStyle style, long seed, RandomSource random, ColumnFilter filter) {
        List<BiomeChange> changes = new ArrayList<>();
        List<Column> columns = new ArrayList<>();
        int qMinX = QuartPos.fromBlock(center.getX() - radius);
        int qMaxX = QuartPos.fromBlock(center.getX() + radius);
        int qMinZ = QuartPos.fromBlock(center.getZ() - radius);
        int qMaxZ = QuartPos.fromBlock(center.getZ() + radius);
        int qTop = QuartPos.fromBlock(level.getMaxY());
        int qBottom = QuartPos.fromBlock(level.getMinY());

        for (int qx = qMinX; qx <= qMaxX; qx++) {
            for (int qz = qMinZ; qz <= qMaxZ; qz++) {
                int bx = QuartPos.toBlock(qx) + 2;
                int bz = QuartPos.toBlock(qz) + 2;
                // The cursor column skips the random draw, so it is always tried; the loaded and
                // filter checks still apply.
                boolean centerColumn = qx == QuartPos.fromBlock(center.getX()) && qz == QuartPos.fromBlock(center.getZ());
                double power = BrushFalloff.power(bx - center.getX() - 0.5, bz - center.getZ() - 0.5, radius, strength, style, bx, bz, seed);
                // The random draw comes before the loaded and filter checks, so the surface search
                // inside a replace filter runs only for columns that passed the draw.
                if (!centerColumn && random.nextDouble() >= power) {
                    continue;
                }
                if (!level.isLoaded(new BlockPos(bx, center.getY(), bz))) {
                    continue;
                }
                if (!filter.accepts(qx, qz)) {
                    continue;
                }
                // The recorded power is at least 0.5, even for a cursor column whose falloff power
                // is lower.
                columns.add(new Column(qx, qz, Math.max(power, 0.5)));
                /* The column's own surface near the cursor height, falling back to the cursor height. */
                int ground = TerrainColumns.surface(level, bx, bz, center.getY() + radius + SEARCH_MARGIN, center.getY() - radius - SEARCH_MARGIN);
                int fromY = (ground == TerrainColumns.NO_SURFACE ? center.getY() : ground) - DEPTH_BELOW_SURFACE;
                int qFrom = Math.max(qBottom, QuartPos.fromBlock(fromY));
                /* From 8 blocks below the surface up to the top of the build. */
                for (int qy = qFrom; qy <= qTop; qy++) {
                    Holder<Biome> current = level.getNoiseBiome(qx, qy, qz);
                    if (!current.equals(biome)) {
                        changes.add(new BiomeChange(qx, qy, qz, current, biome));
                    }
                }
            }
        }
        return new Result(changes, columns);
    }

    private static double sq(double v) {
        return v * v;
    }
}
