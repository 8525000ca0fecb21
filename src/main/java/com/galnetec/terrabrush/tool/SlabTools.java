package com.galnetec.terrabrush.tool;

import com.galnetec.terrabrush.edit.BlockChange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;

import org.jetbrains.annotations.Nullable;

/**
 * Slab brush: on a column whose surface is lower than a neighbouring column to the north, south,
 * east or west, place a bottom slab matching the surface block on top of it, so the ledge reads
 * as a step. Blocks without a slab of their own use a similar block's slab; snow surfaces get a
 * snow layer instead.
 *
 * <p>Cells that already hold a slab or stair are skipped rather than stacked.
 */
public final class SlabTools {
    private SlabTools() {}

    private static final int SEARCH = 6;

    private static final Direction[] SIDES = {
        Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST
    };

    /** Blocks with no slab of their own borrow the slab of a similar block. */
    private static final Map<Block, Block> SAME_AS = Map.ofEntries(
            Map.entry(Blocks.SAND, Blocks.SANDSTONE),
            Map.entry(Blocks.RED_SAND, Blocks.RED_SANDSTONE),
            Map.entry(Blocks.DEEPSLATE, Blocks.COBBLED_DEEPSLATE),
            Map.entry(Blocks.GRAVEL, Blocks.COBBLESTONE),
            Map.entry(Blocks.END_STONE, Blocks.END_STONE_BRICKS),
            Map.entry(Blocks.MUD, Blocks.MUD_BRICKS),
            Map.entry(Blocks.PACKED_MUD, Blocks.MUD_BRICKS),
            Map.entry(Blocks.NETHERRACK, Blocks.NETHER_BRICKS),
            Map.entry(Blocks.BASALT, Blocks.BLACKSTONE),
            Map.entry(Blocks.CALCITE, Blocks.POLISHED_DIORITE));

    /**
     * Holds misses as Optional.empty(), because computeIfAbsent stores nothing for a null result.
     * Without this, blocks that have no slab would be looked up in the registry on every dab.
     */
    private static final Map<Block, Optional<Block>> CACHE = new HashMap<>();

    public static List<BlockChange> apply(ServerLevel level, BlockPos center, int radius,
            double strength, BrushStyle style, long seed, RandomSource random) {
        List<BlockChange> out = new ArrayList<>();
        int baseY = center.getY();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int x = center.getX() + dx;
                int z = center.getZ() + dz;
                double keep = BrushFalloff.shape(dx, dz, radius, style, x, z, seed);
                // Strength is doubled and capped at 1, so any strength of 0.5 or more places with
                // probability equal to the falloff. At strength 0.25 with keep 0.8, the chance is
                // 0.4.
                if (keep <= 0 || random.nextDouble() > keep * Math.min(1.0, strength * 2.0)) {
                    continue;
                }
                if (!level.isLoaded(new BlockPos(x, baseY, z))) {
                    continue;
                }
                // The surface is searched from SEARCH blocks above to SEARCH blocks below the
                // brush's vertical reach. For baseY 64 and radius 4, that is y 74 down to y 54.
                int ground = TerrainColumns.surface(level, x, z, baseY + radius + SEARCH,
                        baseY - radius - SEARCH);
                // NO_SURFACE means no surface was found in the window, so the column is left alone.
                if (ground == TerrainColumns.NO_SURFACE) {
                    continue;
                }
                BlockPos stair = new BlockPos(x, ground + 1, z);
                BlockState at = level.getBlockState(stair);
                // The slab goes into the cell directly above the ground, so that cell must be free
                // and hold no fluid.
                if (!TerrainColumns.isFree(at) || !at.getFluidState().isEmpty()) {
                    continue;
                }
                if (at.getBlock() instanceof SlabBlock || at.getBlock() instanceof StairBlock) {
                    continue; // already a step — don't stack another
                }
                // Collect the sides whose surface lies higher than this column's.
                List<Direction> higher = new ArrayList<>();
                for (Direction side : SIDES) {
                    // Neighbours are searched within SEARCH blocks of this column's own ground,
                    // not around the brush centre.
                    int h = TerrainColumns.surface(level, x + side.getStepX(), z + side.getStepZ(),
                            ground + SEARCH, ground - SEARCH);
                    // A neighbour with no surface in its window, or one at equal height, does not
                    // count as a ledge.
                    if (h != TerrainColumns.NO_SURFACE && h > ground) {
                        higher.add(side);
                    }
                }
                if (higher.isEmpty()) {
                    continue;
                }
                BlockState surf = level.getBlockState(stair.below());
                BlockState half = half(surf, higher);
                // A null result means no slab exists for the surface block or its substitute, so
                // nothing is placed.
                if (half != null) {
                    out.add(new BlockChange(stair, half));
                }
            }
        }
        return out;
    }

    @Nullable
    private static BlockState half(BlockState surf, List<Direction> higher) {
        // Snow blocks, snow layers and powder snow get a half-height snow layer instead of a slab.
        if (surf.is(Blocks.SNOW_BLOCK) || surf.getBlock() instanceof SnowLayerBlock
                || surf.is(Blocks.POWDER_SNOW)) {
            // Four of the eight layers is half a block, the same height as a bottom slab.
            return Blocks.SNOW.defaultBlockState().setValue(SnowLayerBlock.LAYERS, 4);
        }
        Block slab = slab(surf.getBlock());
        if (slab == null) {
            return null;
        }
        return slab.defaultBlockState()
                .trySetValue(SlabBlock.TYPE, SlabType.BOTTOM);
    }

    @Nullable
    private static Block slab(Block block) {
        return CACHE.computeIfAbsent(block, b -> {
            // The substitution happens before the lookup and the cache is keyed by the surface
            // block. For example, SAND resolves to the sandstone slab.
            Block source = SAME_AS.getOrDefault(b, b);
            return Optional.ofNullable(find(BuiltInRegistries.BLOCK.getKey(source), "_slab",
                    SlabBlock.class));
        }).orElse(null);
    }

    /** Looks up a block of the given kind named {@code id} plus {@code suffix}, also trying the
     *  name without a trailing {@code s}, {@code _planks} or {@code _block}. */
    @Nullable
    private static Block find(Identifier id, String suffix, Class<?> kind) {
        String path = id.getPath();
        List<String> names = new ArrayList<>();
        names.add(path + suffix);
        // Candidates are the exact name, then the name trimmed. For example, "mud_bricks" yields
        // "mud_bricks_slab" and then "mud_brick_slab", and "oak_planks" also yields "oak_slab".
        if (path.endsWith("s")) {
            names.add(path.substring(0, path.length() - 1) + suffix);
        }
        for (String end : new String[] {"_planks", "_block"}) {
            if (path.endsWith(end)) {
                names.add(path.substring(0, path.length() - end.length()) + suffix);
            }
        }
        // The first candidate that exists in the same namespace and is of the requested kind wins,
        // so the order of names matters.
        for (String name : names) {
            Optional<Block> block = BuiltInRegistries.BLOCK.getOptional(
                    Identifier.fromNamespaceAndPath(id.getNamespace(), name));
            if (block.isPresent() && kind.isInstance(block.get())) {
                return block.get();
            }
        }
        return null;
    }
}
