/*
 * Turns brush dabs into snow edits without touching the level: apply walks every column in the
 * square footprint, converts the falloff weight into a whole number of snow layers, and sends the
 * column to one of add, melt or freezeOrThaw by tool mode. Each of those reads only the column's
 * top and appends BlockChange entries to a shared list, with setSnowy keeping the ground's snowy
 * flag in step. Layer counts pass through layer, which clamps them to the valid range.
 */
package com.galnetec.terrabrush.tool;

import com.galnetec.terrabrush.edit.BlockChange;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Snow brush tools: add, melt, freeze, thaw. Each dab works on the top of each column only.
 */
public final class SnowTools {
    private SnowTools() {}

    /**
     * Values for toolMode; any value other than MELT, FREEZE or THAW falls to the default branch
     * and adds snow.
     */
    public static final int ADD = 0;
    public static final int MELT = 1;
    public static final int FREEZE = 2;
    public static final int THAW = 3;

    /** Snow layers in a full block. */
    private static final int MAX_LAYERS = 8;
    /** Layers added or removed per dab at full weight. */
    private static final double LAYERS_PER_DAB = 2.0;

    public static List<BlockChange> apply(ServerLevel level, BlockPos center, int radius,
            double strength, int toolMode, BrushStyle style, long seed, RandomSource random) {
        List<BlockChange> out = new ArrayList<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int x = center.getX() + dx;
                int z = center.getZ() + dz;
                double weight = BrushFalloff.power(dx, dz, radius, strength, style, x, z, seed);
                if (weight <= 0 || !level.isLoaded(pos.set(x, center.getY(), z))) {
                    continue;
                }
                // Rounds probabilistically so fractional weights average out over many dabs:
                // weight 0.7 gives want 1.4, so 1 layer with a 40% chance of 2.
                double want = weight * LAYERS_PER_DAB;
                int layers = (int) Math.floor(want)
                        + (random.nextDouble() < want - Math.floor(want) ? 1 : 0);
                if (layers <= 0) {
                    continue;
                }
                switch (toolMode) {
                    // Freeze and thaw ignore the layer count, but still run only when at least one
                    // layer was rolled.
                    case FREEZE, THAW -> freezeOrThaw(level, x, z, toolMode == FREEZE, out);
                    case MELT -> melt(level, x, z, layers, out);
                    default -> add(level, x, z, layers, out);
                }
            }
        }
        return out;
    }

    private static void add(ServerLevel level, int x, int z, int layers, List<BlockChange> out) {
        // Accumulation needs a free cell *above* the ground to grow into, unlike melting or
        // freezing which work on the surface block itself.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        BlockPos pos = new BlockPos(x, y, z);
        BlockState below = level.getBlockState(pos.below());
        int have = 0;
        // Existing snow sits just below the heightmap height, so pos moves down onto it and its
        // layers are added to.
        if (below.is(Blocks.SNOW)) {
            pos = pos.below();
            have = below.getValue(SnowLayerBlock.LAYERS);
        } else {
            BlockState here = level.getBlockState(pos);
            if (here.is(Blocks.SNOW)) {
                have = here.getValue(SnowLayerBlock.LAYERS);
            } else if (!here.isAir() && !TerrainColumns.isDecoration(here)
                    || !Blocks.SNOW.defaultBlockState().canSurvive(level, pos)) {
                return;
            }
        }
        // Bare ground under new snow is marked snowy.
        if (have == 0) {
            // Only on fresh snow; when snow already exists the ground below was marked earlier.
            setSnowy(level, pos.below(), true, out);
        }
        int total = have + layers;
        if (total < MAX_LAYERS) {
            out.add(new BlockChange(pos, layer(total)));
            return;
        }
        // A full column becomes a snow block; any remainder starts the next layer up.
        out.add(new BlockChange(pos, Blocks.SNOW_BLOCK.defaultBlockState()));
        // Overflow example: have 7 plus 2 layers gives total 9, so a snow block here and 1 layer
        // above, placed only if that cell is air and inside the build height.
        int rest = total - MAX_LAYERS;
        BlockPos above = pos.above();
        if (rest > 0 && !level.isOutsideBuildHeight(above) && level.getBlockState(above).isAir()) {
            out.add(new BlockChange(above, layer(rest)));
        }
    }

    private static void melt(ServerLevel level, int x, int z, int layers, List<BlockChange> out) {
        // WORLD_SURFACE minus one is the topmost non-air block in the column.
        int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
        BlockPos pos = new BlockPos(x, y, z);
        BlockState top = level.getBlockState(pos);
        if (top.is(Blocks.SNOW)) {
            int left = top.getValue(SnowLayerBlock.LAYERS) - layers;
            out.add(new BlockChange(pos, left > 0 ? layer(left) : Blocks.AIR.defaultBlockState()));
            // Once the snow is gone the ground underneath drops its snowy flag.
            if (left <= 0) {
                setSnowy(level, pos.below(), false, out);
            }
        } else if (top.is(Blocks.SNOW_BLOCK) || top.is(Blocks.POWDER_SNOW)) {
            // A full block melts as 8 layers, so 2 melted layers leave a 6-layer snow layer.
            out.add(new BlockChange(pos, layer(MAX_LAYERS - layers)));
        }
    }

    private static void setSnowy(ServerLevel level, BlockPos pos, boolean snowy, List<BlockChange> out) {
        BlockState state = level.getBlockState(pos);
        // Skipped when the block has no snowy property or already has the wanted value, so no
        // change is emitted for it.
        if (state.hasProperty(BlockStateProperties.SNOWY)
                && state.getValue(BlockStateProperties.SNOWY) != snowy) {
            out.add(new BlockChange(pos, state.setValue(BlockStateProperties.SNOWY, snowy)));
        }
    }

    private static void freezeOrThaw(ServerLevel level, int x, int z, boolean freeze,
                                     List<BlockChange> out) {
        int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
        BlockPos pos = new BlockPos(x, y, z);
        BlockState top = level.getBlockState(pos);
        if (freeze && top.is(Blocks.WATER) && top.getFluidState().isSource()) {
            out.add(new BlockChange(pos, Blocks.ICE.defaultBlockState()));
        } else if (!freeze && top.is(Blocks.ICE)) {
            // The default water state is a source block, so thawed ice becomes still water.
            out.add(new BlockChange(pos, Blocks.WATER.defaultBlockState()));
        }
    }

    private static BlockState layer(int count) {
        // Clamped to 1–8 because the layers property only accepts those values and setValue throws
        // outside them.
        return Blocks.SNOW.defaultBlockState().setValue(SnowLayerBlock.LAYERS, Math.max(1, Math.min(MAX_LAYERS, count)));
    }
}
