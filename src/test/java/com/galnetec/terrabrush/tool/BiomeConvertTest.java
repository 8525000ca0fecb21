/*
 * Converts whole quart columns of the generated test world to another biome with BiomeConvert and
 * writes the returned changes into the level. It then checks the ground, plants and water against
 * BiomeProfiles and against the generator's own surface heights. Each test picks a quart by its
 * quart x and z, plus a parts value. What each parts value changes is shown only by the
 * assertions.
 */
package com.galnetec.terrabrush.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.galnetec.terrabrush.HostTest;
import com.galnetec.terrabrush.edit.BlockChange;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;

/** Painted columns take the biome's ground, plants and water. */
class BiomeConvertTest extends HostTest {
    /**
     * One fixed player id is used, so forget in stop clears whatever BiomeConvert keeps for that
     * id between tests.
     */
    private static final UUID PLAYER = new UUID(0, 1);
    /** Quart columns of the stand-in world: grass at y 69-71, and sand under water at y 57-58. */
    private static final int[] GRASS = {0, 0};
    private static final int[] LAKE = {0, 12};

    @AfterEach
    void stop() {
        BiomeConvert.forget(PLAYER);
    }

    private Holder<Biome> biome(ResourceKey<Biome> key) {
        return level.registryAccess().lookupOrThrow(Registries.BIOME).get(key).orElseThrow();
    }

    /** Converts the whole quart column at full power and applies the changes. */
    private void convert(int[] quart, ResourceKey<Biome> biome, int parts) {
        BlockPos center = tops(quart).get(0);
        for (BlockChange change : BiomeConvert.convert(level, center, 4, List.of(new BiomeTools.Column(quart[0], quart[1], 1.0)),
                biome(biome), parts, PLAYER, 0, RandomSource.create(1))) {
            level.setBlock(change.pos(), change.state(), 3);
        }
    }

    /** The generated top ground block of each block column in the quart. */
    private static List<BlockPos> tops(int[] quart) {
        List<BlockPos> tops = new ArrayList<>();
        // Quart q covers block coordinates 4q to 4q + 3, so LAKE {0, 12} is x 0-3 and z 48-51.
        for (int x = quart[0] * 4; x < quart[0] * 4 + 4; x++) {
            // surface gives the y of the generator's top ground block for that column.
            for (int z = quart[1] * 4; z < quart[1] * 4 + 4; z++) tops.add(new BlockPos(x, NoiseBasedChunkGenerator.surface(x, z), z));
        }
        return tops;
    }

    private Block block(BlockPos pos) {
        return level.getBlockState(pos).getBlock();
    }

    @Test
    void desertGroundIsTopOverFillerOverBase() {
        BiomeProfiles.Profile desert = BiomeProfiles.of(biome(Biomes.DESERT));
        convert(GRASS, Biomes.DESERT, 1);
        for (BlockPos top : tops(GRASS)) {
            assertEquals(desert.top(), block(top));
            // With a depth of 3, the blocks 1 to 3 under the top are filler and the fourth is
            // base.
            for (int d = 1; d <= desert.depth(); d++) assertEquals(desert.filler(), block(top.offset(0, -d, 0)));
            assertEquals(desert.base(), block(top.offset(0, -desert.depth() - 1, 0)));
        }
    }

    @Test
    void plantsAloneAndWaterProfilesLeaveTheGround() {
        // Poppies above each top let the test see whether plants are taken.
        for (BlockPos top : tops(GRASS)) level.setBlock(top.above(), Blocks.POPPY.defaultBlockState(), 3);
        convert(GRASS, Biomes.DESERT, 2);
        convert(GRASS, Biomes.OCEAN, 7);
        for (BlockPos top : tops(GRASS)) {
            assertEquals(Blocks.GRASS_BLOCK, block(top));
            assertEquals(Blocks.DIRT, block(top.below()));
            // The desert took the old plants away.
            assertNotEquals(Blocks.POPPY, block(top.above()));
        }
    }

    @Test
    void surfaceWaterFreezesInTheColdAndThawsInTheWarm() {
        // The cold conversion turns only the block at sea level to ice, leaving liquid water under
        // it.
        convert(LAKE, Biomes.FROZEN_OCEAN, 4);
        for (BlockPos top : tops(LAKE)) {
            assertEquals(Blocks.ICE, block(sea(top)));
            assertEquals(Blocks.WATER, block(sea(top).below()));
        }
        convert(LAKE, Biomes.WARM_OCEAN, 4);
        for (BlockPos top : tops(LAKE)) assertEquals(Blocks.WATER, block(sea(top)));
    }

    /**
     * Gives the column's block at the generator's SEA_LEVEL, which is the water surface over the
     * LAKE sand.
     */
    private static BlockPos sea(BlockPos top) {
        return new BlockPos(top.getX(), NoiseBasedChunkGenerator.SEA_LEVEL, top.getZ());
    }
}
