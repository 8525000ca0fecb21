/*
 * Supplies the block lists the palette offers: terrain, plants, saplings, building blocks, and
 * every block that has an item. Each list is built on its first request, stored as an unmodifiable
 * copy in a static field and returned unchanged afterwards, so later registry or config changes
 * are not picked up. Tag-based lists are gathered into a LinkedHashSet, which keeps
 * first-insertion order and drops duplicates. All lists except saplings leave out blocks whose
 * item is air.
 */
package com.galnetec.terrabrush.client.gui;

import com.galnetec.terrabrush.Config;
import com.galnetec.terrabrush.tool.ModTrees;
import com.galnetec.terrabrush.tool.NaturalBlocks;
import com.galnetec.terrabrush.tool.TreeSpecies;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockPalette {

    private static List<Block> terrain;
    private static List<Block> all;
    private static List<Block> plants;
    private static List<Block> building;
    private static List<Block> saplings;

    /**
     * Tree species saplings come first in enum order, followed by any other registry block
     * ModTrees.isSapling accepts. The contains check skips species that were already added.
     */
    public static List<Block> saplings() {
        if (saplings == null) {
            List<Block> list = new ArrayList<>();
            for (TreeSpecies species : TreeSpecies.values()) list.add(species.sapling);
            for (Block block : BuiltInRegistries.BLOCK) {
                if (!list.contains(block) && ModTrees.isSapling(block)) {
                    list.add(block);
                }
            }
            saplings = List.copyOf(list);
        }
        return saplings;
    }

    /**
     * Hand-picked plants lead in the listed order, and tag and registry entries follow. Vegetation
     * blocks whose default state holds a fluid are skipped, and the final pass drops item-less
     * blocks and anything tagged as leaves.
     */
    public static List<Block> plants() {
        if (plants == null) {
            Set<Block> set = new LinkedHashSet<>();
            set.add(Blocks.SHORT_GRASS);
            set.add(Blocks.TALL_GRASS);
            set.add(Blocks.FERN);
            set.add(Blocks.LARGE_FERN);
            set.add(Blocks.BUSH);
            set.add(Blocks.FIREFLY_BUSH);
            set.add(Blocks.SWEET_BERRY_BUSH);
            set.add(Blocks.DEAD_BUSH);
            set.add(Blocks.SHORT_DRY_GRASS);
            set.add(Blocks.TALL_DRY_GRASS);
            addTag(set, BlockTags.FLOWERS);
            set.add(Blocks.PINK_PETALS);
            set.add(Blocks.WILDFLOWERS);
            set.add(Blocks.LEAF_LITTER);
            set.add(Blocks.BROWN_MUSHROOM);
            set.add(Blocks.RED_MUSHROOM);
            addTag(set, BlockTags.SAPLINGS);
            set.add(Blocks.WHEAT);
            set.add(Blocks.CARROTS);
            set.add(Blocks.POTATOES);
            set.add(Blocks.BEETROOTS);
            set.add(Blocks.TORCHFLOWER_CROP);
            set.add(Blocks.PUMPKIN);
            set.add(Blocks.MELON);
            for (Block block : BuiltInRegistries.BLOCK) {
                if (block instanceof VegetationBlock
                        && block.defaultBlockState().getFluidState().isEmpty()) {
                    set.add(block);
                }
            }
            set.removeIf(block -> block.asItem() == Items.AIR || block.defaultBlockState().is(BlockTags.LEAVES));
            plants = List.copyOf(set);
        }
        return plants;
    }

    private BlockPalette() {
    }

    /**
     * Order follows the calls below: grass and soils, sand and loose blocks, overworld stone,
     * terracotta, snow and ice, then Nether and End blocks. A block already added by an earlier
     * tag keeps its earlier place.
     */
    public static List<Block> terrain() {
        if (terrain == null) {
            Set<Block> set = new LinkedHashSet<>();
            addTag(set, BlockTags.GRASS_BLOCKS);
            addTag(set, BlockTags.DIRT);
            addTag(set, BlockTags.MUD);
            addTag(set, BlockTags.MOSS_BLOCKS);
            addTag(set, BlockTags.SAND);
            set.add(Blocks.GRAVEL);
            set.add(Blocks.CLAY);
            // Mud may already be present from the MUD tag, in which case the set keeps its first
            // position.
            set.add(Blocks.MUD);
            set.add(Blocks.PACKED_MUD);
            addTag(set, BlockTags.BASE_STONE_OVERWORLD);
            set.add(Blocks.COBBLESTONE);
            set.add(Blocks.MOSSY_COBBLESTONE);
            set.add(Blocks.SANDSTONE);
            set.add(Blocks.RED_SANDSTONE);
            addTag(set, BlockTags.TERRACOTTA);
            set.add(Blocks.SNOW_BLOCK);
            set.add(Blocks.POWDER_SNOW);
            addTag(set, BlockTags.ICE);
            addTag(set, BlockTags.BASE_STONE_NETHER);
            addTag(set, BlockTags.NYLIUM);
            set.add(Blocks.SOUL_SAND);
            set.add(Blocks.SOUL_SOIL);
            set.add(Blocks.END_STONE);
            set.removeIf(block -> block.asItem() == Items.AIR);
            terrain = List.copyOf(set);
        }
        return terrain;
    }

    public static List<Block> building() {
        if (building == null) {
            // Read only on the first call, and entries are compared against the full registry id
            // string.
            Set<String> protectedIds = new HashSet<>(Config.PROTECTED_BLOCKS.get());
            List<Block> list = new ArrayList<>();
            for (Block block : BuiltInRegistries.BLOCK) {
                if (block.asItem() == Items.AIR) continue;
                Identifier key = BuiltInRegistries.BLOCK.getKey(block);
                if (protectedIds.contains(key.toString())) continue;
                if (key.getPath().startsWith("infested_")) continue;
                BlockState state = block.defaultBlockState();
                // Skips block entities, vegetation, and blocks whose collision shape at the origin
                // of an empty block getter is not a full cube. Any RuntimeException from these
                // checks also skips the block rather than failing the whole list.
                try {
                    if (state.hasBlockEntity()) continue;
                    if (NaturalBlocks.isVegetation(state)) continue;
                    if (!Block.isShapeFullBlock(state.getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO))) {
                        continue;
                    }
                } catch (RuntimeException e) {
                    continue;
                }
                list.add(block);
            }
            building = List.copyOf(list);
        }
        return building;
    }

    /**
     * Every registered block that has an item, in registry iteration order.
     */
    public static List<Block> all() {
        if (all == null) {
            List<Block> list = new ArrayList<>();
            for (Block block : BuiltInRegistries.BLOCK) {
                if (block.asItem() != Items.AIR) list.add(block);
            }
            all = List.copyOf(list);
        }
        return all;
    }

    private static void addTag(Set<Block> set, TagKey<Block> tag) {
        // Adds each block in the tag. getTagOrEmpty yields nothing for a tag with no entries, so
        // no null check is needed.
        for (Holder<Block> holder : BuiltInRegistries.BLOCK.getTagOrEmpty(tag)) {
            set.add(holder.value());
        }
    }
}
