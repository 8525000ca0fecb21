/*
 * Builds the block changes for a boulder stroke without writing to the level. apply picks ground
 * columns weighted by the brush falloff and calls rock for each one. rock fills a jagged,
 * flattened blob into the output list that both methods share. Placement and materials draw on the
 * passed RandomSource, while the footprint uses the stroke seed.
 */
package com.galnetec.terrabrush.tool;

import com.galnetec.terrabrush.edit.BlockChange;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Scatters rocks on the surface. A handful of blobs per stroke: each is
 * an irregular, squashed sphere set on the ground of the picked column.
 * Size is drawn per boulder up to the size slider, and strength sets how
 * many land.
 */
public final class BoulderTools {
    /**
     * Duplicate entries weight the fallback pick: stone 3 in 7, andesite 2 in 7, and each
     * cobblestone kind 1 in 7.
     */
    private static final BlockState[] ROCK = {
        Blocks.STONE.defaultBlockState(),
        Blocks.STONE.defaultBlockState(),
        Blocks.STONE.defaultBlockState(),
        Blocks.ANDESITE.defaultBlockState(),
        Blocks.ANDESITE.defaultBlockState(),
        Blocks.COBBLESTONE.defaultBlockState(),
        Blocks.MOSSY_COBBLESTONE.defaultBlockState(),
    };

    private BoulderTools() {
    }

    public static List<BlockChange> apply(ServerLevel level, BlockPos center, int radius, double strength,
        int maxSize, BrushStyle style, long seed, RandomSource rand) {
        List<BlockChange> out = new ArrayList<>();
        // Clamps the size slider to 1..8, so 20 becomes 8 and 0 becomes 1.
        int size = Math.max(1, Math.min(8, maxSize));
        // For example, radius 12 at strength 1 gives round(3 × 1) = 3 boulders, while strength 0.1
        // rounds to 0 and is lifted to 1.
        int count = Math.max(1, (int) Math.round((1 + radius / 6.0) * strength));
        for (int i = 0; i < count; i++) {
            // Each boulder gets up to 8 column tries, and if all of them fail it is dropped, so
            // count is an upper bound.
            for (int attempt = 0; attempt < 8; attempt++) {
                // Offsets are uniform over the square -radius..radius, and the falloff below trims
                // them to the brush shape.
                int dx = rand.nextInt(2 * radius + 1) - radius;
                int dz = rand.nextInt(2 * radius + 1) - radius;
                int x = center.getX() + dx;
                int z = center.getZ() + dz;
                // Place by the brush's own falloff: a Star maps to a
                // star-shaped scatter, Noise to sparse boulders.
                double density = BrushFalloff.shape(dx, dz, radius, style, x, z, seed);
                if (density <= 0) {
                    continue;
                }
                // The column is kept with probability density, so 0.3 passes about 30% of the
                // time.
                if (rand.nextDouble() >= density) {
                    continue;
                }
                // The heightmap gives the first Y above the top non-leaf blocking block, so
                // subtracting 1 lands on that block.
                int groundY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
                if (!level.isLoaded(new BlockPos(x, groundY, z)) || !NaturalBlocks.isGround(level.getBlockState(new BlockPos(x, groundY, z)))) {
                    continue;
                }
                // The boulder radius is drawn in 1..size, and the center is raised by d/3 (integer
                // division), so d = 7 sits 2 blocks up and partly sinks into the ground.
                int d = 1 + rand.nextInt(size);
                rock(level, new BlockPos(x, groundY + Math.max(0, d / 3), z), d, style, rand, out);
                // Stops trying once this boulder has been placed.
                break;
            }
        }
        // Overlapping boulders can list a position more than once, because rock reads the level
        // and not earlier entries.
        return out;
    }

    private static void rock(ServerLevel level, BlockPos pos, int d, BrushStyle style, RandomSource rand, List<BlockChange> out) {
        // ySquash lies in 0.65..0.95, and dividing dy by it inflates vertical distance, which
        // makes the blob flatter than it is wide.
        double ySquash = 0.65 + rand.nextDouble() * 0.3;
        long noise = rand.nextLong();
        int r = d + 1;
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    double dist = Math.sqrt(dx * dx + (dy / ySquash) * (dy / ySquash) + dz * dz);
                    // Clamping keeps the center cell from dividing by zero in the direction
                    // rounding below.
                    if (dist < 1e-3) {
                        dist = 1e-3;
                    }
                    // The direction is rounded to steps of a third, so neighbouring cells facing
                    // the same way share one hash and the surface bulges in patches.
                    double jag = 0.75 + 0.5 * hash(Math.round(dx / dist * 3), Math.round(dy / dist * 3), Math.round(dz / dist * 3), noise);
                    // With d = 3 and jag = 1, cells up to 3.5 away are kept.
                    if (dist > (d + 0.5) * jag) {
                        continue;
                    }
                    BlockPos p = pos.offset(dx, dy, dz);
                    if (!level.isOutsideBuildHeight(p) && level.isLoaded(p)) {
                        BlockState old = level.getBlockState(p);
                        // Only free or ground cells are replaced, and vegetation only when it
                        // counts as decoration.
                        if ((TerrainColumns.isFree(old) || NaturalBlocks.isGround(old))
                            && (!NaturalBlocks.isVegetation(old) || TerrainColumns.isDecoration(old))) {
                            // A layer stack reads as a palette here: rocks are
                            // mixed from the stack's materials.
                            List<BlockState> layers = style.layers();
                            // The material is picked per block, so one boulder mixes materials.
                            BlockState rock = layers.isEmpty()
                                ? ROCK[rand.nextInt(ROCK.length)]
                                : layers.get(rand.nextInt(layers.size()));
                            // Cells already holding the chosen state are not recorded.
                            if (old != rock) {
                                out.add(new BlockChange(p, rock));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same mixing as BrushShape's hash with an extra coordinate, combined with the
     * per-boulder noise seed.
     */
    private static double hash(long x, long y, long z, long noise) {
        long h = noise ^ x * -7046029254386353131L ^ y * -4417276706812531889L ^ z * 1609587929392839161L;
        h ^= h >>> 33;
        h *= -49064778989728563L;
        h ^= h >>> 33;
        return (h >>> 11) * 1.1102230246251565e-16;
    }
}
