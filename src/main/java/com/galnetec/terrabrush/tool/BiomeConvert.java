/*
 * Turns the quart columns that the biome paint covered into block changes that match the target
 * biome's profile, and returns them for the caller to apply. convert expands each quart column
 * into its sixteen block columns, rolls each against the column's power, and skips any column
 * already done in the player's current stroke. convertColumn finds the ground under any water or
 * ice and, by the biomeParts bits, runs ground, then plants, then water. ground hands the coming
 * surface block to plants so that survives can test plants against it. The per-player stroke
 * memory lives in STROKES until a new stroke id arrives or forget is called.
 */
package com.galnetec.terrabrush.tool;

import com.galnetec.terrabrush.edit.BlockChange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * The block half of the Biome tool: dresses the columns {@link BiomeTools} painted in the
 * biome's composition from {@link BiomeProfiles}. Three parts, chosen by bits:
 * <ul>
 *   <li>{@code 1 ground}: the profile's top block on the surface, its filler (and base) below.</li>
 *   <li>{@code 2 plants}: the old surface plants go, the profile's plants grow at its density.</li>
 *   <li>{@code 4 water}: surface water freezes where the biome snows, and ice thaws where it doesn't.</li>
 * </ul>
 * Pure on the server: the block changes are returned for the caller to queue.
 */
public final class BiomeConvert {

    /** The bits of {@code biomeParts}. */
    private static final int GROUND = 1;
    /**
     * The bits combine, so 3 converts ground and plants, and 7 converts all three parts.
     */
    private static final int PLANTS = 2;
    private static final int WATER = 4;

    /** Flags for trying a ground block in place for a survival test: nobody is told, nothing drops. */
    private static final int TRY_FLAGS = Block.UPDATE_KNOWN_SHAPE | Block.UPDATE_SUPPRESS_DROPS;

    /**
     * A single shared state used for every cleared plant.
     */
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();

    /** The block columns each player's current stroke has already converted, keyed by player. */
    private static final Map<UUID, Stroke> STROKES = new HashMap<>();

    /**
     * A stroke's converted columns. Dabs repeat over the same columns, and a converted column is
     * left alone for the rest of the stroke so its plants aren't rolled again on every dab. A
     * different stroke id, or an id of 0, starts a new stroke.
     */
    private record Stroke(int strokeId, Set<Long> done) {
    }

    private BiomeConvert() {
    }

    /** Drops a player's stroke memory. */
    public static void forget(UUID player) {
        // Without this call a player's set of converted columns stays in memory after they leave.
        STROKES.remove(player);
    }

    /**
     * Converts the block columns inside each painted quart column. Each block column is taken
     * with the column's power as the chance, so a soft brush edge converts sparsely at first and
     * fills in over the dabs of a stroke.
     */
    public static List<BlockChange> convert(ServerLevel level, BlockPos center, int size, List<BiomeTools.Column> columns, Holder<Biome> biome, int biomeParts, UUID player, int strokeId, RandomSource random) {
        List<BlockChange> out = new ArrayList<>();
        // Returning before the stroke lookup leaves the stroke memory untouched when nothing would
        // be converted.
        if (columns.isEmpty() || (biomeParts & (GROUND | PLANTS | WATER)) == 0) {
            return out;
        }
        Stroke stroke = STROKES.get(player);
        // An id of 0 never matches an existing stroke, so every call with id 0 starts fresh and
        // may convert the same columns again.
        if (stroke == null || stroke.strokeId() != strokeId || strokeId == 0) {
            stroke = new Stroke(strokeId, new HashSet<>());
            STROKES.put(player, stroke);
        }
        BiomeProfiles.Profile profile = BiomeProfiles.of(biome);
        for (BiomeTools.Column column : columns) {
            for (int dx = 0; dx < 4; dx++) {
                for (int dz = 0; dz < 4; dz++) {
                    // A quart column spans four block columns per axis, so qx -3 gives x from -12
                    // to -9.
                    int x = QuartPos.toBlock(column.qx()) + dx;
                    int z = QuartPos.toBlock(column.qz()) + dz;
                    // z is masked to its low 32 bits so that a negative z cannot overwrite x in
                    // the high half; for example x 1 and z -1 give 0x00000001FFFFFFFF.
                    long key = ((long) x << 32) ^ (z & 0xFFFFFFFFL);
                    // nextDouble is below 1, so a power of 1 always takes the column, a power of 0
                    // never does, and 0.25 takes about a quarter of the open columns on each dab.
                    if (stroke.done().contains(key) || random.nextDouble() >= column.power()) {
                        continue;
                    }
                    // A column without ground in the search window stays open for a later dab.
                    if (convertColumn(level, x, z, center, size, profile, biome, biomeParts, random, out)) {
                        // Only a converted column is remembered, so a failed column is rolled
                        // again on the next dab.
                        stroke.done().add(key);
                    }
                }
            }
        }
        return out;
    }

