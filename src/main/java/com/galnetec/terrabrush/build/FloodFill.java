package com.galnetec.terrabrush.build;

import com.galnetec.terrabrush.edit.BlockChange;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Flood fill for the paint bucket: the open region around a block, filled
 * with a given state.
 *
 * <p>A block is open when it's air, a replaceable block without fluid, or —
 * unless {@code water} is set — a replaceable fluid block. Spread goes to the
 * horizontal neighbours and down, never up and never above the start's height,
 * and the fill is capped so it gives up instead of filling half a world.
 */
public final class FloodFill {
    private FloodFill() {
    }

    /**
     * Changes filling the open region around {@code start} with {@code with} —
     * an empty result when the start itself isn't open, and null when the
     * region grows past {@code limit} blocks or reaches an unloaded chunk.
     */
    @Nullable
    public static List<BlockChange> fill(ServerLevel level, BlockPos start, BlockState with,
            boolean water, int limit) {
        if (!open(level, start, water)) {
            return List.of();
        }
        int topY = start.getY();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        // Positions are marked seen when queued, not when polled, so none is queued twice.
        seen.add(start);
        queue.add(start);
        List<BlockChange> out = new ArrayList<>();
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            out.add(new BlockChange(pos, with));
            // Checked after adding, so exactly limit blocks can be filled; block limit + 1 gives
            // null.
            if (out.size() > limit) {
                return null;
            }
            for (Direction side : SPREAD) {
                BlockPos next = pos.relative(side);
                // Never above the start, never outside the world.
                if (next.getY() <= topY && !level.isOutsideBuildHeight(next) && level.isLoaded(next)) {
                    // seen.add runs first so closed neighbours are also tested only once.
                    if (seen.add(next) && open(level, next, water)) {
                        queue.add(next);
                    }
                } else if (!level.isOutsideBuildHeight(next) && !level.isLoaded(next)) {
                    // Unloaded ground: give up rather than silently stopping at a border.
                    return null;
                }
            }
        }
        return out;
    }

    /**
     * A block the fill walks through and paints over: air, replaceable blocks
     * without fluid, and — unless {@code water} — replaceable fluid blocks.
     */
    private static boolean open(ServerLevel level, BlockPos pos, boolean water) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return true;
        }
        if (state.canBeReplaced() && state.getFluidState().isEmpty()) {
            return true; // grass, flowers, snow layers — painted over
        }
        // Fluids only pass when water is off, and only if replaceable.
        return !water && !state.getFluidState().isEmpty() && state.canBeReplaced();
    }

    // Never UP, so the fill can't climb out of an enclosure; downward spread
    // fills pits and tanks from the rim.
    private static final Direction[] SPREAD = {
            Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST, Direction.DOWN};
}
