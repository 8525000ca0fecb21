// Stand-in for Minecraft's BlockTags (host API; the host can't be had here).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/** The vanilla block tags the mod names; their members are bound where the blocks are made. */
public final class BlockTags {
    /**
     * Only these tags are declared here; Minecraft's BlockTags declares many more, such as PLANKS
     * and WOOL.
     */
    public static final TagKey<Block> BASE_STONE_NETHER = create("base_stone_nether");
    public static final TagKey<Block> BASE_STONE_OVERWORLD = create("base_stone_overworld");
    public static final TagKey<Block> DIRT = create("dirt");
    public static final TagKey<Block> FLOWERS = create("flowers");
    public static final TagKey<Block> GRASS_BLOCKS = create("grass_blocks");
    public static final TagKey<Block> ICE = create("ice");
    public static final TagKey<Block> LEAVES = create("leaves");
    public static final TagKey<Block> LOGS = create("logs");
    public static final TagKey<Block> MOSS_BLOCKS = create("moss_blocks");
    public static final TagKey<Block> MUD = create("mud");
    public static final TagKey<Block> NYLIUM = create("nylium");
    public static final TagKey<Block> SAND = create("sand");
    public static final TagKey<Block> SAPLINGS = create("saplings");
    public static final TagKey<Block> SNOW = create("snow");
    public static final TagKey<Block> SUBSTRATE_OVERWORLD = create("substrate_overworld");
    public static final TagKey<Block> TERRACOTTA = create("terracotta");

    private BlockTags() {
    }

    private static TagKey<Block> create(String name) {
        return TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
    }
}
