/*
 * Maps each biome to the blocks that dress its surface and the flora grown on it. The static block
 * fills a table keyed by biome resource key once, at class load. of() consults that table first
 * and otherwise falls through ordered tag checks and then base temperature. Shared Profile
 * constants are built through grass() and plants(), so many biomes point at one instance, and
 * put() assigns one profile to several keys. Plant pools encode weights by repetition: a block
 * with weight 6 occupies six slots of the list.
 */
package com.galnetec.terrabrush.tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.jetbrains.annotations.Nullable;

/**
 * The biome → surface-composition mapping: which block a biome is dressed in
 * (grass, sand, podzol, …), what it grows (flowers, ferns, mushrooms), and how
 * thickly. Biomes without an explicit entry fall back to a profile derived from
 * their tags and climate in {@link #of}.
 */
public final class BiomeProfiles {

    /**
     * One biome's composition: a {@code top} block clads the exposed surface, a
     * {@code filler} block (and, when set, a {@code base}) lies beneath it, and
     * {@code plants} is the weighted flora pool, placed with the given
     * {@code density}.
     */
    public record Profile(@Nullable Block top, Block filler, int depth, @Nullable Block base, List<Block> plants,
                          double density) {
        /** Whether this profile rewrites the ground, i.e. has a {@code top} block. */
        boolean changesGround() {
            // A null top means the profile leaves existing ground untouched, as WATER does; every
            // profile built by grass() has a non-null top.
            return top != null;
        }

        @Nullable
        @Override
        public Block top() {
            return top;
        }

        /**
         * base is null for every profile except BEACH and DRY, which put sandstone under their
         * sand.
         */
        @Nullable
        @Override
        public Block base() {
            return base;
        }
    }

    /**
     * Written only from the static block through put() and direct puts, so every lookup after
     * class initialization sees the complete table.
     */
    private static final Map<ResourceKey<Biome>, Profile> PROFILES = new HashMap<>();

    /** Shared compositions, so the per-biome table below names a role instead of repeating blocks. */
    private static final Profile DEFAULT = grass(0.18, plants(Blocks.SHORT_GRASS, 6, Blocks.TALL_GRASS, 1, Blocks.DANDELION, 1, Blocks.POPPY, 1));
    private static final Profile FOREST = grass(0.2, plants(Blocks.SHORT_GRASS, 6, Blocks.DANDELION, 1, Blocks.POPPY, 1, Blocks.LILY_OF_THE_VALLEY, 1));
    /**
     * Eight pool entries: four ferns, one large fern, one berry bush and two short grass, so half
     * of the pool is ferns.
     */
    private static final Profile TAIGA = grass(0.25, plants(Blocks.FERN, 4, Blocks.LARGE_FERN, 1, Blocks.SWEET_BERRY_BUSH, 1, Blocks.SHORT_GRASS, 2));
    private static final Profile JUNGLE = grass(0.35, plants(Blocks.SHORT_GRASS, 4, Blocks.FERN, 3, Blocks.LARGE_FERN, 1));
    private static final Profile SAVANNA = grass(0.3, plants(Blocks.SHORT_GRASS, 6, Blocks.TALL_GRASS, 3));
    /**
     * Red sand over four blocks of terracotta, with a single-entry dead bush pool at a low density
     * of 0.02.
     */
    private static final Profile BADLANDS = new Profile(Blocks.RED_SAND, Blocks.TERRACOTTA, 4, null, plants(Blocks.DEAD_BUSH, 1), 0.02);
    private static final Profile BEACH = new Profile(Blocks.SAND, Blocks.SAND, 3, Blocks.SANDSTONE, List.of(), 0.0);
    /**
     * Depth 0 and a null top make this the keep-the-ground profile, shared by oceans, rivers and
     * the cave biomes below.
     */
    private static final Profile WATER = new Profile(null, Blocks.DIRT, 0, null, List.of(), 0.0);
    private static final Profile NETHER = new Profile(Blocks.NETHERRACK, Blocks.NETHERRACK, 3, null, List.of(), 0.0);
    private static final Profile END = new Profile(Blocks.END_STONE, Blocks.END_STONE, 3, null, List.of(), 0.0);
    private static final Profile SNOWY = grass(0.02, plants(Blocks.SHORT_GRASS, 1));
    /**
     * Same layering as BEACH, sand over sandstone, but with a dry-plant pool of seven entries at
     * density 0.04.
     */
    private static final Profile DRY = new Profile(Blocks.SAND, Blocks.SAND, 3, Blocks.SANDSTONE, plants(Blocks.DEAD_BUSH, 3, Blocks.SHORT_DRY_GRASS, 3, Blocks.TALL_DRY_GRASS, 1), 0.04);

