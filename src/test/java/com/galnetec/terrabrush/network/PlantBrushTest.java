/*
 * Tests the trees, plants and boulder brushes through DabHost, each with one dab on the generated
 * ground at (54, 14). The tests read the blocks in boxes around the click. Trees must be of the
 * picked species and have undergrowth, and a column that is not grass must give the reason instead
 * of a tree. Tall plants must stand as whole lower and upper halves on grass, crops must sit on
 * wet farmland at the asked growth, and boulders must rise above the generated ground.
 */
package com.galnetec.terrabrush.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.galnetec.terrabrush.tool.BrushTool;
import com.galnetec.terrabrush.tool.PlantSettings;
import com.galnetec.terrabrush.tool.TreeSpecies;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.FarmlandBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/** The trees, plants and boulder brushes, as the client dabs them. */
class PlantBrushTest extends DabHost {

    /**
     * Keeps the default height 6..12, spacing 5 and undergrowth on; only species, density, plant
     * kinds and growth change.
     */
    private static PlantSettings plants(List<TreeSpecies> species, float density, List<Block> kinds, float growth) {
        return new PlantSettings(species, 6, 12, density, 5, 0, 0.5F, kinds, growth, true, List.of());
    }

    @Test
    void treesGrowOnTheGrassWithUndergrowth() {
        BlockPos at = ground(54, 14);
        Dab dab = new Dab(BrushTool.TREES, at);
        dab.size = 10;
        dab.plants = plants(List.of(TreeSpecies.BIRCH), 1.0F, List.of(), 1.0F);
        apply(dab);
        // The box reaches 14 sideways from a size-10 dab and 30 up, so crowns past the disc are
        // counted too.
        BlockPos low = at.offset(-14, -10, -14);
        BlockPos high = at.offset(14, 30, 14);
        assertTrue(count(low, high, Blocks.BIRCH_LOG) >= 6, "trunks");
        assertTrue(count(low, high, Blocks.BIRCH_LEAVES) > 20, "crowns");
        int undergrowth = 0;
        for (Block plant : List.of(Blocks.FERN, Blocks.BUSH, Blocks.LEAF_LITTER, Blocks.LARGE_FERN,
                Blocks.SWEET_BERRY_BUSH)) {
            undergrowth += count(low, high, plant); // the generator grows none of these
        }
        assertTrue(undergrowth > 0, "undergrowth round the trunks");
        // The dab's birch setting replaces the oak in PLANTS.
        assertEquals(0, count(low, high, Blocks.OAK_LOG), "only the picked species");
    }

    @Test
    void aTreeThatFitsNowhereSaysWhy() {
        BlockPos at = ground(54, 14);
        // Flag 3 makes the block change update neighbours and reach clients. Stone on the clicked
        // column with air above leaves no grass there.
        level.setBlock(at, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(at.above(), Blocks.AIR.defaultBlockState(), 3);
        Dab dab = new Dab(BrushTool.TREES, at);
        dab.size = 1; // one tree, on the clicked column
        apply(dab);
        assertEquals(1, printed("[Dev overlay] No tree: trees only grow on grass"));
        // No tree of the default oak was grown near the click.
        assertEquals(0, count(at.offset(-3, 0, -3), at.offset(3, 15, 3), Blocks.OAK_LOG));
    }

    @Test
    void twoBlockPlantsStandWhole() {
        BlockPos at = ground(54, 14);
        Dab dab = new Dab(BrushTool.PLANTS, at);
        dab.size = 5;
        dab.plants = plants(List.of(), 1.0F, List.of(Blocks.SUNFLOWER), 1.0F);
        apply(dab);
        int lower = 0;
        for (BlockPos pos : BlockPos.betweenClosed(at.offset(-5, -8, -5), at.offset(5, 8, 5))) {
            BlockState state = level.getBlockState(pos);
            // Only lower halves are counted; each one must have grass below it and an upper half
            // above it.
            if (!state.is(Blocks.SUNFLOWER) || state.getValue(DoublePlantBlock.HALF) != DoubleBlockHalf.LOWER) continue;
            lower++;
            assertTrue(level.getBlockState(pos.below()).is(Blocks.GRASS_BLOCK), "on the grass at " + pos);
            BlockState upper = level.getBlockState(pos.above());
            assertTrue(upper.is(Blocks.SUNFLOWER) && upper.getValue(DoublePlantBlock.HALF) == DoubleBlockHalf.UPPER,
                    "top half over " + pos);
        }
        assertTrue(lower > 40, "most free columns of the disc: " + lower);
        // The box reaches one block higher than the scan, to hold the top halves. Exactly twice
        // the lower halves means no half stands alone.
        assertEquals(2 * lower, count(at.offset(-5, -8, -5), at.offset(5, 9, 5), Blocks.SUNFLOWER));
    }

    @Test
    void cropsTillTheirGroundIntoWetFarmland() {
        BlockPos at = ground(54, 14);
        Dab dab = new Dab(BrushTool.PLANTS, at);
        dab.size = 4;
        dab.plants = plants(List.of(), 1.0F, List.of(Blocks.WHEAT), 0.5F);
        apply(dab);
        int wheat = 0;
        for (BlockPos pos : BlockPos.betweenClosed(at.offset(-4, -8, -4), at.offset(4, 8, 4))) {
            BlockState state = level.getBlockState(pos);
            if (!state.is(Blocks.WHEAT)) continue;
            wheat++;
            // A growth of 0.5 across ages 0..7 is 3.5; the brush sets age 4.
            assertEquals(4, state.getValue(BlockStateProperties.AGE_7), "half grown: age 0..7 at 0.5");
            BlockState soil = level.getBlockState(pos.below());
            // Moisture 7 is the wettest farmland.
            assertTrue(soil.is(Blocks.FARMLAND) && soil.getValue(FarmlandBlock.MOISTURE) == 7,
                    "wet farmland under " + pos);
        }
        assertTrue(wheat > 20, "wheat on the disc: " + wheat);
        // Every farmland block has wheat on it; no ground was tilled without a crop.
        assertEquals(wheat, count(at.offset(-4, -8, -4), at.offset(4, 8, 4), Blocks.FARMLAND));
    }

    @Test
    void bouldersSitOnTheGround() {
        BlockPos at = ground(54, 14);
        Dab dab = new Dab(BrushTool.BOULDER, at);
        dab.size = 6;
        // toolMode carries the boulder size for this tool.
        dab.toolMode = 3; // BrushSettings.boulderSize
        apply(dab);
        int rock = 0;
        for (BlockPos pos : BlockPos.betweenClosed(at.offset(-10, -6, -10), at.offset(10, 10, 10))) {
            // Blocks at or below the generated surface are skipped, so the ground's own stone
            // isn't counted.
            if (pos.getY() <= ground(pos.getX(), pos.getZ()).getY()) continue; // above the generated ground only
            BlockState state = level.getBlockState(pos);
            if (state.is(Blocks.STONE) || state.is(Blocks.ANDESITE) || state.is(Blocks.COBBLESTONE)
                    || state.is(Blocks.MOSSY_COBBLESTONE)) rock++;
        }
        assertTrue(rock > 0, "rock above the ground: " + rock);
        // The dab is recorded in history as a single Boulders step.
        assertEquals("Boulders", last(game.player(), HistoryListPayload.class).undo().get(0).label());
    }
}
