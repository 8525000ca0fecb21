// Stand-in for Minecraft's LevelChunkSection (host API; the host can't be had here).
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** 16x16x16 blocks by state id (none stored while all air), and 4x4x4 biome cells. */
public class LevelChunkSection {
    /**
     * Blocks are kept as registry ids in a plain short array with only a non-air count, unlike
     * Minecraft's paletted storage, which also counts ticking blocks and fluids.
     */
    private short[] states;
    private int nonAir;
    private final Holder<Biome>[] biomes;

    @SuppressWarnings("unchecked")
    public LevelChunkSection(Holder<Biome> biome) {
        biomes = new Holder[64];
        java.util.Arrays.fill(biomes, biome);
    }

    private LevelChunkSection(LevelChunkSection from) {
        states = from.states == null ? null : from.states.clone();
        nonAir = from.nonAir;
        biomes = from.biomes.clone();
    }

    public LevelChunkSection copy() {
        return new LevelChunkSection(this);
    }

    private static int index(int x, int y, int z) {
        return (y & 15) << 8 | (z & 15) << 4 | x & 15;
    }

    public BlockState getBlockState(int x, int y, int z) {
        return states == null ? Blocks.AIR.defaultBlockState() : Block.BLOCK_STATE_REGISTRY.byId(states[index(x, y, z)]);
    }

    /** Stores the state and returns the one it replaced. */
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        BlockState old = getBlockState(x, y, z);
        if (states == null) {
            if (state.isAir()) return old;
            states = new short[4096];
            java.util.Arrays.fill(states, (short) Block.BLOCK_STATE_REGISTRY.getId(Blocks.AIR.defaultBlockState()));
        }
        states[index(x, y, z)] = (short) Block.BLOCK_STATE_REGISTRY.getId(state);
        nonAir += (state.isAir() ? 0 : 1) - (old.isAir() ? 0 : 1);
        return old;
    }

    public boolean hasOnlyAir() {
        return nonAir == 0;
    }

    public Holder<Biome> getNoiseBiome(int x, int y, int z) {
        return biomes[(y & 3) << 4 | (z & 3) << 2 | x & 3];
    }

    public void setBiome(int x, int y, int z, Holder<Biome> biome) {
        biomes[(y & 3) << 4 | (z & 3) << 2 | x & 3] = biome;
    }
}