    static {
        // The weights sum to fifteen entries, so short grass fills 8 of 15 slots and each flower 1
        // of 15.
        PROFILES.put(Biomes.PLAINS, grass(0.3, plants(Blocks.SHORT_GRASS, 8, Blocks.TALL_GRASS, 2, Blocks.DANDELION, 1, Blocks.POPPY, 1, Blocks.OXEYE_DAISY, 1, Blocks.CORNFLOWER, 1, Blocks.AZURE_BLUET, 1)));
        PROFILES.put(Biomes.SUNFLOWER_PLAINS, grass(0.3, plants(Blocks.SHORT_GRASS, 8, Blocks.TALL_GRASS, 2, Blocks.SUNFLOWER, 3, Blocks.DANDELION, 1, Blocks.POPPY, 1)));

        put(SNOWY, Biomes.SNOWY_PLAINS);
        // Shares the WATER instance rather than a copy, so the frozen river keeps its ground
        // exactly like the other waters.
        PROFILES.put(Biomes.FROZEN_RIVER, WATER);
        PROFILES.put(Biomes.SNOWY_TAIGA, grass(0.08, plants(Blocks.FERN, 2, Blocks.SHORT_GRASS, 1)));
        PROFILES.put(Biomes.ICE_SPIKES, new Profile(Blocks.SNOW_BLOCK, Blocks.DIRT, 2, null, List.of(), 0.0));

        put(DRY, Biomes.DESERT);
        PROFILES.put(Biomes.SWAMP, grass(0.2, plants(Blocks.SHORT_GRASS, 4, Blocks.BLUE_ORCHID, 1)));
        PROFILES.put(Biomes.MANGROVE_SWAMP, new Profile(Blocks.MUD, Blocks.MUD, 3, null, List.of(), 0.0));
        put(FOREST, Biomes.FOREST, Biomes.DAPPLED_FOREST);
        PROFILES.put(Biomes.FLOWER_FOREST, grass(0.4, plants(Blocks.SHORT_GRASS, 2, Blocks.DANDELION, 1, Blocks.POPPY, 1, Blocks.ALLIUM, 1, Blocks.AZURE_BLUET, 1, Blocks.RED_TULIP, 1, Blocks.ORANGE_TULIP, 1, Blocks.WHITE_TULIP, 1, Blocks.PINK_TULIP, 1, Blocks.OXEYE_DAISY, 1, Blocks.CORNFLOWER, 1, Blocks.LILY_OF_THE_VALLEY, 1, Blocks.LILAC, 1, Blocks.ROSE_BUSH, 1, Blocks.PEONY, 1)));
        Profile birch = grass(0.22, plants(Blocks.SHORT_GRASS, 6, Blocks.WILDFLOWERS, 2, Blocks.DANDELION, 1, Blocks.POPPY, 1));
        PROFILES.put(Biomes.BIRCH_FOREST, birch);
        PROFILES.put(Biomes.OLD_GROWTH_BIRCH_FOREST, birch);
        PROFILES.put(Biomes.DARK_FOREST, grass(0.15, plants(Blocks.SHORT_GRASS, 4, Blocks.BROWN_MUSHROOM, 1, Blocks.RED_MUSHROOM, 1)));
        PROFILES.put(Biomes.PALE_GARDEN, grass(0.2, plants(Blocks.PALE_MOSS_CARPET, 3, Blocks.CLOSED_EYEBLOSSOM, 1)));
        Profile oldTaiga = new Profile(Blocks.PODZOL, Blocks.DIRT, 3, null, plants(Blocks.FERN, 4, Blocks.LARGE_FERN, 2, Blocks.SWEET_BERRY_BUSH, 1, Blocks.BROWN_MUSHROOM, 1), 0.25);
        PROFILES.put(Biomes.OLD_GROWTH_PINE_TAIGA, oldTaiga);
        PROFILES.put(Biomes.OLD_GROWTH_SPRUCE_TAIGA, oldTaiga);
        put(TAIGA, Biomes.TAIGA);

        put(SAVANNA, Biomes.SAVANNA, Biomes.SAVANNA_PLATEAU, Biomes.WINDSWEPT_SAVANNA);
        Profile windswept = grass(0.12, plants(Blocks.SHORT_GRASS, 4));
        PROFILES.put(Biomes.WINDSWEPT_HILLS, windswept);
        PROFILES.put(Biomes.WINDSWEPT_FOREST, windswept);
        PROFILES.put(Biomes.WINDSWEPT_GRAVELLY_HILLS, new Profile(Blocks.GRAVEL, Blocks.GRAVEL, 3, null, List.of(), 0.0));
        put(JUNGLE, Biomes.JUNGLE, Biomes.SPARSE_JUNGLE);
        // JUNGLE.plants() is usable here because the static field initializers above run in
        // textual order before this block; moving the block above them would read a null JUNGLE.
        PROFILES.put(Biomes.BAMBOO_JUNGLE, new Profile(Blocks.PODZOL, Blocks.DIRT, 3, null, JUNGLE.plants(), 0.35));

        put(BADLANDS, Biomes.BADLANDS, Biomes.ERODED_BADLANDS, Biomes.WOODED_BADLANDS);

        PROFILES.put(Biomes.MEADOW, grass(0.4, plants(Blocks.SHORT_GRASS, 6, Blocks.TALL_GRASS, 2, Blocks.WILDFLOWERS, 2, Blocks.DANDELION, 1, Blocks.POPPY, 1, Blocks.ALLIUM, 1, Blocks.AZURE_BLUET, 1, Blocks.OXEYE_DAISY, 1, Blocks.CORNFLOWER, 1)));
        PROFILES.put(Biomes.CHERRY_GROVE, grass(0.3, plants(Blocks.PINK_PETALS, 4, Blocks.SHORT_GRASS, 3)));
        Profile snowSlopes = new Profile(Blocks.SNOW_BLOCK, Blocks.DIRT, 2, null, List.of(), 0.0);
        PROFILES.put(Biomes.GROVE, snowSlopes);
        PROFILES.put(Biomes.SNOWY_SLOPES, snowSlopes);
        PROFILES.put(Biomes.FROZEN_PEAKS, snowSlopes);
        PROFILES.put(Biomes.JAGGED_PEAKS, snowSlopes);
        Profile stone = new Profile(Blocks.STONE, Blocks.STONE, 3, null, List.of(), 0.0);
        PROFILES.put(Biomes.STONY_PEAKS, stone);
        PROFILES.put(Biomes.STONY_SHORE, stone);
        put(BEACH, Biomes.BEACH, Biomes.SNOWY_BEACH);

        PROFILES.put(Biomes.MUSHROOM_FIELDS, new Profile(Blocks.MYCELIUM, Blocks.DIRT, 3, null, plants(Blocks.RED_MUSHROOM, 1, Blocks.BROWN_MUSHROOM, 1), 0.06));

        // Cave biomes map to WATER too, so the table gives them no top block and their ground
        // stays as it is.
        put(WATER, Biomes.RIVER, Biomes.WARM_OCEAN, Biomes.LUKEWARM_OCEAN, Biomes.DEEP_LUKEWARM_OCEAN, Biomes.OCEAN, Biomes.DEEP_OCEAN, Biomes.COLD_OCEAN, Biomes.DEEP_COLD_OCEAN, Biomes.FROZEN_OCEAN, Biomes.DEEP_FROZEN_OCEAN, Biomes.DRIPSTONE_CAVES, Biomes.LUSH_CAVES, Biomes.DEEP_DARK, Biomes.SULFUR_CAVES);
        put(NETHER, Biomes.NETHER_WASTES);
        PROFILES.put(Biomes.CRIMSON_FOREST, new Profile(Blocks.CRIMSON_NYLIUM, Blocks.NETHERRACK, 3, null, plants(Blocks.CRIMSON_ROOTS, 4, Blocks.CRIMSON_FUNGUS, 1), 0.3));
        PROFILES.put(Biomes.WARPED_FOREST, new Profile(Blocks.WARPED_NYLIUM, Blocks.NETHERRACK, 3, null, plants(Blocks.WARPED_ROOTS, 4, Blocks.NETHER_SPROUTS, 3, Blocks.WARPED_FUNGUS, 1), 0.3));
        PROFILES.put(Biomes.SOUL_SAND_VALLEY, new Profile(Blocks.SOUL_SOIL, Blocks.SOUL_SAND, 3, null, List.of(), 0.0));
        PROFILES.put(Biomes.BASALT_DELTAS, new Profile(Blocks.BASALT, Blocks.BLACKSTONE, 3, null, List.of(), 0.0));
        put(END, Biomes.THE_END, Biomes.END_HIGHLANDS, Biomes.END_MIDLANDS, Biomes.SMALL_END_ISLANDS, Biomes.END_BARRENS);
    }

