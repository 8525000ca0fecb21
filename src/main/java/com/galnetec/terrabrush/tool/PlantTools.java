package com.galnetec.terrabrush.tool;

import com.galnetec.terrabrush.edit.BlockChange;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.FarmlandBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

/**
 * Trees (grown procedurally from a species preset, or from modded saplings) and
 * ground-plant scatter (flowers, grass, crops).
 * Pure on the server: every function returns block changes that the caller queues.
 */
public final class PlantTools {
    /** Extra distance a column is searched up or down for ground beyond the brush radius. */
    private static final int SEARCH_MARGIN = 16;
    /** A tree only plants on ground this level with its neighbours. */
    private static final int MAX_SLOPE = 2;

    private PlantTools() {
    }

    /**
     * Why a tree didn't take — counted across the pass, so when a click places nothing the
     * player is told the most common reason.
     */
    private enum Reject {
        NO_GROUND("no_ground", "No tree: couldn't find the ground there"),
        NOT_SOIL("not_soil", "No tree: trees only grow on grass, dirt, podzol, mycelium, moss or mud"),
        BLOCKED("blocked", "No tree: something is in the way just above the ground"),
        TOO_STEEP("too_steep", "No tree: the ground is too steep there"),
        TOO_CLOSE("too_close", "No tree: too close to another tree (lower Spacing to allow closer trees)"),
        NO_GROWTH("no_growth", "No tree: the sapling wouldn't grow there (not enough room, or it needs other ground)");

        final String key;
        final String fallback;

        Reject(String key, String fallback) {
            this.key = key;
            this.fallback = fallback;
        }

        Component message() {
            return Component.translatableWithFallback("terrabrush.trees." + key, fallback);
        }
    }

