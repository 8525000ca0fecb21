package com.galnetec.terrabrush.edit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * A single biome change at biome-quart resolution (4 blocks): where, and what it was and now is.
 */
public record BiomeChange(int qx, int qy, int qz, Holder<Biome> before, Holder<Biome> after) {

	/**
	 * Apply a set of biome changes, writing each cell's {@code after} (or {@code before} when
	 * undoing) and returning the changes that actually took effect.
	 */
	static List<BiomeChange> apply(ServerLevel level, List<BiomeChange> changes, boolean useAfter) {
		// Group by chunk so each chunk is read, patched, and re-sent once.
		Map<Long, Map<Long, BiomeChange>> byChunk = new HashMap<>();
		for (BiomeChange change : changes) {
			// Four quarts make one 16-block chunk, so >> 2 gives the chunk coordinate. The shift
			// floors negatives, so qx = -1 maps to chunk -1. X fills the high 32 bits and the
			// masked z fills the low 32.
			long chunkKey = ((long) (change.qx >> 2) << 32) ^ ((change.qz >> 2) & 0xFFFFFFFFL);
			// Two changes to the same cell collapse into one, and the later one in the list wins.
			byChunk.computeIfAbsent(chunkKey, c -> new HashMap<>())
					.put(cellKey(change.qx, change.qy, change.qz), change);
		}

		// Each applied entry records the biome actually found as its before, so reversing it
		// restores what was really there.
		List<BiomeChange> applied = new ArrayList<>();
		List<ChunkAccess> touched = new ArrayList<>();
		for (Map<Long, BiomeChange> cells : byChunk.values()) {
			BiomeChange any = cells.values().iterator().next();
			LevelChunk chunk = level.getChunk(any.qx >> 2, any.qz >> 2);
			Map<Long, Holder<Biome>> targets = new HashMap<>();
			for (BiomeChange change : cells.values()) {
				Holder<Biome> current = chunk.getNoiseBiome(change.qx, change.qy, change.qz);
				Holder<Biome> target = useAfter ? change.after : change.before;
				// Cells already at their target are neither written nor reported.
				if (!current.equals(target)) {
					targets.put(cellKey(change.qx, change.qy, change.qz), target);
					applied.add(new BiomeChange(change.qx, change.qy, change.qz, current, target));
				}
			}
			if (targets.isEmpty())
				continue;
			// This rebuilds every cell of the chunk. Cells outside targets return their current
			// biome, so they stay unchanged.
			chunk.fillBiomesFromNoise((x, y, z, sampler) -> {
				Holder<Biome> target = targets.get(cellKey(x, y, z));
				return target != null ? target : chunk.getNoiseBiome(x, y, z);
			}, level.getChunkSource().randomState().sampler());
			chunk.markUnsaved();
			touched.add(chunk);
		}
		// All touched chunks are re-sent to clients in one call.
		if (!touched.isEmpty())
			level.getChunkSource().chunkMap.resendBiomesForChunks(touched);
		return applied;
	}

	static long cellKey(int qx, int qy, int qz) {
		// Uses 22 bits for x, 20 for y and 22 for z. Masking wraps the value, so qx = -1 becomes
		// 0x3FFFFF. Keys are only compared within one chunk, where cells never collide.
		return (qx & 0x3FFFFFL) | ((qy & 0xFFFFFL) << 22) | ((qz & 0x3FFFFFL) << 42);
	}
}
