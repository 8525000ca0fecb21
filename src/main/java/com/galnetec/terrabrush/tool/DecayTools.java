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
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Ruination as one pass with three toggleable parts: Weather ages block
 * states in place through the vanilla copper ladder and mossy/cracked
 * siblings; Crumble removes blocks that touch air; Overgrow dresses
 * surfaces with moss and vines.
 */
public final class DecayTools {
    /**
     * Bit flags combined with |. ALL is 7, all three parts on.
     */
    public static final int WEATHER = 1;
    public static final int CRUMBLE = 2;
    public static final int OVERGROW = 4;
    public static final int ALL = WEATHER | CRUMBLE | OVERGROW;

    // Block → its mossy/cracked sibling by name, cached per block:
    // neither variant exists for everything, and a miss must not re-hit
    // the registry every application.
    private static final Map<Block, Optional<Block>> MOSSY = new HashMap<>();
    /**
     * The shared static caches are plain HashMaps; concurrent apply calls would need outside
     * locking.
     */
    private static final Map<Block, Optional<Block>> CRACKED = new HashMap<>();

    private DecayTools() {
    }

    public static List<BlockChange> apply(ServerLevel level, BlockPos center, int radius, double strength,
        int parts, BrushStyle style, long seed, RandomSource rand) {
        List<BlockChange> out = new ArrayList<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // The +0.5 keeps the rim blocks at exactly radius inside the sphere.
        double r = radius + 0.5;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                for (int y = -radius; y <= radius; y++) {
                    if (x * x + y * y + z * z > r * r) {
                        continue;
                    }
                    cursor.set(center.getX() + x, center.getY() + y, center.getZ() + z);
                    // The 3D distance goes in as dx with dz 0, so the footprint is a sphere and
                    // each shape reduces to its profile along +u. Speckle still reads world x/z,
                    // so Noise holes run as vertical columns.
                    double weight = BrushFalloff.power(Math.sqrt(x * x + y * y + z * z), 0, radius, strength, style, cursor.getX(), cursor.getZ(), seed);
                    // The loaded check comes before any block read at this position.
                    if (weight <= 0 || !level.isLoaded(cursor) || level.isOutsideBuildHeight(cursor)) {
                        continue;
                    }
                    // The cursor is mutated on the next iteration, so decay gets a fixed copy.
                    decay(level, cursor.immutable(), weight, parts, rand, out);
                }
            }
        }
        return out;
    }

    private static void decay(ServerLevel level, BlockPos pos, double weight, int parts, RandomSource rand, List<BlockChange> out) {
        BlockState state = level.getBlockState(pos);
        // Air can only be overgrown; it never weathers or crumbles.
        if (state.isAir()) {
            if ((parts & OVERGROW) != 0) {
                overgrow(level, pos, weight, rand, out);
            }
            return;
        }
        // Only dry, built blocks decay: fluids, terrain and vegetation are
        // left alone.
        if (!state.getFluidState().isEmpty() || NaturalBlocks.isGround(state) || NaturalBlocks.isVegetation(state)) {
            return;
        }
        // Crumble: only a block touching air can fall.
        if ((parts & CRUMBLE) != 0 && exposed(level, pos) && rand.nextDouble() < weight * 0.15) {
            out.add(new BlockChange(pos, Blocks.AIR.defaultBlockState()));
            return;
        }
        // Full weight gives a 35% weather chance per application.
        if ((parts & WEATHER) != 0 && rand.nextDouble() < weight * 0.35) {
            BlockState aged = aged(state, rand);
            // aged is null when the block has no copper step and no mossy or cracked sibling.
            if (aged != null && aged != state) {
                out.add(new BlockChange(pos, aged));
            }
        }
    }

    /**
     * The aged state: copper ladders first, otherwise a coin flip between
     * the mossy and cracked sibling, or whichever exists. Properties carry
     * across so stairs, slabs and orientation survive.
     */
    private static BlockState aged(BlockState state, RandomSource rand) {
        Block block = state.getBlock();
        // Copper steps one stage at a time. A fully weathered block has no next stage and falls
        // through to the sibling lookup.
        Optional<Block> weathered = WeatheringCopper.getNext(block);
        if (weathered.isPresent()) {
            return weathered.get().withPropertiesOf(state);
        }
        // computeIfAbsent also stores empty results, so misses are cached too.
        Optional<Block> mossy = MOSSY.computeIfAbsent(block, b -> variant(b, "mossy_"));
        Optional<Block> cracked = CRACKED.computeIfAbsent(block, b -> variant(b, "cracked_"));
        Optional<Block> pick = mossy.isPresent() && cracked.isPresent()
            ? (rand.nextBoolean() ? mossy : cracked)
            : (mossy.isPresent() ? mossy : cracked);
        // withPropertiesOf copies only the properties both blocks share.
        return pick.map(b -> b.withPropertiesOf(state)).orElse(null);
    }

    /**
     * The sibling named by the prefix plus the block's registry path, or
     * empty. Blocks already mossy, cracked or chiseled have no further step.
     */
    private static Optional<Block> variant(Block block, String prefix) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        String path = id.getPath();
        if (path.startsWith("mossy_") || path.startsWith("cracked_") || path.startsWith("chiseled_")) {
            return Optional.empty();
        }
        // Siblings are looked up only in the block's own namespace.
        Identifier candidate = Identifier.fromNamespaceAndPath(id.getNamespace(), prefix + path);
        if (BuiltInRegistries.BLOCK.containsKey(candidate)) {
            return Optional.of(BuiltInRegistries.BLOCK.getValue(candidate));
        }
        return Optional.empty();
    }

    private static boolean exposed(ServerLevel level, BlockPos pos) {
        // All six faces count, so a block with air above or below is exposed.
        for (Direction dir : Direction.values()) {
            if (level.getBlockState(pos.relative(dir)).isAir()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moss on sturdy tops, vines growing down from acceptable side faces.
     */
    private static void overgrow(ServerLevel level, BlockPos pos, double weight, RandomSource rand, List<BlockChange> out) {
        // Full weight gives a 12% chance that this air cell is dressed at all.
        if (rand.nextDouble() >= weight * 0.12) {
            return;
        }
        BlockState below = level.getBlockState(pos.below());
        // Ground is excluded, so moss lands on built blocks and not on terrain.
        if (!below.isAir() && below.isFaceSturdy(level, pos.below(), Direction.UP) && !NaturalBlocks.isGround(below)) {
            // 40% of sturdy-topped cells get moss; the rest fall through and try vines.
            if (rand.nextDouble() < 0.4) {
                out.add(new BlockChange(pos, Blocks.MOSS_CARPET.defaultBlockState()));
                return;
            }
        }
        // Shuffled, so vines do not always favor the same face.
        for (Direction dir : Direction.Plane.HORIZONTAL.shuffledCopy(rand)) {
            if (VineBlock.isAcceptableNeighbour(level, pos.relative(dir), dir)) {
                // The vine's face property points at the supporting neighbor in dir.
                BlockState vine = Blocks.VINE.defaultBlockState().setValue(VineBlock.getPropertyForFace(dir), true);
                out.add(new BlockChange(pos, vine));
                // hang a short run below, replacing air only
                BlockPos hang = pos.below();
                // Zero to three more vine blocks below. The run stops at the first non-air cell or
                // missing support.
                int length = rand.nextInt(4);
                for (int i = 0; i < length && level.getBlockState(hang).isAir()
                    && VineBlock.isAcceptableNeighbour(level, hang.relative(dir), dir); i++, hang = hang.below()) {
                    out.add(new BlockChange(hang, vine));
                }
                return;
            }
        }
    }
}