    /** Converts one block column; false when it has no ground to convert. */
    private static boolean convertColumn(ServerLevel level, int x, int z, BlockPos center, int size, BiomeProfiles.Profile profile, Holder<Biome> biome, int parts, RandomSource random, List<BlockChange> out) {
        int found = WaterTools.surface(level, x, z, center, size);
        if (found == TerrainColumns.NO_SURFACE) {
            return false;
        }
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, found, z);
        // Ice counts as terrain, so a frozen lake is found at its ice; the ground lies under
        // the ice and the water.
        int ground = found;
        // The descent stops at the world's minimum Y even if water or ice reaches that far.
        while (ground > level.getMinY() && isWaterOrIce(level.getBlockState(pos.setY(ground)))) {
            ground--;
        }
        BlockState groundState = level.getBlockState(pos.setY(ground));
        // A column whose surface, once water and ice are passed, is not ground is treated as
        // unconvertible and stays open.
        if (!NaturalBlocks.isGround(groundState)) {
            return false;
        }
        // waterTop ends equal to ground on a dry column and at the highest water or ice block
        // otherwise.
        int waterTop = ground;
        while (waterTop < level.getMaxY() && isWaterOrIce(level.getBlockState(pos.setY(waterTop + 1)))) {
            waterTop++;
        }
        // Without the ground part, plants are tested against the existing surface.
        BlockState newGround = groundState;
        if ((parts & GROUND) != 0 && profile.changesGround()) {
            newGround = ground(level, x, ground, z, profile, out);
        }
        if ((parts & PLANTS) != 0) {
            plants(level, x, ground, z, profile, newGround, random, out);
        }
        // The water part runs only when water or ice lies above the ground, and it always works on
        // the topmost such block.
        if ((parts & WATER) != 0 && waterTop > ground) {
            water(level, new BlockPos(x, waterTop, z), biome, out);
        }
        return true;
    }

    /**
     * Clads the ground: top on the surface, {@code depth} blocks of filler below, then as many of
     * the base when the profile has one. Stops at the first block that isn't ground, and at
     * bedrock. Returns the surface block as it will be.
     */
    private static BlockState ground(ServerLevel level, int x, int ground, int z, BiomeProfiles.Profile profile, List<BlockChange> out) {
        BlockState top = profile.top().defaultBlockState();
        BlockState filler = profile.filler().defaultBlockState();
        BlockState base = profile.base() == null ? null : profile.base().defaultBlockState();
        // With a base, depth 3 gives 6 layers and the loop covers i from 0 to 6: top, three
        // filler, then three base; without one it stops after the filler.
        int layers = profile.depth() * (base == null ? 1 : 2);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, ground, z);
        // Starting from the current block keeps the returned surface correct when the loop stops
        // at the very first block, such as bedrock.
        BlockState surface = level.getBlockState(pos);
        for (int i = 0; i <= layers && ground - i >= level.getMinY(); i++) {
            BlockState old = level.getBlockState(pos.setY(ground - i));
            // Bedrock is in the ground set, so it needs its own test to stop the cladding.
            if (!NaturalBlocks.isGround(old) || old.is(Blocks.BEDROCK)) {
                break;
            }
            BlockState want = i == 0 ? top : i <= profile.depth() ? filler : base;
            // A block of the wanted kind is kept as it is, e.g. snowy grass stays snowy.
            if (!old.is(want.getBlock())) {
                out.add(new BlockChange(pos, want));
            }
            // Only the top layer decides what plants will stand on.
            if (i == 0) {
                surface = want;
            }
        }
        return surface;
    }

    /**
     * Clears the plants standing on the ground (one block, or both halves of a tall one) and,
     * with the profile's density as the chance, places one from its pool. A plant that can't
     * survive on the ground as it will be is skipped, as is a tall one without room.
     */
    private static void plants(ServerLevel level, int x, int ground, int z, BiomeProfiles.Profile profile, BlockState newGround, RandomSource random, List<BlockChange> out) {
        BlockPos low = new BlockPos(x, ground + 1, z);
        BlockPos high = low.above();
        BlockState first = level.getBlockState(low);
        BlockState second = level.getBlockState(high);
        // Cleared plants count as air below. The block above a plant is only taken along when it
        // is the same plant, i.e. the upper half of a tall one.
        boolean lowFree = first.isAir();
        boolean highFree = second.isAir();
        if (isPlant(first)) {
            out.add(new BlockChange(low, AIR));
            lowFree = true;
            // Two blocks of the same kind stacked here are taken as both halves of one tall plant.
            if (second.is(first.getBlock())) {
                out.add(new BlockChange(high, AIR));
                highFree = true;
            }
        }
        // An occupied spot that is not a plant, such as a snow layer, blocks planting and keeps
        // the block that is there.
        if (!lowFree || profile.plants().isEmpty() || random.nextDouble() >= profile.density()) {
            return;
        }
        // Every entry in the pool has the same chance, and repeated entries weigh more.
        Block kind = profile.plants().get(random.nextInt(profile.plants().size()));
        BlockState plant = kind.defaultBlockState();
        // Having a HALF property is what marks a plant as two blocks tall.
        boolean tall = plant.hasProperty(DoublePlantBlock.HALF);
        if (tall && !highFree) {
            return;
        }
        if (tall) {
            // The lower half is set explicitly so that the survival test checks the bottom block.
            plant = plant.setValue(DoublePlantBlock.HALF, DoubleBlockHalf.LOWER);
        }
        // Survival is tested only for the lower half, and the upper half is added without its own
        // test.
        if (!survives(level, plant, low, newGround)) {
            return;
        }
        out.add(new BlockChange(low, plant));
        if (tall) {
            out.add(new BlockChange(high, plant.setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER)));
        }
    }

    /**
     * Whether {@code plant} survives at {@code pos} once the block under it is {@code ground}.
     * A ground block still to come is set in place for the test only and put back right after.
     */
    private static boolean survives(ServerLevel level, BlockState plant, BlockPos pos, BlockState ground) {
        BlockPos below = pos.below();
        BlockState old = level.getBlockState(below);
        // Block states are shared instances, so identity means the ground is already in place and
        // nothing needs to be set.
        if (old == ground) {
            return plant.canSurvive(level, pos);
        }
        level.setBlock(below, ground, TRY_FLAGS);
        try {
            return plant.canSurvive(level, pos);
        } finally {
            // The finally block puts the old block back even when canSurvive throws.
            level.setBlock(below, old, TRY_FLAGS);
        }
    }

    /** Freezes the top water where the biome is cold enough to snow, and thaws its ice where not. */
    private static void water(ServerLevel level, BlockPos top, Holder<Biome> biome, List<BlockChange> out) {
        BlockState state = level.getBlockState(top);
        // The snow test is made at the water's top block, so height in the biome matters.
        boolean cold = biome.value().coldEnoughToSnow(top, level.getSeaLevel());
        // Only source water freezes, so flowing water is left as it is.
        if (cold && state.is(Blocks.WATER) && state.getFluidState().isSource()) {
            out.add(new BlockChange(top, Blocks.ICE.defaultBlockState()));
        } else if (!cold && state.is(Blocks.ICE)) {
            out.add(new BlockChange(top, Blocks.WATER.defaultBlockState()));
        }
    }

    /** Water blocks and the ice frozen from them. */
    private static boolean isWaterOrIce(BlockState state) {
        // && binds tighter than ||, so this is ice, or a liquid block that holds water; lava and
        // waterlogged blocks are excluded.
        return state.is(Blocks.ICE) || NaturalBlocks.isLiquid(state) && NaturalBlocks.isWater(state);
    }

    /** A dry surface plant; trees are not. */
    private static boolean isPlant(BlockState state) {
        // isVegetation includes logs and leaves, so they are excluded here, and the empty-fluid
        // test keeps waterlogged plants and seagrass.
        return NaturalBlocks.isVegetation(state) && state.getFluidState().isEmpty()
                && !state.is(BlockTags.LOGS) && !state.is(BlockTags.LEAVES);
    }
}
