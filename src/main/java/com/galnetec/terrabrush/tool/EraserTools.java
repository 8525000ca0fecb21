package com.galnetec.terrabrush.tool;

import com.galnetec.terrabrush.edit.BlockChange;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;

/**
 * Eraser brush modes: each mode clears a different class of blocks from the columns under the brush.
 */
public final class EraserTools {
    public static final int EVERYTHING = 0;
    public static final int PLANTS = 1;
    /** Clears everything that isn't a natural block. */
    public static final int BUILDINGS = 2;
    /** Drain water and lava. */
    public static final int FLUIDS = 3;
    /** Clear everything in each column above the starting point. */
    public static final int ABOVE = 4;

    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState WATER = Blocks.WATER.defaultBlockState();

    private EraserTools() {}

    /**
     * Scans each brushed column from a little below the lower of the surface and {@code center}
     * to well above the higher of them, and collects the blocks the mode erases.
     */
    public static List<BlockChange> erase(ServerLevel level, BlockPos center, int radius,
                                          double strength, int mode, int maxTreeHeight,
                                          BrushStyle style, long seed, RandomSource random) {
        // Water changes come first, then lava; the two drains run independently over the same
        // columns.
        if (mode == FLUIDS) {
            var result = new ArrayList<>(WaterTools.drain(
                    level, center, radius, strength, Fluids.WATER, style, seed, random));
            result.addAll(WaterTools.drain(
                    level, center, radius, strength, Fluids.LAVA, style, seed, random));
            return result;
        }
        List<BlockChange> result = new ArrayList<>();
        if (mode == ABOVE) {
            // The scan stops one below the world's max Y. With center Y 64, radius 8 and tree
            // height 20, the reach is max(40, 36) + 64 = 104, so top is 168.
            int top = Math.min(level.getMaxY() - 1,
                    center.getY() + Math.max(radius + 32, maxTreeHeight + 16) + 64);
            WaterTools.forColumns(center, radius, strength, style, seed, random, (x, z) -> {
                BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, 0, z);
                // The scan starts one above the center, so the center block and everything below
                // it stay untouched.
                for (int y = center.getY() + 1; y <= top; y++) {
                    pos.setY(y);
                    if (!level.getBlockState(pos).isAir()) result.add(new BlockChange(pos.immutable(), AIR));
                }
            });
            return result;
        }
        // BUILDINGS reaches only radius + 32 above; the other modes also cover trees. With radius
        // 8 and tree height 30, that is max(40, 46) = 46.
        int above = mode == BUILDINGS ? radius + 32 : Math.max(radius + 32, maxTreeHeight + 16);
        // At least 2 blocks below; radius 10 gives 5.
        int below = Math.max(2, radius / 2);
        WaterTools.forColumns(center, radius, strength, style, seed, random, (x, z) -> {
            int ground = WaterTools.surface(level, x, z, center, radius);
            // A column with no surface found reports NO_SURFACE and is anchored at the center
            // instead.
            int anchor = ground == TerrainColumns.NO_SURFACE ? center.getY() : ground;
            int fromY = Math.max(level.getMinY(), Math.min(anchor, center.getY()) - below);
            int toY = Math.min(level.getMaxY(), Math.max(anchor, center.getY()) + above);
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, fromY, z);
            for (int y = fromY; y <= toY; y++) {
                pos.setY(y);
                BlockState state = level.getBlockState(pos);
                // Air is skipped so no no-op changes are recorded.
                if (state.isAir() || !erases(state, mode)) continue;
                result.add(new BlockChange(pos.immutable(), replacement(level, pos, state)));
            }
        });
        return result;
    }

    private static boolean erases(BlockState state, int mode) {
        return switch (mode) {
            case PLANTS -> NaturalBlocks.isVegetation(state);
            case BUILDINGS -> !NaturalBlocks.isNatural(state);
            // EVERYTHING and any unknown mode erase whatever is neither ground nor liquid.
            default -> !NaturalBlocks.isGround(state) && !NaturalBlocks.isLiquid(state);
        };
    }

    /** Water plants, waterlogged blocks and blocks next to a water source turn into water; the rest into air. */
    private static BlockState replacement(ServerLevel level, BlockPos pos, BlockState state) {
        if (NaturalBlocks.isWaterPlant(state)
                || state.hasProperty(BlockStateProperties.WATERLOGGED) && state.getValue(BlockStateProperties.WATERLOGGED)) {
            return WATER;
        }
        // Below is not checked, so a water source under a block doesn't turn it into water.
        for (Direction direction : new Direction[]{Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST}) {
            BlockState neighbor = level.getBlockState(pos.relative(direction));
            // Only water sources count; flowing water and lava neighbors give air.
            if (NaturalBlocks.isLiquid(neighbor) && NaturalBlocks.isWater(neighbor) && neighbor.getFluidState().isSource()) {
                return WATER;
            }
        }
        return AIR;
    }
}
