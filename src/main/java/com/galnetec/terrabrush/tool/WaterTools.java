package com.galnetec.terrabrush.tool;

import com.galnetec.terrabrush.edit.BlockChange;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * Water and lava placement for the hydraulics tool: adding source blocks, flood-filling up to a
 * picked height, draining and waterlogging.
 */
public final class WaterTools {

    private WaterTools() {}

    // mode index: 0 add source on the surface, 1 fill from the picked height, 2 drain, 3 waterlog
    public static final int ADD = 0;
    public static final int FILL = 1;
    public static final int DRAIN = 2;
    public static final int WATERLOG = 3;

    public static final int FLUID_WATER = 0;
    public static final int FLUID_LAVA = 1;

    // upper limit on the number of blocks one flood-fill may change
    private static final int MAX_FILL = 250_000;
    // vertical distance past the brush radius searched for the surface
    private static final int SEARCH_MARGIN = 16;

    /**
     * Low four bits hold the mode and the next four hold the fluid. For example, pack(DRAIN,
     * FLUID_LAVA) is 2 | (1 << 4) = 18, so mode(18) is 2 and fluid(18) is 1.
     */
    public static int mode(int toolMode) {
        return toolMode & 0xF;
    }

    public static int fluid(int toolMode) {
        return (toolMode >> 4) & 0xF;
    }

    /**
     * Each part is masked to 0..15, so larger values wrap instead of spilling into the other
     * field.
     */
    public static int pack(int mode, int fluid) {
        return (mode & 0xF) | ((fluid & 0xF) << 4);
    }

    /**
     * Compute one hydraulics stamp as block changes. {@code targetY} is the height picked by
     * middle-click ({@link BrushRequest#NO_TARGET} when unset), used by {@link #FILL}.
     */
    public static List<BlockChange> apply(ServerLevel level, BlockPos center, int radius, double strength,
            int toolMode, int targetY, BrushStyle style, long seed, RandomSource random,
            Consumer<Component> feedback) {
        // Any fluid value other than FLUID_LAVA means water.
        boolean lava = fluid(toolMode) == FLUID_LAVA;
        // Unknown mode values fall through to add.
        return switch (mode(toolMode)) {
            case FILL -> fill(level, center, radius, targetY, lava, feedback);
            case DRAIN -> drain(level, center, radius, strength, lava ? Fluids.LAVA : Fluids.WATER, style, seed, random);
            case WATERLOG -> waterlog(level, center, radius, strength, style, seed, random);
            default -> add(level, center, radius, strength, lava, style, seed, random);
        };
    }

