/*
 * Checks each NaturalBlocks predicate on block states alone, with no level, by listing blocks it
 * must accept and states it must refuse. The refused list takes states rather than blocks, so it
 * can hold a waterlogged slab. That slab is a built block holding water, which the predicates
 * judge differently.
 */
package com.galnetec.terrabrush.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** Each predicate against a block of each kind. */
class NaturalBlocksTest {
    private static void check(Predicate<BlockState> predicate, List<Block> yes, List<BlockState> no) {
        // Accepted blocks are tested at their default state, and the block or state name becomes
        // the failure message.
        for (Block block : yes) assertEquals(true, predicate.test(block.defaultBlockState()), block.toString());
        for (BlockState state : no) assertEquals(false, predicate.test(state), state.toString());
    }

    private static BlockState waterlogged() {
        return Blocks.OAK_SLAB.defaultBlockState().setValue(BlockStateProperties.WATERLOGGED, true);
    }

    @Test
    void groundIsTerrainOresAndBedrock() {
        // Ice, ores and bedrock count as ground; logs, leaves and plants do not, and neither do
        // planks or bricks.
        check(NaturalBlocks::isGround, List.of(Blocks.GRASS_BLOCK, Blocks.DIRT, Blocks.STONE, Blocks.SAND, Blocks.GRAVEL,
                Blocks.ICE, Blocks.NETHERRACK, Blocks.IRON_ORE, Blocks.BEDROCK),
                List.of(Blocks.OAK_LOG.defaultBlockState(), Blocks.OAK_LEAVES.defaultBlockState(),
                        Blocks.SHORT_GRASS.defaultBlockState(), Blocks.OAK_PLANKS.defaultBlockState(),
                        Blocks.STONE_BRICKS.defaultBlockState(), Blocks.WATER.defaultBlockState(), Blocks.AIR.defaultBlockState()));
    }

    @Test
    void vegetationIsPlantsTreesAndCrops() {
        // Logs and leaves count as vegetation, not as ground.
        check(NaturalBlocks::isVegetation, List.of(Blocks.SHORT_GRASS, Blocks.POPPY, Blocks.TALL_GRASS, Blocks.OAK_SAPLING,
                Blocks.WHEAT, Blocks.VINE, Blocks.OAK_LOG, Blocks.OAK_LEAVES),
                List.of(Blocks.DIRT.defaultBlockState(), Blocks.OAK_PLANKS.defaultBlockState(), Blocks.WATER.defaultBlockState()));
    }

    @Test
    void naturalLeavesOutBuiltBlocks() {
        // Holding water does not make the slab natural.
        check(NaturalBlocks::isNatural, List.of(Blocks.STONE, Blocks.WATER, Blocks.POPPY, Blocks.KELP, Blocks.SNOW),
                List.of(Blocks.OAK_PLANKS.defaultBlockState(), Blocks.GLASS.defaultBlockState(), waterlogged()));
    }

    @Test
    void liquidsAreFluidBlocksAndWaterIsAnyWater() {
        // Level 3 makes a flowing water state rather than a source.
        BlockState flowing = Blocks.WATER.defaultBlockState().setValue(BlockStateProperties.LEVEL, 3);
        check(NaturalBlocks::isLiquid, List.of(Blocks.WATER, Blocks.LAVA),
                List.of(waterlogged(), Blocks.SEAGRASS.defaultBlockState(), Blocks.STONE.defaultBlockState()));
        assertEquals(true, NaturalBlocks.isLiquid(flowing));
        check(NaturalBlocks::isWater, List.of(Blocks.WATER, Blocks.SEAGRASS, Blocks.KELP),
                List.of(Blocks.LAVA.defaultBlockState(), Blocks.STONE.defaultBlockState()));
        // A waterlogged slab counts as water but not as a liquid, as seagrass and kelp do, while
        // only fluid blocks count as liquids.
        assertEquals(true, NaturalBlocks.isWater(waterlogged()));
        check(NaturalBlocks::isWaterPlant, List.of(Blocks.SEAGRASS, Blocks.TALL_SEAGRASS, Blocks.KELP, Blocks.KELP_PLANT),
                List.of(Blocks.WATER.defaultBlockState(), Blocks.SHORT_GRASS.defaultBlockState(), waterlogged()));
    }
}
