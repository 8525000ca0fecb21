package com.galnetec.terrabrush.edit;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityProcessor;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.storage.TagValueInput;

import org.jetbrains.annotations.Nullable;

/**
 * One entity spawned by an edit. Pure data like a {@link BlockChange}: it rides
 * the queue to the apply job, which turns it into an {@link EntityChange} for
 * the history step.
 */
public record EntitySpawn(double x, double y, double z, CompoundTag data, int turns, boolean flip) {

	/**
	 * Applies the recorded transform (turns + flip) and spawns the entity. The
	 * uuid is dropped so every apply mints a fresh one.
	 */
	@Nullable
	public Entity spawn(ServerLevel level) {
		CompoundTag tag = this.data.copy();
		// Without the uuid, each spawn from the same data gets a fresh id and never clashes with
		// an existing entity.
		tag.remove("UUID");
		Entity entity = EntityType.loadEntityRecursive(
				TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), tag), level,
				EntitySpawnReason.STRUCTURE, EntityProcessor.NOP);
		if (entity == null) {
			return null; // unknown type - skip
		}
		if (flip) {
			// The mirror is applied before the turns, and swapping the order changes the resulting
			// yaw.
			entity.setYRot(entity.mirror(Mirror.FRONT_BACK));
		}
		// Only the low two bits count: turns 5 gives 1 quarter turn, and turns -1 gives 3.
		for (int i = 0; i < (this.turns & 3); i++) {
			entity.setYRot(entity.rotate(Rotation.CLOCKWISE_90));
		}
		// Placed after the rotation, keeping the rotated yaw.
		entity.snapTo(this.x, this.y, this.z, entity.getYRot(), entity.getXRot());
		// Null when the level refuses the entity, so no EntityChange is recorded.
		return level.tryAddFreshEntityWithPassengers(entity) ? entity : null;
	}
}