    private BiomeProfiles() {
    }

    /**
     * The composition for {@code biome} — an exact match for the listed biomes,
     * and for anything else a generic one derived from its tags and climate.
     */
    public static Profile of(Holder<Biome> biome) {
        // A holder with no registry key yields an empty Optional and skips the table; map() also
        // turns a missing entry into empty, so both cases reach the fallbacks.
        Profile known = biome.unwrapKey().map(PROFILES::get).orElse(null);
        if (known != null) {
            return known;
        }
        // The first matching tag wins, so a biome tagged both beach and taiga gets BEACH, and one
        // tagged ocean and badlands gets WATER.
        if (biome.is(BiomeTags.IS_NETHER)) {
            return NETHER;
        }
        if (biome.is(BiomeTags.IS_END)) {
            return END;
        }
        if (biome.is(BiomeTags.IS_OCEAN) || biome.is(BiomeTags.IS_RIVER)) {
            return WATER;
        }
        if (biome.is(BiomeTags.IS_BADLANDS)) {
            return BADLANDS;
        }
        if (biome.is(BiomeTags.IS_BEACH)) {
            return BEACH;
        }
        /* Tags before climate, so a cold taiga still gets the taiga composition. */
        if (biome.is(BiomeTags.IS_TAIGA)) {
            return TAIGA;
        }
        if (biome.is(BiomeTags.IS_JUNGLE)) {
            return JUNGLE;
        }
        if (biome.is(BiomeTags.IS_SAVANNA)) {
            return SAVANNA;
        }
        if (biome.is(BiomeTags.IS_FOREST)) {
            return FOREST;
        }
        /* Untagged biomes are classified by base temperature: cold ones are snowy. */
        float temperature = biome.value().getBaseTemperature();
        // Worked cases: base temperature 0.0 gives SNOWY, 2.0 without precipitation gives DRY, 2.0
        // with precipitation and 0.8 both give DEFAULT.
        if (temperature < 0.15F) {
            return SNOWY;
        }
        /* Hot biomes without precipitation get the dry sand composition instead of grass. */
        if (temperature > 1.5F && !biome.value().hasPrecipitation()) {
            return DRY;
        }
        return DEFAULT;
    }

