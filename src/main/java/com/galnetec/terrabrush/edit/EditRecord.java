package com.galnetec.terrabrush.edit;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * One step of a player's edit history, carrying the changes themselves. An edit
 * may continue another (same {@link #strokeId stroke}): the two can be merged
 * into one step.
 */
public record EditRecord(ResourceKey<Level> dimension, List<AppliedChange> changes, List<BiomeChange> biomes,
		String label, int strokeId, List<EntityChange> entities, long time) {

	public EditRecord(ResourceKey<Level> dimension, List<AppliedChange> changes, List<BiomeChange> biomes,
			String label, int strokeId) {
		// No entity changes, and stamped with the current time.
		this(dimension, changes, biomes, label, strokeId, List.of(), System.currentTimeMillis());
	}

	/** Number of block, biome and entity changes. */
	public int size() {
		return changes.size() + biomes.size() + entities.size();
	}

	/** Whether {@code next} is this edit's continuation (another sample of its stroke). */
	boolean continuedBy(EditRecord next) {
		// Stroke id 0 never merges, and neither do steps in different dimensions.
		return strokeId != 0 && strokeId == next.strokeId && dimension.equals(next.dimension);
	}

	/** The two steps as one pair: reverting undoes both, redoing reapplies both. */
	EditRecord merge(EditRecord next) {
		// This step's changes come first and next's follow, so a reversed undo reverts next before
		// this. The label and stroke id come from this step, and the time comes from next.
		List<AppliedChange> all = new ArrayList<>(changes.size() + next.changes.size());
		all.addAll(changes);
		all.addAll(next.changes);
		List<BiomeChange> allBiomes = new ArrayList<>(biomes.size() + next.biomes.size());
		allBiomes.addAll(biomes);
		allBiomes.addAll(next.biomes);
		List<EntityChange> allEntities = new ArrayList<>(entities.size() + next.entities.size());
		allEntities.addAll(entities);
		allEntities.addAll(next.entities);
		return new EditRecord(dimension, List.copyOf(all), List.copyOf(allBiomes), label, strokeId,
				List.copyOf(allEntities), next.time);
	}
}
