package com.galnetec.terrabrush.edit;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;

import org.jetbrains.annotations.Nullable;

/**
 * A spread-out application of an edit's changes, an undo or a redo, applied a
 * bounded number of blocks per server tick by {@link EditQueue}.
 */
final class EditJob {
	/** setBlock flags for every write: clients are updated, neighbors are not. */
	static final int FLAGS = 802;

	/**
	 * EDIT applies the forward changes and records undo data; UNDO walks a record's changes
	 * backwards, and REDO walks them forwards.
	 */
	enum Kind { EDIT, UNDO, REDO }

	final UUID owner;
	final ServerLevel level;
	final Kind kind;
	final String label;
	final int strokeId;

	/** Forward changes - an edit's input work. */
	@Nullable
	private final List<BlockChange> changes;
	/** Undo work, the edit's output, recorded as this job runs. */
	final List<AppliedChange> applied = new ArrayList<>();
	private final List<BiomeChange> biomes;
	List<BiomeChange> appliedBiomes = List.of();
	/** Forward entity spawns - processed out-of-band, like biomes. */
	List<EntitySpawn> spawns = List.of();
	/** Forward entity removals - processed out-of-band, like biomes. */
	List<EntityChange> removedEntities = List.of();

	/** An undo/redo's target - moved between history stacks once it has run. */
	@Nullable
	final EditRecord record;

	private final EditMask mask;
	private final Set<Block> protectedBlocks;

	/**
	 * Counts handled changes from the front of the list. For UNDO it is mapped to the matching
	 * position from the end.
	 */
	private int index;
	private boolean biomesDone;
	int ticksRunning;
	private int chunkLoads;
	// chunk loads per tick: a slow-terrain throttle, not the work budget
	private static final int CHUNK_LOADS_PER_TICK = 4;

	/** A forward edit. Undo data starts empty and accrues as it applies. */
	EditJob(UUID owner, ServerLevel level, List<BlockChange> changes, List<BiomeChange> biomes, EditMask mask,
			Set<Block> protectedBlocks, String label, int strokeId) {
		this.owner = owner;
		this.level = level;
		this.kind = Kind.EDIT;
		this.label = label;
		this.strokeId = strokeId;
		this.changes = changes;
		this.biomes = biomes;
		this.mask = mask;
		this.protectedBlocks = protectedBlocks;
		this.record = null;
	}

	/** A history walk; {@code kind} must be UNDO or REDO. */
	EditJob(UUID owner, ServerLevel level, EditRecord record, Kind kind) {
		this.owner = owner;
		this.level = level;
		this.kind = kind;
		this.label = record.label();
		this.strokeId = record.strokeId();
		this.changes = null;
		this.biomes = record.biomes();
		this.mask = EditMask.NONE;
		this.protectedBlocks = Set.of();
		this.record = record;
	}

	/**
	 * EDIT jobs measure the forward list and history walks measure the record, since exactly one
	 * of the two is set.
	 */
	int total() {
		return changes != null ? changes.size() : record.changes().size();
	}

	boolean isDone() {
		return biomesDone && index >= total();
	}

	/**
	 * The long cast keeps index * 100 from overflowing: index 250 of 1000 gives 25. A job with no
	 * block changes reports 100.
	 */
	int progress() {
		int total = total();
		return total == 0 ? 100 : (int) ((long) index * 100 / total);
	}