    /**
     * Grass block over three dirt with no base; only density and flora vary between the
     * grass-based biomes.
     */
    private static Profile grass(double density, List<Block> plants) {
        return new Profile(Blocks.GRASS_BLOCK, Blocks.DIRT, 3, null, plants, density);
    }

    /**
     * A weighted plant pool built from (block, weight) pairs; the weight is how
     * many times a block appears in the pool.
     */
    private static List<Block> plants(Object... blocksAndWeights) {
        List<Block> list = new ArrayList<>();
        // The bound i + 1 < length drops a trailing unpaired block, and a weight of zero or below
        // adds nothing. For example, (FERN, 2, SHORT_GRASS, 1) yields [FERN, FERN, SHORT_GRASS].
        for (int i = 0; i + 1 < blocksAndWeights.length; i += 2) {
            Block block = (Block) blocksAndWeights[i];
            // A pair given in the wrong order fails here or in the cast above with
            // ClassCastException during class initialization.
            int weight = (Integer) blocksAndWeights[i + 1];
            for (int w = 0; w < weight; w++) {
                list.add(block);
            }
        }
        // List.copyOf returns an unmodifiable list, so profiles that share a pool, like
        // BAMBOO_JUNGLE with JUNGLE, cannot change it for each other.
        return List.copyOf(list);
    }

    /**
     * The generic varargs array is only iterated and never stored, which is what keeps the
     * annotation sound on this private method.
     */
    @SafeVarargs
    private static void put(Profile profile, ResourceKey<Biome>... keys) {
        for (ResourceKey<Biome> key : keys) {
            // A later put for the same key replaces the earlier profile, so each biome keeps only
            // the last assignment made in the static block.
            PROFILES.put(key, profile);
        }
    }
}
