/*
 * Checks the restore brush and the restore box against the ground the chunk generator makes, and
 * the biome brush's paint, replace, fill and underground modes. Restore tests dig and build by
 * hand, dab, and compare block states with snapshots taken beforehand. Biome tests read the biome
 * of the quart cell at the ground, and check whether the ground, plant and water parts follow the
 * new biome.
 */
package com.galnetec.terrabrush.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import com.galnetec.terrabrush.build.BuildRequest;
import com.galnetec.terrabrush.edit.EditMask;
import com.galnetec.terrabrush.tool.BiomeTools;
import com.galnetec.terrabrush.tool.BrushTool;
import com.galnetec.terrabrush.tool.RestoreTools;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;

/** Restore brings edited land back to the generated one, by brush and by box; the biome brush changes biomes and the blocks follow. */
class BrushRestoreBiomeTest extends BrushDabs {
    private static final int X = 40, Z = 0;
    /**
     * Bits for the biome brush's parts argument; they can be combined, so GROUND | PLANTS is 3.
     */
    private static final int GROUND = 1, PLANTS = 2, WATER = 4;

    private static BlockPos generated(int x, int z) {
        // The column's generated surface height, taken from the chunk generator rather than the
        // current blocks, so it stays the same after digging.
        return new BlockPos(x, NoiseBasedChunkGenerator.surface(x, z), z);
    }

    /** Digs the top three blocks of a column. */
    private void dig(int x, int z) {
        BlockPos top = generated(x, z);
        // Removes the surface block and the two below it.
        for (int dy = 0; dy < 3; dy++) set(top.offset(0, -dy, 0), Blocks.AIR);
    }

