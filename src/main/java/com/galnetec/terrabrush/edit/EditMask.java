/*
 * Describes where an edit may write and carries that description over the network. allows checks
 * the height range first, then neverAffect, then onlyAffect, where an empty onlyAffect admits
 * every block; allows does not look at slope, which callers test separately through limitsSlope
 * and allowsSlope.
 */
package com.galnetec.terrabrush.edit;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Where an edit is allowed to write: block filters, a height range and a slope
 * range.
 */
public record EditMask(List<Block> onlyAffect, List<Block> neverAffect, int minY, int maxY, int minSlope,
		int maxSlope) {

	/**
	 * No block filters, an unbounded height range and the full 0 to 90 slope range, so allows
	 * accepts everything and limitsSlope is false.
	 */
	public static final EditMask NONE = new EditMask(List.of(), List.of(), Integer.MIN_VALUE, Integer.MAX_VALUE, 0,
			90);

	private static final int MAX_BLOCKS = 256;

	public static final StreamCodec<RegistryFriendlyByteBuf, EditMask> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.registry(Registries.BLOCK).apply(ByteBufCodecs.list(MAX_BLOCKS)), EditMask::onlyAffect,
			ByteBufCodecs.registry(Registries.BLOCK).apply(ByteBufCodecs.list(MAX_BLOCKS)), EditMask::neverAffect,
			ByteBufCodecs.INT, EditMask::minY,
			ByteBufCodecs.INT, EditMask::maxY,
			ByteBufCodecs.VAR_INT, EditMask::minSlope,
			ByteBufCodecs.VAR_INT, EditMask::maxSlope,
			EditMask::new);

	/**
	 * The copies make both lists immutable, so later changes to the caller's lists can't alter a
	 * mask.
	 */
	public EditMask {
		onlyAffect = List.copyOf(onlyAffect);
		neverAffect = List.copyOf(neverAffect);
	}

	public boolean limitsSlope() {
		return minSlope > 0 || maxSlope < 90;
	}

	/** Whether a slope of {@code degrees} off horizontal lies within the mask's range. */
	public boolean allowsSlope(double degrees) {
		return degrees >= minSlope && degrees <= maxSlope;
	}

	public boolean allows(BlockPos pos, BlockState current) {
		// Both bounds are inclusive: with minY 60 and maxY 80, y 80 passes and y 81 is rejected.
		if (pos.getY() < minY || pos.getY() > maxY) {
			return false;
		}
		Block block = current.getBlock();
		if (neverAffect.contains(block)) {
			return false;
		}
		return onlyAffect.isEmpty() || onlyAffect.contains(block);
	}
}
