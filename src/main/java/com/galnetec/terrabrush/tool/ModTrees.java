package com.galnetec.terrabrush.tool;

import com.galnetec.terrabrush.TerraBrush;
import com.galnetec.terrabrush.edit.BlockChange;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealSource;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.util.BlockSnapshot;

import org.jetbrains.annotations.Nullable;

/**
 * Grows trees from saplings the way bone meal does. The growth runs with block snapshot capture
 * to find out what changed; the changes are returned as block changes and the world itself is
 * restored right away.
 */
public final class ModTrees {
    // Bone meal applications per sapling before giving up.
    private static final int MAX_BONE_MEAL = 8;
    /**
     * UPDATE_SUPPRESS_DROPS keeps the temporary blocks from dropping items when they are replaced
     * or restored.
     */
    private static final int UPDATE_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE | Block.UPDATE_SUPPRESS_DROPS;

    private ModTrees() {}

    /** A sapling to plant and grow at a base position. */
    public record Planting(BlockPos base, Block sapling) {
    }

    /** True when the block is a sapling: has an item, is bone-mealable, and is a sapling block or tagged as one. */
    public static boolean isSapling(Block block) {
        return block.asItem() != Items.AIR && block instanceof BonemealableBlock
                && (block instanceof SaplingBlock || block.defaultBlockState().is(BlockTags.SAPLINGS));
    }

    /**
     * Grows each planting and returns what changed compared with the first snapshot of each
     * position, leaving out saplings that didn't grow. The world is restored afterwards.
     */
    public static List<BlockChange> grow(ServerLevel level, List<Planting> plantings, RandomSource random) {
        if (plantings.isEmpty()) return List.of();
        // Someone else is already capturing block snapshots.
        if (level.captureBlockSnapshots || !level.capturedBlockSnapshots.isEmpty()) {
            TerraBrush.LOGGER.warn("Couldn't grow modded trees: block capture is already in use");
            return List.of();
        }
        // From here every setBlock is recorded as a snapshot until the finally block turns capture
        // off.
        level.captureBlockSnapshots = true;
        List<BlockSnapshot> snapshots;
        try {
            // An exception stops the remaining plantings, but snapshots taken so far are still
            // used and restored.
            for (Planting planting : plantings) growOne(level, planting, random);
        } catch (RuntimeException e) {
            TerraBrush.LOGGER.warn("A modded tree failed to grow", e);
        } finally {
            // Copied before clearing, because the captured list itself is emptied.
            snapshots = new ArrayList<>(level.capturedBlockSnapshots);
            level.capturedBlockSnapshots.clear();
            level.captureBlockSnapshots = false;
        }
        // The first snapshot per position holds the state before any growth.
        Map<BlockPos, BlockSnapshot> first = new LinkedHashMap<>();
        // putIfAbsent keeps the earliest snapshot per position; LinkedHashMap keeps the order of
        // first change.
        for (BlockSnapshot snapshot : snapshots) first.putIfAbsent(snapshot.getPos().immutable(), snapshot);
        List<BlockChange> changes = new ArrayList<>();
        for (var entry : first.entrySet()) {
            BlockPos pos = entry.getKey();
            BlockState now = level.getBlockState(pos);
            // Block states are shared instances, so == compares them. The sapling placed by
            // growOne would otherwise count as a change.
            if (now == entry.getValue().getState() || isLeftoverSapling(plantings, pos, now)) continue;
            // The state and block entity data are read before the restore below wipes them.
            changes.add(new BlockChange(pos, now, data(level, pos)));
        }
        // Undo the growth in the world, newest snapshot first; only the returned changes remain.
        level.restoringBlockSnapshots = true;
        try {
            // Newest first, so the earliest snapshot of each position is restored last and wins.
            for (int i = snapshots.size() - 1; i >= 0; i--) snapshots.get(i).restore(UPDATE_FLAGS);
        } finally {
            level.restoringBlockSnapshots = false;
        }
        return changes;
    }

    private static void growOne(ServerLevel level, Planting planting, RandomSource random) {
        BlockPos pos = planting.base();
        // Overwrites whatever was at the base; the capture records the old state for the restore.
        level.setBlock(pos, planting.sapling().defaultBlockState(), UPDATE_FLAGS);
        // Bone meal is applied at most MAX_BONE_MEAL times.
        for (int i = 0; i < MAX_BONE_MEAL; i++) {
            BlockState state = level.getBlockState(pos);
            // Stops once the base no longer holds this sapling, for example after it grew, or when
            // bone meal no longer applies.
            if (!state.is(planting.sapling()) || !(state.getBlock() instanceof BonemealableBlock bonemealable)
                    || !bonemealable.isValidBonemealTarget(level, pos, state, BonemealSource.INTERACTION)) return;
            bonemealable.performBonemeal(level, random, pos, state, BonemealSource.INTERACTION);
        }
    }

    // True when a planting's base still holds its own sapling, i.e. the tree didn't grow.
    private static boolean isLeftoverSapling(List<Planting> plantings, BlockPos pos, BlockState now) {
        for (Planting planting : plantings) {
            // Any planting at this position whose sapling is still there counts.
            if (planting.base().equals(pos) && now.is(planting.sapling())) return true;
        }
        return false;
    }

    @Nullable
    private static CompoundTag data(ServerLevel level, BlockPos pos) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // Positions without a block entity carry no data.
        return blockEntity == null ? null : blockEntity.saveWithFullMetadata(level.registryAccess());
    }
}