	/**
	 * Applies up to {@code budget} block operations; entities and biomes run
	 * first and count toward it. Returns the ops spent; when the job has to wait
	 * for chunk loads it reports the whole budget as spent, ending the tick.
	 */
	int step(int budget) {
		int used = 0;
		if (!biomesDone) {
			biomesDone = true; // never retry a partially applied biome list
			// entity changes apply before the block work
			if (record != null && !record.entities().isEmpty()) {
				// UNDO reverts the entity changes, and REDO replays them in recorded order.
				EntityChange.apply(level, record.entities(), kind == Kind.UNDO);
				used += record.entities().size();
			}
			if (!biomes.isEmpty()) {
				// Only an EDIT keeps the returned list, which becomes the biome undo data in its
				// history step.
				List<BiomeChange> done = BiomeChange.apply(level, biomes, kind != Kind.UNDO);
				if (kind == Kind.EDIT) {
					appliedBiomes = done;
				}
				// Biome work costs one op per 16 changes, and at least 1: 40 changes cost 2 and 5
				// changes cost 1. Together with the entity cost, this can push used past budget.
				used += Math.max(1, biomes.size() / 16);
			}
		}
		// The throttle counts per step call, so each tick may load CHUNK_LOADS_PER_TICK chunks
		// again.
		chunkLoads = 0;
		while (used < budget && !isDone()) {
			boolean ok = switch (kind) {
				case EDIT -> applyEdit(changes.get(index));
				case UNDO -> {
					// Changes are reverted in reverse order. A position written twice therefore
					// ends at its earliest before-state.
					applyUndo(record.changes().get(record.changes().size() - 1 - index));
					yield true;
				}
				case REDO -> {
					applyRedo(record.changes().get(index));
					yield true;
				}
			};
			if (!ok) {
				// The index is not advanced, so this same change is tried again on the next call.
				return Math.max(used, budget); // no more chunk loads this tick, resume next one
			}
			index++;
			used++;
		}
		return used;
	}

	/** Returns whether the op was handled (false when it needs an unloaded chunk load). */
	private boolean applyEdit(BlockChange change) {
		BlockPos pos = change.pos();
		// Out-of-world changes count as handled but are never recorded.
		if (level.isOutsideBuildHeight(pos)) {
			return true;
		}
		if (!level.isLoaded(pos)) {
			// unloaded chunks load synchronously, only a few per tick; the rest
			// wait for the next tick
			if (chunkLoads >= CHUNK_LOADS_PER_TICK) {
				return false;
			}
			chunkLoads++;
			ensureLoaded(pos);
		}
		BlockState current = level.getBlockState(pos);
		// The mask and protected set are checked against the block that is there now, not the
		// incoming state.
		if ((current == change.state() && change.data() == null)
				|| protectedBlocks.contains(current.getBlock()) || !mask.allows(pos, current)) {
			return true;
		}
		// grab the block entity only after the checks: skipped changes should
		// not rebuild their tile's save
		CompoundTag beforeData = saveBlockEntity(pos);
		// a change carrying block entity data is recorded even when the state
		// itself did not change
		if (level.setBlock(pos, change.state(), FLAGS) || change.data() != null) {
			loadBlockEntity(pos, change.state(), change.data());
			// The before state and data are captured ahead of setBlock, so undo restores exactly
			// what was replaced.
			applied.add(new AppliedChange(pos, current, beforeData, change.state(), change.data()));
		}
		return true;
	}

	private void applyUndo(AppliedChange change) {
		BlockPos pos = change.pos();
		// Undo and redo load chunks synchronously without the per-tick throttle.
		ensureLoaded(pos);
		level.setBlock(pos, change.before(), FLAGS);
		loadBlockEntity(pos, change.before(), change.beforeData());
	}

	private void applyRedo(AppliedChange change) {
		BlockPos pos = change.pos();
		ensureLoaded(pos);
		level.setBlock(pos, change.after(), FLAGS);
		loadBlockEntity(pos, change.after(), change.afterData());
	}

	private void loadBlockEntity(BlockPos pos, BlockState state, @Nullable CompoundTag data) {
		// Without data, the block entity is left as setBlock produced it.
		if (data == null) {
			return;
		}
		BlockEntity blockEntity = level.getBlockEntity(pos);
		if (blockEntity != null) {
			blockEntity.loadWithComponents(
					TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), data));
			blockEntity.setChanged();
			// push the restored data to clients
			level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
		}
	}

	/** Loads the chunk under {@code pos} when needed, waiting until it is available. */
	private void ensureLoaded(BlockPos pos) {
		if (!level.isLoaded(pos)) {
			// Block to chunk coordinates: x = -17 maps to chunk -2, and x = 31 maps to chunk 1.
			level.getChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
		}
	}

	@Nullable
	private CompoundTag saveBlockEntity(BlockPos pos) {
		BlockEntity blockEntity = level.getBlockEntity(pos);
		return blockEntity == null ? null : blockEntity.saveWithFullMetadata(level.registryAccess());
	}
}
