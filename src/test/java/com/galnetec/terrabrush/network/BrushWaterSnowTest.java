/*
 * Runs the water and snow brushes and checks which block each cell holds at one height across an
 * 11 x 11 square. The tests dab either on flat grass laid at X, Z or on an existing lake. The
 * water helper fixes size 3 and the HARD style, packing mode and fluid into the single tool value,
 * and the fill test also checks the overlay messages printed. Steps within a test build on each
 * other: drain acts on what the earlier add placed, and each melt removes layers that the adds
 * piled up.
 */
package com.galnetec.terrabrush.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BiPredicate;

import org.junit.jupiter.api.Test;

import com.galnetec.terrabrush.tool.BrushRequest;
import com.galnetec.terrabrush.tool.BrushTool;
import com.galnetec.terrabrush.tool.SnowTools;
import com.galnetec.terrabrush.tool.WaterTools;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;

/** The water brush adds, fills, drains and waterlogs, with water or lava; the snow brush adds, melts, freezes and thaws. */
class BrushWaterSnowTest extends BrushDabs {
    private static final int X = 40, Z = 0;
    /** A lake: the ground lies at y 55 to 58, the water up to sea level. */
    private static final int LAKE_X = 110, LAKE_Z = 40;

    /**
     * Mode and fluid are combined by WaterTools.pack into the one value the brush carries. targetY
     * may be BrushRequest.NO_TARGET.
     */
    private BrushRequest water(BlockPos center, int mode, int fluid, int targetY) {
        return brush(BrushTool.WATER, center, 3, targetY, null, HARD, WaterTools.pack(mode, fluid));
    }