    /** Flag every water-loggable block in the column range as waterlogged (flag only — never water). */
    private static List<BlockChange> waterlog(ServerLevel level, BlockPos center, int radius, double strength,
            BrushStyle style, long seed, RandomSource random) {
        List<BlockChange> out = new ArrayList<>();
        int minY = Math.max(level.getMinY(), center.getY() - radius);
        int maxY = Math.min(level.getMaxY() - 1, center.getY() + radius);
        // This only collects changes; nothing is written to the level here.
        forColumns(center, radius, strength, style, seed, random, (x, z) -> {
            BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, minY, z);
            for (int y = minY; y <= maxY; y++) {
                p.setY(y);
                BlockState state = level.getBlockState(p);
                if (state.hasProperty(BlockStateProperties.WATERLOGGED) && !state.getValue(BlockStateProperties.WATERLOGGED)) {
                    out.add(new BlockChange(p.immutable(), state.setValue(BlockStateProperties.WATERLOGGED, true)));
                }
            }
        });
        return out;
    }

    private static BlockState source(boolean lava) {
        return (lava ? Blocks.LAVA : Blocks.WATER).defaultBlockState();
    }

    /** Place one source block just above the surface in each column where the brush reaches the ground. */
    private static List<BlockChange> add(ServerLevel level, BlockPos center, int radius, double strength,
            boolean lava, BrushStyle style, long seed, RandomSource random) {
        List<BlockChange> out = new ArrayList<>();
        BlockState fluid = source(lava);
        forColumns(center, radius, strength, style, seed, random, (x, z) -> {
            int surface = surface(level, x, z, center, radius);
            if (surface == TerrainColumns.NO_SURFACE) {
                return;
            }
            BlockPos pos = new BlockPos(x, surface + 1, z);
            BlockState state = level.getBlockState(pos);
            // only into free space that holds no fluid yet
            if (TerrainColumns.isFree(state) && state.getFluidState().isEmpty()) {
                out.add(new BlockChange(pos, fluid));
            }
        });
        return out;
    }

    /** Flood-fill source blocks from the cursor up to the picked height, within the brush radius. */
    private static List<BlockChange> fill(ServerLevel level, BlockPos center, int radius, int targetY,
            boolean lava, Consumer<Component> feedback) {
        if (targetY == BrushRequest.NO_TARGET) {
            feedback.accept(Component.translatableWithFallback("terrabrush.water.need_height",
                    "Middle-click the height to fill up to first"));
            return List.of();
        }
        // Filling starts one block above the cursor block, so the start can already be above the
        // picked height.
        BlockPos start = center.above();
        if (start.getY() > targetY) {
            feedback.accept(Component.translatableWithFallback("terrabrush.water.above_height",
                    "The cursor is above the picked height; pick a higher one or aim lower"));
            return List.of();
        }
        BlockState fluid = source(lava);
        // The extra half block rounds the circle's edge. For radius 3 the limit is 12.25, so
        // offset (3,1) at 10 is inside and (3,2) at 13 is outside.
        double radiusSq = (radius + 0.5) * (radius + 0.5);
        // Positions are marked when queued, not when polled, so each one enters the queue at most
        // once.
        Set<Long> seen = new HashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        List<BlockChange> out = new ArrayList<>();
        queue.add(start);
        seen.add(start.asLong());
        // At most one change is added per step, so the result never exceeds MAX_FILL.
        while (!queue.isEmpty() && out.size() < MAX_FILL) {
            BlockPos pos = queue.poll();
            BlockState state = level.getBlockState(pos);
            // A block that can't be filled stops the spread, and its neighbours are not queued
            // from it.
            if (!fillable(state, lava)) {
                continue;
            }
            // blocks that already are the source block need no change
            if (!state.equals(fluid)) {
                out.add(new BlockChange(pos, fluid));
            }
            for (Direction dir : Direction.values()) {
                BlockPos next = pos.relative(dir);
                // The spread stays at or below the picked height and above the world bottom. The
                // isLoaded check means no position in an unloaded chunk is read.
                if (next.getY() <= targetY && next.getY() >= level.getMinY() && level.isLoaded(next)) {
                    double dx = next.getX() - center.getX();
                    double dz = next.getZ() - center.getZ();
                    // Only horizontal distance counts, so the fill is a cylinder. The radius test
                    // runs first, so out-of-range positions are never added to seen.
                    if (dx * dx + dz * dz <= radiusSq && seen.add(next.asLong())) {
                        queue.add(next);
                    }
                }
            }
        }
        if (out.size() >= MAX_FILL) {
            feedback.accept(Component.translatableWithFallback("terrabrush.water.too_big",
                    "Fill stopped at %s blocks; the area is very large", MAX_FILL));
        }
        return out;
    }

    /** The flood-fill crosses liquid of the fluid it's filling, or free space. */
    private static boolean fillable(BlockState state, boolean lava) {
        // A block holding fluid is crossed only if it is the same fluid and NaturalBlocks.isLiquid
        // accepts it.
        if (!state.getFluidState().isEmpty()) {
            return state.getFluidState().is(lava ? FluidTags.LAVA : FluidTags.WATER)
                    && NaturalBlocks.isLiquid(state);
        }
        return TerrainColumns.isFree(state);
    }

    /**
     * Remove the given fluid in the brushed columns: liquid blocks (and, for water, water plants)
     * become air, other waterlogged blocks lose their water.
     */
    static List<BlockChange> drain(ServerLevel level, BlockPos center, int radius, double strength,
            Fluid fluid, BrushStyle style, long seed, RandomSource random) {
        List<BlockChange> out = new ArrayList<>();
        // Any fluid other than Fluids.WATER is drained as lava.
        boolean water = fluid == Fluids.WATER;
        // The vertical range reaches 8 blocks past the radius.
        int minY = Math.max(level.getMinY(), center.getY() - radius - 8);
        int maxY = Math.min(level.getMaxY(), center.getY() + radius + 8);
        BlockState air = Blocks.AIR.defaultBlockState();
        forColumns(center, radius, strength, style, seed, random, (x, z) -> {
            BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, minY, z);
            for (int y = minY; y <= maxY; y++) {
                p.setY(y);
                BlockState state = level.getBlockState(p);
                if (state.getFluidState().isEmpty()) {
                    continue;
                }
                // Other fluids in the column are left untouched.
                boolean plain = state.getFluidState().is(water ? FluidTags.WATER : FluidTags.LAVA);
                if (!plain) {
                    continue;
                }
                // && binds tighter than ||, so water plants are removed only when draining water.
                if (NaturalBlocks.isLiquid(state)
                        // water plants are removed along with the water
                        || water && NaturalBlocks.isWaterPlant(state)) {
                    out.add(new BlockChange(p.immutable(), air));
                } else if (water && state.hasProperty(BlockStateProperties.WATERLOGGED)) {
                    out.add(new BlockChange(p.immutable(),
                            state.setValue(BlockStateProperties.WATERLOGGED, false)));
                }
            }
        });
        return out;
    }

    @FunctionalInterface
    interface ColumnAction {
        void apply(int x, int z);
    }

    /** Visit each column the brush reaches, with the falloff power as the chance to act on it. */
    static void forColumns(BlockPos center, int radius, double strength, BrushStyle style, long seed,
            RandomSource random, ColumnAction action) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                double t = BrushFalloff.power(dx, dz, radius, strength, style,
                        center.getX() + dx, center.getZ() + dz, seed);
                // A power of 1 or more acts without drawing a random number, and 0 or less never
                // acts. For example, a power of 0.25 acts on about one column in four.
                if (t > 0 && (t >= 1 || random.nextDouble() < t)) {
                    action.apply(center.getX() + dx, center.getZ() + dz);
                }
            }
        }
    }

    /**
     * Surface height of a column, searched from {@link #SEARCH_MARGIN} blocks above the brush down
     * to {@link #SEARCH_MARGIN} blocks below it. {@link TerrainColumns#NO_SURFACE} when unloaded.
     */
    static int surface(ServerLevel level, int x, int z, BlockPos center, int radius) {
        // Loading is checked once per column, at the brush's height.
        if (!level.isLoaded(new BlockPos(x, center.getY(), z))) {
            return TerrainColumns.NO_SURFACE;
        }
        // The surface search runs from the top bound down. For center Y 64 and radius 5, that is
        // 85 down to 43.
        return TerrainColumns.surface(level, x, z,
                center.getY() + radius + SEARCH_MARGIN,
                center.getY() - radius - SEARCH_MARGIN);
    }
}
