/*
 * Groups block states into the kinds the terrain tools act on. isGround checks a fixed block set
 * and then a list of tags, and isLiquid, isWater and isWaterPlant test the block class, the fluid
 * state and a small plant set. isNatural combines all of these with snow and ice, and the other
 * tools use them to decide what they may paint or clear.
 */
package com.galnetec.terrabrush.tool;

import com.galnetec.terrabrush.TerraBrushTags;

import java.util.List;
import java.util.Set;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.Tags;

/**
 * What the tools count as natural: ground, liquids, plants and snow, as opposed to blocks players
 * build with.
 */
public final class NaturalBlocks {
    /** The terrain tags of the block palette's terrain page, plus ores. */
    private static final List<TagKey<Block>> GROUND_TAGS = List.of(BlockTags.GRASS_BLOCKS, BlockTags.DIRT,
            BlockTags.MUD, BlockTags.MOSS_BLOCKS, BlockTags.SAND, BlockTags.BASE_STONE_OVERWORLD, BlockTags.TERRACOTTA,
            BlockTags.ICE, BlockTags.BASE_STONE_NETHER, BlockTags.NYLIUM, Tags.BlockItems.ORES.block());
    /** The palette's loose terrain blocks, plus bedrock. */
    private static final Set<Block> GROUND_BLOCKS = Set.of(Blocks.GRAVEL, Blocks.CLAY, Blocks.MUD, Blocks.PACKED_MUD,
            Blocks.COBBLESTONE, Blocks.MOSSY_COBBLESTONE, Blocks.SANDSTONE, Blocks.RED_SANDSTONE, Blocks.SNOW_BLOCK,
            Blocks.POWDER_SNOW, Blocks.SOUL_SAND, Blocks.SOUL_SOIL, Blocks.END_STONE, Blocks.BEDROCK);
    /** Plants that hold their water themselves, with no waterlogged property. */
    private static final Set<Block> WATER_PLANTS = Set.of(Blocks.SEAGRASS, Blocks.TALL_SEAGRASS, Blocks.KELP,
            Blocks.KELP_PLANT);

    private NaturalBlocks() {}

    /** Natural terrain: soil, sand, stone, ice, ores and bedrock; not logs, plants or built blocks. */
    public static boolean isGround(BlockState state) {
        // The set lookup runs first, and the tags are then tried in list order, stopping at the
        // first hit.
        if (GROUND_BLOCKS.contains(state.getBlock())) return true;
        for (TagKey<Block> tag : GROUND_TAGS) {
            if (state.is(tag)) return true;
        }
        return false;
    }

    /** Plants, saplings, crops, vines, logs and leaves. */
    public static boolean isVegetation(BlockState state) {
        Block block = state.getBlock();
        // Logs and leaves count here, so callers that want only small plants have to exclude them,
        // as BiomeConvert.isPlant does.
        return block instanceof VegetationBlock || block instanceof VineBlock || state.is(TerraBrushTags.SAPLINGS)
                || state.is(BlockTags.FLOWERS) || state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES);
    }

    /** Anything the world generator makes: ground, liquids, plants, water plants, snow and ice. */
    public static boolean isNatural(BlockState state) {
        return isGround(state) || isLiquid(state) || isVegetation(state) || isWaterPlant(state)
                || state.is(BlockTags.SNOW) || state.is(BlockTags.ICE);
    }

    /** A water or lava block, source or flowing; not a waterlogged block. */
    public static boolean isLiquid(BlockState state) {
        // A waterlogged block is not a LiquidBlock, so it fails this test even though isWater
        // accepts it.
        return state.getBlock() instanceof LiquidBlock;
    }

    /** Any state that holds water: water itself, waterlogged blocks and water plants. */
    public static boolean isWater(BlockState state) {
        // This tests only the fluid, so flowing water qualifies while a dry block of any kind does
        // not.
        return state.getFluidState().is(FluidTags.WATER);
    }

    /** Seagrass and kelp, whose water comes with the plant. */
    public static boolean isWaterPlant(BlockState state) {
        return WATER_PLANTS.contains(state.getBlock());
    }
}