    /** For every column within 5 of (x, z), the cell at y holds {@code block} exactly where {@code where} says. */
    private void assertLayer(int x, int y, int z, Block block, BiPredicate<Integer, Integer> where) {
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                // Both directions are checked: the block must be there where the predicate holds
                // and absent everywhere else in the square.
                assertEquals(where.test(dx, dz), is(new BlockPos(x + dx, y, z + dz), block), block + " at " + dx + ", " + dz);
            }
        }
    }

    @Test
    void waterAddsASourceOnEveryColumnAndDrainTakesOnlyItsOwnFluid() {
        flat(X, Z, 8, 80, Blocks.GRASS_BLOCK);
        BlockPos center = new BlockPos(X, 80, Z);
        dab(water(center, WaterTools.ADD, WaterTools.FLUID_WATER, BrushRequest.NO_TARGET));
        // The sources sit on the first cell above the grass at 80, only on columns inside the
        // brush.
        assertLayer(X, 81, Z, Blocks.WATER, (dx, dz) -> inside(dx, dz, 3));
        dab(water(center, WaterTools.DRAIN, WaterTools.FLUID_WATER, BrushRequest.NO_TARGET));
        // Draining with the same fluid clears every source in the square.
        assertLayer(X, 81, Z, Blocks.AIR, (dx, dz) -> true);

        flat(X + 30, Z, 8, 80, Blocks.GRASS_BLOCK);
        BlockPos lava = new BlockPos(X + 30, 80, Z);
        dab(water(lava, WaterTools.ADD, WaterTools.FLUID_LAVA, BrushRequest.NO_TARGET));
        assertLayer(X + 30, 81, Z, Blocks.LAVA, (dx, dz) -> inside(dx, dz, 3));
        // Draining water over lava leaves the lava in place, because drain removes only the fluid
        // it is given.
        dab(water(lava, WaterTools.DRAIN, WaterTools.FLUID_WATER, BrushRequest.NO_TARGET));
        assertLayer(X + 30, 81, Z, Blocks.LAVA, (dx, dz) -> inside(dx, dz, 3));
        dab(water(lava, WaterTools.DRAIN, WaterTools.FLUID_LAVA, BrushRequest.NO_TARGET));
        assertLayer(X + 30, 81, Z, Blocks.AIR, (dx, dz) -> true);
    }

    @Test
    void waterFillsAPitUpToThePickedHeightAndAsksForOneWithout() {
        flat(X, Z, 8, 80, Blocks.GRASS_BLOCK);
        // A 5 x 5 pit three blocks deep is cut from y 78 to 80, leaving its floor at 77.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(X - 2, 78, Z - 2), new BlockPos(X + 2, 80, Z + 2))) set(pos, Blocks.AIR);
        BlockPos floor = new BlockPos(X, 77, Z);

        // Without a picked height, fill places nothing and prints a single hint instead.
        dab(water(floor, WaterTools.FILL, WaterTools.FLUID_WATER, BrushRequest.NO_TARGET));
        assertEquals(1, printed("[Dev overlay] Middle-click the height to fill up to first"));
        // A target level with the clicked floor is refused with a message, and the cell above the
        // floor stays air.
        dab(water(floor, WaterTools.FILL, WaterTools.FLUID_WATER, 77));
        assertEquals(1, printed("[Dev overlay] The cursor is above the picked height; pick a higher one or aim lower"));
        assertTrue(at(floor.above()).isAir());

        // With y 80 picked, water fills the pit's air from 78 through 80. The floor at 77 and the
        // cell at 81 stay without water, as do the columns outside the pit.
        dab(water(floor, WaterTools.FILL, WaterTools.FLUID_WATER, 80));
        for (int y = 77; y <= 81; y++) {
            // Copied into a local because the lambda below needs an effectively final value.
            int level = y;
            assertLayer(X, y, Z, Blocks.WATER, (dx, dz) -> level >= 78 && level <= 80 && Math.abs(dx) <= 2 && Math.abs(dz) <= 2);
        }
    }

    @Test
    void waterlogFlagsTheBlocksThatCanHoldWaterAndPlacesNone() {
        flat(X, Z, 8, 80, Blocks.GRASS_BLOCK);
        BlockPos near = new BlockPos(X + 1, 81, Z);
        BlockPos high = new BlockPos(X - 2, 83, Z + 1);
        BlockPos far = new BlockPos(X + 5, 81, Z);
        // Three oak slabs: near the centre, two blocks higher within the brush, and five columns
        // away, outside the size-3 brush.
        for (BlockPos pos : new BlockPos[] {near, high, far}) set(pos, Blocks.OAK_SLAB);
        dab(water(new BlockPos(X, 80, Z), WaterTools.WATERLOG, WaterTools.FLUID_WATER, BrushRequest.NO_TARGET));
        assertTrue(at(near).getValue(BlockStateProperties.WATERLOGGED));
        assertTrue(at(high).getValue(BlockStateProperties.WATERLOGGED));
        assertFalse(at(far).getValue(BlockStateProperties.WATERLOGGED), "outside the brush");
        // Waterlogging sets the flag only, so no water block appears anywhere at y 82.
        assertLayer(X, 82, Z, Blocks.WATER, (dx, dz) -> false);
    }

    private BlockState snow(int layers) {
        return Blocks.SNOW.defaultBlockState().setValue(SnowLayerBlock.LAYERS, layers);
    }

    @Test
    void snowPilesLayersOnTheGroundAndMeltTakesThemOff() {
        flat(X, Z, 8, 80, Blocks.GRASS_BLOCK);
        BlockPos center = new BlockPos(X, 80, Z);
        dab(brush(BrushTool.SNOW, center, 3, SnowTools.ADD));
        dab(brush(BrushTool.SNOW, center, 3, SnowTools.ADD));
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                BlockPos ground = new BlockPos(X + dx, 80, Z + dz);
                boolean in = inside(dx, dz, 3);
                // two layers a dab at full weight
                assertEquals(in ? snow(4) : Blocks.AIR.defaultBlockState(), at(ground.above()));
                // The grass under the snow becomes snowy, and only inside the brush.
                assertEquals(in, at(ground).getValue(BlockStateProperties.SNOWY));
            }
        }
        dab(brush(BrushTool.SNOW, center, 3, SnowTools.MELT));
        assertLayer(X, 81, Z, Blocks.SNOW, (dx, dz) -> inside(dx, dz, 3));
        // One melt dab takes two layers back off, leaving 2 of the 4.
        assertEquals(snow(2), at(center.above()));
        dab(brush(BrushTool.SNOW, center, 3, SnowTools.MELT));
        assertLayer(X, 81, Z, Blocks.AIR, (dx, dz) -> true);
        // Once the last layers melt, the grass loses its snowy flag.
        assertFalse(at(center).getValue(BlockStateProperties.SNOWY));
    }

    @Test
    void snowFreezesTheLakeTopAndThawsItAgain() {
        int sea = NoiseBasedChunkGenerator.SEA_LEVEL;
        BlockPos center = new BlockPos(LAKE_X, sea, LAKE_Z);
        dab(brush(BrushTool.SNOW, center, 3, SnowTools.FREEZE));
        // Ice appears only on the top water cell at sea level, within the brush.
        assertLayer(LAKE_X, sea, LAKE_Z, Blocks.ICE, (dx, dz) -> inside(dx, dz, 3));
        // The water beneath the ice stays water in every column.
        assertLayer(LAKE_X, sea - 1, LAKE_Z, Blocks.WATER, (dx, dz) -> true);
        dab(brush(BrushTool.SNOW, center, 3, SnowTools.THAW));
        // Thaw turns the ice back into water at sea level throughout the square.
        assertLayer(LAKE_X, sea, LAKE_Z, Blocks.WATER, (dx, dz) -> true);
    }
}
