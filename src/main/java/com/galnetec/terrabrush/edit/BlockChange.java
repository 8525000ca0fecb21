package com.galnetec.terrabrush.edit;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A single block to set, with optional block-entity data stored as its own field, separate from
 * the {@link BlockState}. The position is stored as an immutable copy.
 */
public record BlockChange(BlockPos pos, BlockState state, @Nullable CompoundTag data) {

	public BlockChange {
		// The stored position is an immutable copy, so a mutable BlockPos the caller keeps reusing
		// can't move it later.
		pos = pos.immutable();
	}

	public BlockChange(BlockPos pos, BlockState state) {
		// This constructor stores no block-entity data.
		this(pos, state, null);
	}

	public @Nullable CompoundTag data() {
		return this.data;
	}
}