    private List<BlockState> states(BlockPos a, BlockPos b) {
        List<BlockState> states = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(a, b)) states.add(at(pos));
        return states;
    }

    @Test
    void restoreBrushBringsTheGroundBackAndInEverythingModeTakesBuildingsAway() {
        BlockPos center = generated(X, Z);
        // A snapshot of deeper ground that the digging never reaches, checked afterwards to show
        // the restore did not disturb it.
        List<BlockState> ground = states(center.offset(-4, -6, -4), new BlockPos(X + 4, center.getY() - 4, Z + 4));
        List<BlockState> original = new ArrayList<>();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos top = generated(X + dx, Z + dz);
                // Each column keeps its top four states, from top - 3 up to the surface: 36 states
                // for the nine dug columns.
                original.addAll(states(top.offset(0, -3, 0), top));
                dig(X + dx, Z + dz);
            }
        }
        // At dx = -2 the distance squared is 4, within the size-2 circle's 6.25, so this added
        // dirt is inside the brush.
        BlockPos mound = generated(X - 2, Z).above();
        set(mound, Blocks.DIRT);
        BlockPos planks = generated(X + 2, Z).above();
        // Keeps whatever the cell held before the planks, so EVERYTHING mode can be checked to put
        // exactly that back.
        BlockState besidePlanks = at(planks);
        set(planks, Blocks.OAK_PLANKS);
        // At dx = 4 the distance squared is 16, outside the brush, so this dug column must stay
        // dug.
        dig(X + 4, Z);

        dab(brush(BrushTool.RESTORE, center, 2, RestoreTools.GROUND));
        List<BlockState> now = new ArrayList<>();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos top = generated(X + dx, Z + dz);
                now.addAll(states(top.offset(0, -3, 0), top));
            }
        }
        assertEquals(original, now, "dug ground is back");
        assertTrue(at(mound).isAir(), "piled ground is gone");
        assertTrue(is(planks, Blocks.OAK_PLANKS), "ground mode keeps built blocks");
        assertTrue(at(generated(X + 4, Z)).isAir(), "outside the brush");
        assertEquals(ground, states(center.offset(-4, -6, -4), new BlockPos(X + 4, center.getY() - 4, Z + 4)));

        dab(brush(BrushTool.RESTORE, center, 2, RestoreTools.EVERYTHING));
        assertEquals(besidePlanks, at(planks));
    }

    @Test
    void restoreBoxWorksChunkByChunkAndRestoresInOneEdit() {
        // x 44..51 and z -4..3: chunks 2 and 3 by -1 and 0
        BlockPos a = new BlockPos(44, 60, -4), b = new BlockPos(51, 90, 3);
        List<BlockState> before = states(a, b);
        // Four dug columns inside the box lose 3 blocks each, 12 in all; the planks make 13.
        // Column (53, 0) lies past x 51, outside the box.
        for (int[] column : new int[][] {{47, -1}, {48, -1}, {47, 0}, {48, 0}, {53, 0}}) dig(column[0], column[1]);
        set(generated(50, 2).above(), Blocks.OAK_PLANKS);

        send(game.player(), new BuildPayload(new BuildRequest(BuildRequest.Op.RESTORE, a, b, BuildRequest.Shape.CUBE, 0,
                RestoreTools.EVERYTHING, Optional.empty(), EditMask.NONE)));
        settle();
        for (int chunk = 1; chunk <= 3; chunk++) {
            // Progress lines for chunks 1 to 3 must each be printed exactly once.
            assertEquals(1, printed("[Dev overlay] Working out the original ground... " + chunk + " of 4 chunks"));
        }
        assertEquals(1, printed("[Dev overlay] Restoring 13 blocks"));
        assertEquals(before, states(a, b));
        assertTrue(at(generated(53, 0)).isAir(), "outside the box");
        // The whole box is a single undo entry with this label.
        assertEquals("Restore selection", last(game.player(), HistoryListPayload.class).undo().get(0).label());
    }

    /** The biome at the ground of the quart column holding (x, z). */
    private ResourceKey<Biome> groundBiome(int x, int z) {
        // Rounds down to the quart column and samples its middle. For example, x 97 becomes 96 + 2
        // = 98, and z -1 becomes -4 + 2 = -2, because & ~3 also rounds negative numbers down.
        return biomeKey(ground((x & ~3) + 2, (z & ~3) + 2));
    }

    @Test
    void biomePaintChangesTheColumnsAndTheChosenPartsFollow() {
        BlockPos bare = ground(X, Z);
        set(bare.above(), Blocks.POPPY);
        dab(biome(bare, 6, Biomes.DESERT, BiomeTools.PAINT, 0));
        assertEquals(Biomes.DESERT, biomeKey(bare));
        // The painted biome reaches 100 blocks above the ground.
        assertEquals(Biomes.DESERT, biomeKey(bare.offset(0, 100, 0)), "up to the top of the world");
        assertEquals(Biomes.PLAINS, biomeKey(bare.offset(0, -30, 0)), "down to 8 below the ground");
        // 16 blocks east is well outside a size-6 brush, so that quart keeps plains.
        assertEquals(Biomes.PLAINS, groundBiome(X + 16, Z));
        assertTrue(is(bare, Blocks.GRASS_BLOCK) && is(bare.above(), Blocks.POPPY), "no parts: the blocks stay");

        BlockPos dressed = ground(X, Z + 30);
        for (int dx = -2; dx <= 2; dx += 2) set(ground(X + dx, Z + 30).above(), Blocks.POPPY);
        // GROUND | PLANTS turns every top in the 5 by 5 square to sand and removes the poppies.
        dab(biome(dressed, 6, Biomes.DESERT, BiomeTools.PAINT, GROUND | PLANTS));
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                BlockPos top = ground(X + dx, Z + 30 + dz);
                assertTrue(is(top, Blocks.SAND), top + " " + at(top));
                assertFalse(is(top.above(), Blocks.POPPY));
            }
        }

        BlockPos lake = new BlockPos(110, NoiseBasedChunkGenerator.SEA_LEVEL, 40);
        // Only the water part is chosen, so just the water reacts to the frozen ocean.
        dab(biome(lake, 6, Biomes.FROZEN_OCEAN, BiomeTools.PAINT, WATER));
        assertTrue(is(lake, Blocks.ICE), "the lake top freezes");
        // Only the top water block freezes; the water below stays liquid.
        assertTrue(is(lake.offset(0, -1, 0), Blocks.WATER));
    }

    @Test
    void biomeReplaceTakesOnlyTheBiomeUnderTheCursor() {
        // plains at x 96, beach from x 100 on
        BlockPos center = ground(97, 2);
        // These two checks pin down the starting layout that the rest of the test relies on.
        assertEquals(Biomes.PLAINS, groundBiome(97, 2));
        assertEquals(Biomes.BEACH, groundBiome(101, 2));
        Map<Long, ResourceKey<Biome>> before = new HashMap<>();
        // An 8 by 8 grid of quart-column samples, x 84 to 112 and z -12 to 16 in steps of 4, which
        // covers the brush and well beyond it.
        for (int x = 84; x <= 112; x += 4) {
            for (int z = -12; z <= 16; z += 4) before.put(BlockPos.asLong(x, 0, z), groundBiome(x, z));
        }
        dab(biome(center, 6, Biomes.DESERT, BiomeTools.REPLACE, 0));
        assertEquals(Biomes.DESERT, groundBiome(97, 2));
        assertEquals(Biomes.BEACH, groundBiome(101, 2));
        for (Map.Entry<Long, ResourceKey<Biome>> entry : before.entrySet()) {
            BlockPos pos = BlockPos.of(entry.getKey());
            ResourceKey<Biome> now = groundBiome(pos.getX(), pos.getZ());
            // Each sample is either unchanged or a plains sample turned desert; beach samples,
            // even inside the brush, never change.
            assertTrue(now == entry.getValue() || entry.getValue() == Biomes.PLAINS && now == Biomes.DESERT, pos + " " + now);
        }
    }

    @Test
    void biomeFillFloodsTheConnectedColumnsOfTheBiomeUnderTheCursor() {
        BlockPos center = ground(X, Z);
        // Painting jungle first makes a connected patch with a known shape for the fill to flood.
        dab(biome(center, 6, Biomes.JUNGLE, BiomeTools.PAINT, 0));
        Map<Long, ResourceKey<Biome>> patch = new HashMap<>();
        for (int x = X - 16; x <= X + 16; x += 4) {
            for (int z = Z - 16; z <= Z + 16; z += 4) patch.put(BlockPos.asLong(x, 0, z), groundBiome(x, z));
        }
        assertTrue(patch.values().stream().filter(Biomes.JUNGLE::equals).count() > 4);

        // The size is only 1, yet the checks below expect every jungle sample in the patch to turn
        // desert, so the flood follows the connected biome rather than the brush size.
        dab(biome(center, 1, Biomes.DESERT, BiomeTools.FILL, 0));
        for (Map.Entry<Long, ResourceKey<Biome>> entry : patch.entrySet()) {
            BlockPos pos = BlockPos.of(entry.getKey());
            // Samples that were not jungle keep their biome.
            assertEquals(entry.getValue() == Biomes.JUNGLE ? Biomes.DESERT : entry.getValue(), groundBiome(pos.getX(), pos.getZ()), pos.toString());
        }
    }

    @Test
    void biomeUndergroundFillsABallAndLeavesTheSurface() {
        // Y 20 is well below the plains ground here.
        BlockPos cave = new BlockPos(X, 20, Z);
        dab(biome(cave, 6, Biomes.LUSH_CAVES, BiomeTools.UNDERGROUND, GROUND | PLANTS | WATER));
        // size 6: a ball two quarts across around the cursor's quart
        assertEquals(Biomes.LUSH_CAVES, biomeKey(cave));
        // Y 20 is in quart 5 and y 28 is in quart 7, still inside the ball, while y 32 (quart 8,
        // checked below) is outside it.
        assertEquals(Biomes.LUSH_CAVES, biomeKey(cave.offset(0, 8, 0)));
        assertEquals(Biomes.LUSH_CAVES, biomeKey(cave.offset(-8, 0, 0)));
        assertEquals(Biomes.PLAINS, biomeKey(cave.offset(0, 12, 0)));
        assertEquals(Biomes.PLAINS, groundBiome(X, Z));
        // All three parts are set, yet the ground block is still grass, because the underground
        // mode changes biomes only.
        assertTrue(is(ground(X, Z), Blocks.GRASS_BLOCK), "no block changes underground");
    }

    @Test
    void anUnknownBiomeChangesNothing() {
        BlockPos center = ground(X, Z);
        // A key with no registered biome behind it.
        ResourceKey<Biome> nowhere = ResourceKey.create(Registries.BIOME, Identifier.fromNamespaceAndPath("terrabrush", "nowhere"));
        dab(biome(center, 6, nowhere, BiomeTools.PAINT, GROUND | PLANTS | WATER));
        assertEquals(Biomes.PLAINS, biomeKey(center));
        assertTrue(is(center, Blocks.GRASS_BLOCK));
        HistoryListPayload history = last(game.player(), HistoryListPayload.class);
        // A history list that was never sent counts the same as one with an empty undo list.
        assertTrue(history == null || history.undo().isEmpty(), "nothing to undo");
    }
}
