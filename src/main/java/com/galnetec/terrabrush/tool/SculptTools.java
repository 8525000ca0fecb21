/*
 * Digs or builds terrain inside a sphere around the brush center and returns the BlockChanges
 * instead of placing them. Each position within radius + 0.5 is kept at random with chance 0.6
 * times its falloff weight. DIG clears natural ground other than bedrock, using water where water
 * is beside or above, and BUILD fills free positions touching terrain with the paint or, lacking
 * one, the most common sampled ground block.
 */
package com.galnetec.terrabrush.tool;

import com.galnetec.terrabrush.edit.BlockChange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class SculptTools {

    public static final int DIG = 0;
    public static final int BUILD = 1;

    private SculptTools() {}

    public static List<BlockChange> apply(ServerLevel level, BlockPos center, int radius,
            double strength, int mode, @Nullable BlockState paint, BrushStyle style, long seed, RandomSource random) {
        List<BlockChange> out = new ArrayList<>();
        BlockState fill = mode == BUILD
                ? paint != null && !paint.isAir() ? paint : commonGround(level, center, radius)
                : null;
        if (mode == BUILD && fill == null) return out;

        // The extra half block rounds the sphere, e.g. with radius 2 offset (2,1,1) at distance
        // 2.45 is inside while (2,2,0) at 2.83 is not.
        double edge = radius + 0.5D;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    if (distance > edge) continue;

                    BlockPos pos = center.offset(dx, dy, dz);
                    // The 3D distance goes in as the first offset with 0 as the second, so falloff
                    // follows the sphere rather than a column.
                    double weight = BrushFalloff.power(distance, 0.0D, radius, strength, style, pos.getX(), pos.getZ(), seed);
                    // The 0.6 factor caps the per-block chance, e.g. full weight changes about 60%
                    // of blocks in one stroke.
                    if (weight <= 0.0D || random.nextDouble() >= weight * 0.6D) continue;
                    if (!level.isLoaded(pos) || level.isOutsideBuildHeight(pos)) continue;

                    BlockState now = level.getBlockState(pos);
                    if (mode == DIG) {
                        if (NaturalBlocks.isGround(now) && !now.is(Blocks.BEDROCK)) {
                            // The block below is not checked, so digging directly above water
                            // leaves air.
                            out.add(new BlockChange(pos, nextToWater(level, pos)
                                    ? Blocks.WATER.defaultBlockState()
                                    : Blocks.AIR.defaultBlockState()));
                        }
                    } else if (TerrainColumns.isFree(now) && touchesSolid(level, pos)) {
                        out.add(new BlockChange(pos, fill));
                    }
                }
            }
        }
        return out;
    }

    private static boolean touchesSolid(ServerLevel level, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            if (TerrainColumns.isTerrain(level.getBlockState(pos.relative(direction)))) return true;
        }
        return false;
    }

    private static boolean nextToWater(ServerLevel level, BlockPos pos) {
        for (Direction direction : new Direction[]{
                Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST}) {
            if (NaturalBlocks.isWater(level.getBlockState(pos.relative(direction)))) return true;
        }
        return false;
    }

    @Nullable
    private static BlockState commonGround(ServerLevel level, BlockPos center, int radius) {
        Map<BlockState, Integer> counts = new HashMap<>();
        int r = Math.max(2, radius + 1);
        int step = Math.max(1, r / 4);
        for (int dx = -r; dx <= r; dx += step) {
            for (int dy = -r; dy <= r; dy += step) {
                for (int dz = -r; dz <= r; dz += step) {
                    BlockState state = level.getBlockState(center.offset(dx, dy, dz));
                    if (NaturalBlocks.isGround(state) && !state.is(Blocks.GRASS_BLOCK)) {
                        counts.merge(state.getBlock().defaultBlockState(), 1, Integer::sum);
                    }
                }
            }
        }
        BlockState best = null;
        int most = 0;
        // Strictly greater keeps the first entry met on a tie, which follows HashMap order; stone
        // is used when no ground was sampled.
        for (Map.Entry<BlockState, Integer> entry : counts.entrySet()) {
            if (entry.getValue() > most) {
                most = entry.getValue();
                best = entry.getKey();
            }
        }
        return best != null ? best : Blocks.STONE.defaultBlockState();
    }
}
