package com.galnetec.terrabrush.tool;

import com.galnetec.terrabrush.edit.BlockChange;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Column height operations shared by every terrain tool. */
public final class TerrainColumns {

    /** Sentinel returned by {@link #surface} for columns without terrain. */
    static final int NO_SURFACE = Integer.MIN_VALUE;

    /**
     * Logs and leaves are excluded, so tree trunks and canopies are never taken for the ground
     * surface or removed when lowering.
     */
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState WATER = Blocks.WATER.defaultBlockState();

    private TerrainColumns() {}

    /** Natural ground: solid, dry, not replaceable, and not leaves or logs. */
    static boolean isTerrain(BlockState state) {
        return !state.isAir() && state.getFluidState().isEmpty() && state.isSolid()
                && !state.canBeReplaced()
                && !state.is(BlockTags.LEAVES) && !state.is(BlockTags.LOGS);
    }

    /** Free space new ground can be placed into. */
    public static boolean isFree(BlockState state) {
        // Any block holding fluid counts as free, so raised ground can displace water and
        // waterlogged blocks.
        return state.isAir() || state.canBeReplaced() || !state.getFluidState().isEmpty();
    }

    /** A dry, replaceable block such as a plant that sits on top of the ground. */
    static boolean isDecoration(BlockState state) {
        return !state.isAir() && state.canBeReplaced() && state.getFluidState().isEmpty();
    }

    /**
     * Surface terrain block in a column. If {@code fromY} is inside terrain, climbs up to 64
     * blocks to its top; otherwise searches down to {@code toY}.
     */
    static int surface(ServerLevel level, int x, int z, int fromY, int toY) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, fromY, z);
        int maxY = level.getMaxY();
        int minY = Math.max(level.getMinY(), toY);

        int y = Math.min(fromY, maxY);
        // A start inside terrain is buried, so climb to the top of that mass instead of returning
        // the start itself.
        if (isTerrain(level.getBlockState(pos.setY(y)))) {
            // The climb stops after 64 blocks or at the world's maximum Y and returns the highest
            // terrain block reached.
            int limit = Math.min(maxY, y + 64);
            while (y < limit && isTerrain(level.getBlockState(pos.setY(y + 1)))) {
                y++;
            }
            return y;
        }
        // Searches down to the higher of toY and the world minimum, both inclusive; NO_SURFACE if
        // nothing in that range is terrain.
        while (y >= minY) {
            if (isTerrain(level.getBlockState(pos.setY(y)))) {
                return y;
            }
            y--;
        }
        return NO_SURFACE;
    }

    /**
     * Moves the column's surface from {@code height} to {@code newHeight}.
     *
     * <p>Raising fills the gap with the block below the surface and puts the old surface block
     * on top. Lowering replaces the removed terrain with water or air. Any decoration on top of
     * the old surface is carried along to the new one.
     */
    static void setHeight(ServerLevel level, int x, int z, int height, int newHeight,
            List<BlockChange> out) {
        // Clamping leaves two blocks above the new surface for decoration, but never turns a
        // raise into a lowering. A clamped value equal to height changes nothing.
        newHeight = Math.max(level.getMinY(), Math.min(Math.max(height, level.getMaxY() - 2), newHeight));
        if (newHeight == height) {
            return;
        }

        BlockState top = level.getBlockState(new BlockPos(x, height, z));
        BlockState below = level.getBlockState(new BlockPos(x, height - 1, z));
        // Use the block under the surface when it is terrain, e.g. dirt under grass, so only the
        // new top gets the surface block.
        BlockState fill = isTerrain(below) ? below : top;

        BlockState deco = level.getBlockState(new BlockPos(x, height + 1, z));
        BlockState decoUpper = level.getBlockState(new BlockPos(x, height + 2, z));
        boolean hasDeco = isDecoration(deco);
        // The same block one higher is taken as the upper half of a two-block decoration.
        boolean tallDeco = hasDeco && decoUpper.getBlock() == deco.getBlock();

        if (newHeight > height) {
            raise(level, x, z, height, newHeight, top, fill, out);
            if (hasDeco) {
                placeIfFree(level, x, newHeight + 1, z, deco, out);
                if (tallDeco) {
                    placeIfFree(level, x, newHeight + 2, z, decoUpper, out);
                }
            }
        } else {
            BlockState above = level.getBlockState(new BlockPos(x, height + 1, z));
            // Water above the old surface fills the lowered space with water instead of air.
            BlockState hole = above.getFluidState().is(FluidTags.WATER) ? WATER : AIR;
            lower(level, x, z, height, newHeight, top, hole, out);
            if (hasDeco) {
                // Lowering moves decoration without a free check. Old positions are listed first;
                // lowering by one puts decoUpper at height + 1, after that position's AIR entry.
                out.add(new BlockChange(new BlockPos(x, height + 1, z), AIR));
                if (tallDeco) {
                    out.add(new BlockChange(new BlockPos(x, height + 2, z), AIR));
                }
                out.add(new BlockChange(new BlockPos(x, newHeight + 1, z), deco));
                if (tallDeco) {
                    out.add(new BlockChange(new BlockPos(x, newHeight + 2, z), decoUpper));
                }
            }
        }
    }

    private static void raise(ServerLevel level, int x, int z, int height, int newHeight,
            BlockState top, BlockState fill, List<BlockChange> out) {
        // The old surface becomes fill because the surface block moves to the top. E.g. height 64
        // to 67: 64 to 66 get fill, 67 gets top.
        out.add(new BlockChange(new BlockPos(x, height, z), fill));
        for (int y = height + 1; y < newHeight; y++) {
            BlockPos pos = new BlockPos(x, y, z);
            // Occupied positions such as logs are kept, so a raised column can have gaps.
            if (isFree(level.getBlockState(pos))) {
                out.add(new BlockChange(pos, fill));
            }
        }
        BlockPos topPos = new BlockPos(x, newHeight, z);
        if (isFree(level.getBlockState(topPos))) {
            out.add(new BlockChange(topPos, top));
        }
    }

    private static void lower(ServerLevel level, int x, int z, int height, int newHeight,
            BlockState top, BlockState hole, List<BlockChange> out) {
        for (int y = height; y > newHeight; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            // Never remove non-terrain blocks such as logs or leaves.
            if (isTerrain(level.getBlockState(pos))) {
                out.add(new BlockChange(pos, hole));
            }
        }
        BlockPos newTop = new BlockPos(x, newHeight, z);
        // The old surface block goes onto the new top only if terrain remains there, e.g. grass
        // onto exposed dirt.
        if (isTerrain(level.getBlockState(newTop))) {
            out.add(new BlockChange(newTop, top));
        }
    }

    private static void placeIfFree(ServerLevel level, int x, int y, int z, BlockState state,
            List<BlockChange> out) {
        BlockPos pos = new BlockPos(x, y, z);
        if (isFree(level.getBlockState(pos))) {
            out.add(new BlockChange(pos, state));
        }
    }
}