    /**
     * Grows trees across the brush disc. Each accepted spot either grows a procedural tree
     * of a randomly picked species (height between the preset's min/max, capped at the
     * given maximum) or plants a randomly picked modded sapling that is grown with the
     * others of the pass. Spacing keeps trunks apart; density decides how much of the disc fills.
     */
    public static List<BlockChange> trees(ServerLevel level, BlockPos center, int radius, PlantSettings settings, int maxTreeHeight, BrushStyle style, long seed, RandomSource random, Consumer<Component> feedback) {
        // Only modded trees that still have a sapling block take part.
        List<Block> modded = settings.modTrees().stream().filter(ModTrees::isSapling).toList();
        // Species come first in the pick range and modded saplings after them, so an empty
        // selection of both leaves nothing to choose from.
        int total = settings.species().size() + modded.size();
        if (total == 0) {
            return List.of();
        }
        // Procedural trees are at least three blocks tall unless the tool's own cap is lower.
        int minTree = Mth.clamp(settings.minHeight(), 3, maxTreeHeight);
        // The max is raised to the min if set below it, so the random height range further down is
        // never negative.
        int maxTree = Mth.clamp(settings.maxHeight(), minTree, maxTreeHeight);
        int spacing = Mth.clamp(settings.spacing(), 1, 32);
        double density = Mth.clamp(settings.density(), 0.0D, 1.0D);
        // Candidate spots, sampled by the style's shape so a brush stroke reads as itself.
        List<int[]> spots = new ArrayList<>();
        if (radius <= 2) {
            spots.add(new int[]{center.getX(), center.getZ()});
        } else {
            double discArea = Math.PI * radius * radius;
            // Expected tree count is the disc area over one spacing square, scaled by density. For
            // example, radius 10, spacing 5 and density 0.5 give 314.16 / 25 * 0.5 = 6.28, so 6
            // trees. At least one is always wanted.
            int wanted = Math.max(1, (int) Math.round(discArea / (spacing * spacing) * density));
            // Collects up to twice the wanted count so rejected spots have spares, but gives up
            // after six tries per wanted tree so sparse shapes can't loop long.
            for (int attempt = 0; attempt < wanted * 6 && spots.size() < wanted * 2; attempt++) {
                int dx = random.nextInt(radius * 2 + 1) - radius;
                int dz = random.nextInt(radius * 2 + 1) - radius;
                double shape = BrushFalloff.shape(dx, dz, radius, style, center.getX() + dx, center.getZ() + dz, seed);
                // The shape value doubles as an acceptance chance, so spots thin out toward a soft
                // edge.
                if (shape > 0.0D && random.nextDouble() < shape) {
                    spots.add(new int[]{center.getX() + dx, center.getZ() + dz});
                }
            }
        }
        // Every modded sapling of the pass is collected and grown together below.
        Map<BlockPos, BlockState> tree = new LinkedHashMap<>();
        List<ModTrees.Planting> saplings = new ArrayList<>();
        List<BlockPos> planted = new ArrayList<>();
        Map<Reject, Integer> rejections = new EnumMap<>(Reject.class);
        // A small brush plants a single tree; larger ones plant at most half the candidates.
        int maxTrees = radius <= 2 ? 1 : Math.max(1, spots.size() / 2);
        for (int[] spot : spots) {
            if (planted.size() >= maxTrees) {
                break;
            }
            int pick = random.nextInt(total);
            // A null sapling means a procedural species at index pick. Otherwise the index is
            // shifted past the species.
            Block sapling = pick < settings.species().size() ? null : modded.get(pick - settings.species().size());
            BlockPos base = treeSpot(level, spot[0], spot[1], center.getY(), radius, spacing, planted, rejections, sapling);
            if (base == null) {
                continue;
            }
            if (sapling == null) {
                TreeSpecies species = settings.species().get(pick);
                // Uniform in minTree..maxTree inclusive.
                int height = minTree + random.nextInt(maxTree - minTree + 1);
                TreeGenerator.grow(base, species, height, settings.trunkWidth(), settings.flare(), random, tree);
            } else {
                saplings.add(new ModTrees.Planting(base, sapling));
            }
            // Sapling bases are recorded too, so spacing and the tree cap count modded trees as
            // well as drawn ones.
            planted.add(base);
        }
        List<BlockChange> modTrees = ModTrees.grow(level, saplings, random);
        // Saplings that all failed to grow would otherwise leave planted non-empty and return
        // nothing with no message. This only applies when no procedural tree was drawn either.
        if (!saplings.isEmpty() && modTrees.isEmpty() && tree.isEmpty()) {
            // Nothing grew at all: treat the pass as empty and report why.
            planted.clear();
            rejections.merge(Reject.NO_GROWTH, 1, Integer::sum);
        }
        if (planted.isEmpty()) {
            // The status bar says why, by its most common cause.
            rejections.entrySet().stream().max(Map.Entry.comparingByValue())
                .ifPresent(most -> feedback.accept(most.getKey().message()));
            return List.of();
        }
        // Ferns, grass and bushes settle around the trunks, skipping spots the trees take.
        List<BlockChange> undergrowth = new ArrayList<>();
        if (settings.undergrowth()) {
            // Undergrowth has to respect the mod's trees as well as the drawn ones, so
            // the union is built only when a mod actually grew something this pass.
            Map<BlockPos, BlockState> occupied = tree;
            if (!modTrees.isEmpty()) {
                occupied = new HashMap<>(tree);
                for (BlockChange change : modTrees) {
                    occupied.put(change.pos(), change.state());
                }
            }
            for (BlockPos base : planted) {
                undergrowth(level, base, occupied, random, undergrowth);
            }
        }
        // Drawn blocks only go where the world is free or holds leaves; logs may also
        // replace soil.
        List<BlockChange> out = new ArrayList<>(tree.size());
        for (Map.Entry<BlockPos, BlockState> entry : tree.entrySet()) {
            BlockState existing = level.getBlockState(entry.getKey());
            boolean isWood = entry.getValue().is(BlockTags.LOGS);
            // Keeps a drawn block only if its spot is free or leaves, or if it is a log landing on
            // soil, so trunks can sink into the ground without cutting through stone or builds.
            if (!TerrainColumns.isFree(existing) && !existing.is(BlockTags.LEAVES)
                && (!isWood || !isSoil(existing))) {
                continue;
            }
            out.add(new BlockChange(entry.getKey(), entry.getValue()));
        }
        // Drawn tree first, then the mod's trees, then undergrowth. On a shared position the later
        // change is queued after the earlier one.
        out.addAll(modTrees);
        out.addAll(undergrowth);
        return out;
    }

    /** What grows around a trunk — weighted for ferns, grass and leaf litter. */
    private static final Block[] UNDERGROWTH = {
        Blocks.FERN, Blocks.FERN,
        Blocks.SHORT_GRASS, Blocks.SHORT_GRASS,
        Blocks.BUSH,
        Blocks.LEAF_LITTER, Blocks.LEAF_LITTER,
        Blocks.LARGE_FERN,
        Blocks.SWEET_BERRY_BUSH
    };

