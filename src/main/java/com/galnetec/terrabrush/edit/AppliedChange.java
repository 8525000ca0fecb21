package com.galnetec.terrabrush.edit;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A single block change after the fact: where the block was, what it was before, and what it is
 * now (each with its optional block-entity data, kept separately from the placed state).
 */
public record AppliedChange(long packedPos, BlockState before, @Nullable CompoundTag beforeData,
		BlockState after, @Nullable CompoundTag afterData) {

	public AppliedChange(BlockPos pos, BlockState before, @Nullable CompoundTag beforeData,
			BlockState after, @Nullable CompoundTag afterData) {
		// The position is kept packed as a long rather than as a BlockPos; pos() unpacks a new
		// BlockPos on each call.
		this(pos.asLong(), before, beforeData, after, afterData);
	}

	public BlockPos pos() {
		// This reverses asLong, so the position round-trips exactly within the world's coordinate
		// range.
		return BlockPos.of(this.packedPos);
	}

	public @Nullable CompoundTag beforeData() {
		return this.beforeData;
	}

	public @Nullable CompoundTag afterData() {
		return this.afterData;
	}
}
