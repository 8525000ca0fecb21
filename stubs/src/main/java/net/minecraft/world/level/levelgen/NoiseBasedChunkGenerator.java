// Stand-in for Minecraft's NoiseBasedChunkGenerator (host API; the host can't be had here).
package net.minecraft.world.level.levelgen;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.QuartPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;

/**
 * The stand-in world's generator: gentle hills of grass over dirt over stone, bedrock at the
 * bottom, water up to sea level, sand under and beside the water; plains, beach and ocean biomes.
 * The same position always gets the same blocks.
 */
public class NoiseBasedChunkGenerator extends ChunkGenerator {
    /**
     * This is a fixed constant here, while Minecraft's generator reads sea level from its noise
     * settings, which give 63 in the overworld.
     */
    public static final int SEA_LEVEL = 62;

    /** The y of the top ground block of a column. */
    public static int surface(int x, int z) {
        // This is a fixed formula with no seed, while Minecraft's generator shapes terrain from
        // seeded noise and its settings.
        return 64 + (int) Math.round(6 * Math.sin(x / 23.0) + 5 * Math.cos(z / 19.0) + 3 * Math.sin((x + z) / 11.0));
    }

    private static Holder<Biome> biome(Registry<Biome> biomes, int x, int z) {
        int top = surface(x, z);
        return biomes.get(top < SEA_LEVEL - 2 ? Biomes.OCEAN : top <= SEA_LEVEL + 1 ? Biomes.BEACH : Biomes.PLAINS)
                .orElseThrow();
    }

    /** Biomes, then the ground and water, for the whole chunk. */
    public void fillTerrain(HolderLookup.Provider registries, ChunkAccess chunk) {
        Registry<Biome> biomes = registries.lookupOrThrow(Registries.BIOME);
        // This ignores quart y and the sampler, taking each cell's biome from the surface height
        // two blocks into the cell, while Minecraft's biome source samples climate noise in three
        // dimensions.
        chunk.fillBiomesFromNoise((qx, qy, qz, sampler) -> biome(biomes, QuartPos.toBlock(qx) + 2, QuartPos.toBlock(qz) + 2),
                new Climate.Sampler());
        ChunkPos pos = chunk.getPos();
        int minY = chunk.getHeightAccessor().getMinY();
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int x = pos.getMinBlockX(); x < pos.getMinBlockX() + 16; x++) {
            for (int z = pos.getMinBlockZ(); z < pos.getMinBlockZ() + 16; z++) {
                int top = surface(x, z);
                boolean sandy = top <= SEA_LEVEL + 1;
                for (int y = minY; y <= Math.max(top, SEA_LEVEL); y++) {
                    BlockState state = y == minY ? Blocks.BEDROCK.defaultBlockState()
                            : y > top ? Blocks.WATER.defaultBlockState()
                            : y > top - 4 ? (sandy ? Blocks.SAND : y == top ? Blocks.GRASS_BLOCK : Blocks.DIRT).defaultBlockState()
                            : Blocks.STONE.defaultBlockState();
                    chunk.setBlockState(at.set(x, y, z), state);
                }
            }
        }
    }

    /** Short grass and a few flowers on the grass. */
    public void decorate(ChunkAccess chunk) {
        ChunkPos pos = chunk.getPos();
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int x = pos.getMinBlockX(); x < pos.getMinBlockX() + 16; x++) {
            for (int z = pos.getMinBlockZ(); z < pos.getMinBlockZ() + 16; z++) {
                int top = surface(x, z);
                if (!chunk.getBlockState(at.set(x, top, z)).is(Blocks.GRASS_BLOCK)) continue;
                int roll = Math.floorMod((x * 73856093) ^ (z * 19349663), 100);
                if (roll < 8) chunk.setBlockState(at.set(x, top + 1, z), Blocks.SHORT_GRASS.defaultBlockState());
                else if (roll == 8) chunk.setBlockState(at.set(x, top + 1, z), Blocks.POPPY.defaultBlockState());
            }
        }
    }
}