    /**
     * Scatters undergrowth around a trunk at random angles and distances, each plant
     * landing on the ground found near the trunk's height.
     */
    private static void undergrowth(ServerLevel level, BlockPos base, Map<BlockPos, BlockState> tree, RandomSource random, List<BlockChange> out) {
        // Between 6 and 13 spokes, each reaching 1.5 to 6.5 blocks from the trunk.
        int spokes = 6 + random.nextInt(8);
        for (int i = 0; i < spokes; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            double reach = 1.5D + random.nextDouble() * 5.0D;
            int x = base.getX() + (int) Math.round(Math.cos(angle) * reach);
            int z = base.getZ() + (int) Math.round(Math.sin(angle) * reach);
            // With the margin added in surface, this searches 24 blocks above and below the trunk
            // base.
            int ground = surface(level, x, z, base.getY(), 8);
            if (ground == TerrainColumns.NO_SURFACE) {
                continue;
            }
            BlockPos pos = new BlockPos(x, ground + 1, z);
            // Skips the block and the one above it, so neither a plant nor the top half of a tall
            // one lands inside the tree.
            if (!tree.containsKey(pos) && !tree.containsKey(pos.above())) {
                placePlant(level, pos, UNDERGROWTH[random.nextInt(UNDERGROWTH.length)], 0.5F, out);
            }
        }
    }

    /**
     * Where a tree may take root: loaded ground near the click, with free space above,
     * level with its neighbours and set off from every tree already planted this pass or
     * standing nearby. Returns the base block, or null after counting the reason in
     * {@code rejections}. Procedural trees need overworld soil; a modded sapling only
     * needs to be able to survive on the spot.
     */
    private static BlockPos treeSpot(ServerLevel level, int x, int z, int clickY, int radius, int spacing, List<BlockPos> planted, Map<Reject, Integer> rejections, @Nullable Block sapling) {
        // Checks run cheapest first, and only the first failing check is counted for a spot.
        BlockPos column = new BlockPos(x, clickY, z);
        if (!level.isLoaded(column)) {
            return reject(rejections, Reject.NO_GROUND);
        }
        int ground = surface(level, x, z, clickY, radius);
        if (ground == TerrainColumns.NO_SURFACE) {
            return reject(rejections, Reject.NO_GROUND);
        }
        BlockPos groundPos = new BlockPos(x, ground, z);
        // Procedural trees need overworld soil. Modded saplings are checked with their own
        // survival rule after the space check.
        if (sapling == null && !level.getBlockState(groundPos).is(BlockTags.SUBSTRATE_OVERWORLD)) {
            return reject(rejections, Reject.NOT_SOIL);
        }
        BlockPos base = groundPos.above();
        if (!TerrainColumns.isFree(level.getBlockState(base))) {
            return reject(rejections, Reject.BLOCKED);
        }
        if (sapling != null && !sapling.defaultBlockState().canSurvive(level, base)) {
            // The modded sapling can't stand on this ground.
            return reject(rejections, Reject.NOT_SOIL);
        }
        for (int[] corner : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            int neighbour = surface(level, x + corner[0], z + corner[1], clickY, radius);
            // A neighbour column with no ground found does not count as steep.
            if (neighbour != TerrainColumns.NO_SURFACE && Math.abs(neighbour - ground) > MAX_SLOPE) {
                return reject(rejections, Reject.TOO_STEEP);
            }
        }
        for (BlockPos other : planted) {
            double dx = other.getX() - x;
            double dz = other.getZ() - z;
            // Trunk spacing is Euclidean and strict, so a tree exactly spacing blocks away is
            // allowed.
            if (dx * dx + dz * dz < spacing * spacing) {
                return reject(rejections, Reject.TOO_CLOSE);
            }
        }
        // Trees already standing count too: scan a square around the spot, up to six
        // blocks out, for logs just above the ground.
        int grove = Math.min(spacing - 1, 6);
        BlockPos.MutableBlockPos scan = new BlockPos.MutableBlockPos();
        for (int dx = -grove; dx <= grove; dx++) {
            for (int dz = -grove; dz <= grove; dz++) {
                for (int dy = 1; dy <= 4; dy++) {
                    if (level.getBlockState(scan.set(x + dx, ground + dy, z + dz)).is(BlockTags.LOGS)) {
                        return reject(rejections, Reject.TOO_CLOSE);
                    }
                }
            }
        }
        return base;
    }

    /** Ground a log may replace: overworld soil, sand, gravel or clay. */
    private static boolean isSoil(BlockState state) {
        return state.is(BlockTags.SUBSTRATE_OVERWORLD) || state.is(BlockTags.SAND) || state.is(Blocks.GRAVEL) || state.is(Blocks.CLAY);
    }

    /** Counts the reason, returns no base — the call sites stay one line each. */
    private static BlockPos reject(Map<Reject, Integer> rejections, Reject reason) {
        rejections.merge(reason, 1, Integer::sum);
        return null;
    }

