package com.galnetec.terrabrush.edit;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityProcessor;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * Undo data for one entity. Added entities are discarded by uuid and removed
 * ones are respawned from the saved tag.
 */
public record EntityChange(UUID uuid, CompoundTag data, boolean added) {

	/** Snapshot for undo - a respawn keeps the recorded uuid. */
	@Nullable
	public static CompoundTag save(Entity entity) {
		TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, entity.registryAccess());
		// Null when the entity declines to be saved. Callers then drop the change.
		return entity.save(output) ? output.buildResult() : null;
	}

	/** Reverts (or replays, with {@code undo} false) a batch of entity changes. */
	static void apply(ServerLevel level, List<EntityChange> changes, boolean undo) {
		for (int i = 0; i < changes.size(); i++) {
			// Undo walks the batch in reverse, and replay walks it in order.
			EntityChange change = changes.get(undo ? changes.size() - 1 - i : i);
			// Undoing an add, or replaying a removal, discards the entity. The other two cases
			// respawn it.
			if (change.added == undo) {
				Entity entity = level.getEntity(change.uuid);
				if (entity != null) {
					entity.discard();
				}
			} else if (level.getEntity(change.uuid) == null) { // idempotent across re-runs
				Entity entity = EntityType.loadEntityRecursive(
						TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), change.data),
						level, EntitySpawnReason.LOAD, EntityProcessor.NOP);
				if (entity != null) {
					// The recorded uuid is reinstated so later undo and redo can find the entity
					// again.
					entity.setUUID(change.uuid);
					level.tryAddFreshEntityWithPassengers(entity);
				}
			}
		}
	}
}