    /**
     * Scatters the selected plant kinds over the brush disc: each spot tries to land on
     * the ground under it and silently skips where the plant can't survive (wrong block
     * under, occupied space, a tall plant without room above). Density controls
     * how fast the disc fills.
     */
    public static List<BlockChange> plants(ServerLevel level, BlockPos center, int radius, double strength, PlantSettings settings, BrushStyle style, long seed, RandomSource random) {
        List<Block> kinds = settings.plants();
        if (kinds.isEmpty()) {
            return List.of();
        }
        double density = Mth.clamp(settings.density(), 0.0D, 1.0D);
        List<BlockChange> out = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                double shape = BrushFalloff.shape(dx, dz, radius, style, center.getX() + dx, center.getZ() + dz, seed);
                // Each column is taken with chance density times shape, so density 1 on a
                // hard-edged disc fills every column.
                if (shape <= 0.0D || random.nextDouble() >= density * shape) {
                    continue;
                }
                int x = center.getX() + dx;
                int z = center.getZ() + dz;
                if (!level.isLoaded(new BlockPos(x, center.getY(), z))) {
                    continue;
                }
                int ground = surface(level, x, z, center.getY(), radius);
                if (ground == TerrainColumns.NO_SURFACE) {
                    continue;
                }
                Block kind = kinds.get(random.nextInt(kinds.size()));
                // Plants stand on the block above the ground found.
                placePlant(level, new BlockPos(x, ground + 1, z), kind, settings.growth(), out);
            }
        }
        return out;
    }

    /**
     * Places one plant at {@code pos} if it is air, writing the block change (plus
     * a matching top half for two-block plants). Crops also till the dirt beneath into
     * wet farmland, so painting a field needs nothing prepared by hand.
     */
    private static void placePlant(ServerLevel level, BlockPos pos, Block kind, float growth, List<BlockChange> out) {
        if (!level.getBlockState(pos).isAir()) {
            return;
        }
        BlockState state = grown(kind.defaultBlockState(), growth);
        // Crops skip the survival check because the block under them is replaced with farmland in
        // the same batch.
        if (kind instanceof CropBlock) {
            BlockPos soilPos = pos.below();
            BlockState soil = level.getBlockState(soilPos);
            // Crops only go on dirt, grass or farmland, which becomes fully moist farmland.
            if (soil.is(BlockTags.DIRT) || soil.is(BlockTags.GRASS_BLOCKS) || soil.is(Blocks.FARMLAND)) {
                // The soil change is queued before the crop, so the farmland is written first.
                out.add(new BlockChange(soilPos, Blocks.FARMLAND.defaultBlockState().setValue(FarmlandBlock.MOISTURE, 7)));
                out.add(new BlockChange(pos, state));
            }
            return;
        }
        if (state.hasProperty(DoublePlantBlock.HALF)) {
            BlockPos upper = pos.above();
            // Both halves need air. If the upper half is blocked, nothing is placed at all.
            if (!level.getBlockState(upper).isAir()) {
                return;
            }
            BlockState lower = state.setValue(DoublePlantBlock.HALF, DoubleBlockHalf.LOWER);
            if (!lower.canSurvive(level, pos)) {
                return;
            }
            out.add(new BlockChange(pos, lower));
            out.add(new BlockChange(upper, state.setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER)));
            return;
        }
        if (state.canSurvive(level, pos)) {
            out.add(new BlockChange(pos, state));
        }
    }

    /** Scales a plant block's {@code age} property toward its mature end by the growth setting. */
    private static BlockState grown(BlockState state, float growth) {
        for (Property<?> property : state.getProperties()) {
            // Only the first integer property named age is scaled. Other plant states pass through
            // unchanged.
            if (property instanceof IntegerProperty age && age.getName().equals("age")) {
                List<Integer> ages = List.copyOf(age.getPossibleValues());
                int youngest = ages.stream().min(Integer::compare).orElse(0);
                int oldest = ages.stream().max(Integer::compare).orElse(0);
                // For example, ages 0 to 7 with growth 0.5 give 0 + round(3.5) = 4.
                return state.setValue(age, youngest + Math.round((oldest - youngest) * growth));
            }
        }
        return state;
    }

    /** Ground height of a column, searched within the radius plus a margin around the click height. */
    private static int surface(ServerLevel level, int x, int z, int clickY, int radius) {
        // A click at y 64 with radius 5 searches from 85 down to 43.
        return TerrainColumns.surface(level, x, z, clickY + radius + SEARCH_MARGIN, clickY - radius - SEARCH_MARGIN);
    }
}
