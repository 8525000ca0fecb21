// Stand-in for Minecraft's Biomes (host API; the host can't be had here).
package net.minecraft.world.level.biome;

import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** The vanilla biome keys, and their climates and tags for a new biome registry. */
public final class Biomes {
    public static final ResourceKey<Biome> PLAINS = key("plains");
    public static final ResourceKey<Biome> SUNFLOWER_PLAINS = key("sunflower_plains");
    public static final ResourceKey<Biome> SNOWY_PLAINS = key("snowy_plains");
    public static final ResourceKey<Biome> ICE_SPIKES = key("ice_spikes");
    public static final ResourceKey<Biome> DESERT = key("desert");
    public static final ResourceKey<Biome> SWAMP = key("swamp");
    public static final ResourceKey<Biome> MANGROVE_SWAMP = key("mangrove_swamp");
    public static final ResourceKey<Biome> FOREST = key("forest");
    public static final ResourceKey<Biome> FLOWER_FOREST = key("flower_forest");
    public static final ResourceKey<Biome> BIRCH_FOREST = key("birch_forest");
    public static final ResourceKey<Biome> OLD_GROWTH_BIRCH_FOREST = key("old_growth_birch_forest");
    public static final ResourceKey<Biome> DARK_FOREST = key("dark_forest");
    public static final ResourceKey<Biome> PALE_GARDEN = key("pale_garden");
    public static final ResourceKey<Biome> DAPPLED_FOREST = key("dappled_forest");
    public static final ResourceKey<Biome> OLD_GROWTH_PINE_TAIGA = key("old_growth_pine_taiga");
    public static final ResourceKey<Biome> OLD_GROWTH_SPRUCE_TAIGA = key("old_growth_spruce_taiga");
    public static final ResourceKey<Biome> TAIGA = key("taiga");
    public static final ResourceKey<Biome> SNOWY_TAIGA = key("snowy_taiga");
    public static final ResourceKey<Biome> SAVANNA = key("savanna");
    public static final ResourceKey<Biome> SAVANNA_PLATEAU = key("savanna_plateau");
    public static final ResourceKey<Biome> WINDSWEPT_SAVANNA = key("windswept_savanna");
    public static final ResourceKey<Biome> WINDSWEPT_HILLS = key("windswept_hills");
    public static final ResourceKey<Biome> WINDSWEPT_FOREST = key("windswept_forest");
    public static final ResourceKey<Biome> WINDSWEPT_GRAVELLY_HILLS = key("windswept_gravelly_hills");
    public static final ResourceKey<Biome> JUNGLE = key("jungle");
    public static final ResourceKey<Biome> SPARSE_JUNGLE = key("sparse_jungle");
    public static final ResourceKey<Biome> BAMBOO_JUNGLE = key("bamboo_jungle");
    public static final ResourceKey<Biome> BADLANDS = key("badlands");
    public static final ResourceKey<Biome> ERODED_BADLANDS = key("eroded_badlands");
    public static final ResourceKey<Biome> WOODED_BADLANDS = key("wooded_badlands");
    public static final ResourceKey<Biome> MEADOW = key("meadow");
    public static final ResourceKey<Biome> CHERRY_GROVE = key("cherry_grove");
    public static final ResourceKey<Biome> GROVE = key("grove");
    public static final ResourceKey<Biome> SNOWY_SLOPES = key("snowy_slopes");
    public static final ResourceKey<Biome> FROZEN_PEAKS = key("frozen_peaks");
    public static final ResourceKey<Biome> JAGGED_PEAKS = key("jagged_peaks");
    public static final ResourceKey<Biome> STONY_PEAKS = key("stony_peaks");
    public static final ResourceKey<Biome> STONY_SHORE = key("stony_shore");
    public static final ResourceKey<Biome> BEACH = key("beach");
    public static final ResourceKey<Biome> SNOWY_BEACH = key("snowy_beach");
    public static final ResourceKey<Biome> MUSHROOM_FIELDS = key("mushroom_fields");
    public static final ResourceKey<Biome> RIVER = key("river");
    public static final ResourceKey<Biome> FROZEN_RIVER = key("frozen_river");
    public static final ResourceKey<Biome> WARM_OCEAN = key("warm_ocean");
    public static final ResourceKey<Biome> LUKEWARM_OCEAN = key("lukewarm_ocean");
    public static final ResourceKey<Biome> DEEP_LUKEWARM_OCEAN = key("deep_lukewarm_ocean");
    public static final ResourceKey<Biome> OCEAN = key("ocean");
    public static final ResourceKey<Biome> DEEP_OCEAN = key("deep_ocean");
    public static final ResourceKey<Biome> COLD_OCEAN = key("cold_ocean");
    public static final ResourceKey<Biome> DEEP_COLD_OCEAN = key("deep_cold_ocean");
    public static final ResourceKey<Biome> FROZEN_OCEAN = key("frozen_ocean");
    public static final ResourceKey<Biome> DEEP_FROZEN_OCEAN = key("deep_frozen_ocean");
    public static final ResourceKey<Biome> DRIPSTONE_CAVES = key("dripstone_caves");
    public static final ResourceKey<Biome> LUSH_CAVES = key("lush_caves");
    public static final ResourceKey<Biome> DEEP_DARK = key("deep_dark");
    public static final ResourceKey<Biome> SULFUR_CAVES = key("sulfur_caves");
    public static final ResourceKey<Biome> NETHER_WASTES = key("nether_wastes");
    public static final ResourceKey<Biome> CRIMSON_FOREST = key("crimson_forest");
    public static final ResourceKey<Biome> WARPED_FOREST = key("warped_forest");
    public static final ResourceKey<Biome> SOUL_SAND_VALLEY = key("soul_sand_valley");
    public static final ResourceKey<Biome> BASALT_DELTAS = key("basalt_deltas");
    public static final ResourceKey<Biome> THE_END = key("the_end");
    public static final ResourceKey<Biome> END_HIGHLANDS = key("end_highlands");
    public static final ResourceKey<Biome> END_MIDLANDS = key("end_midlands");
    public static final ResourceKey<Biome> SMALL_END_ISLANDS = key("small_end_islands");
    public static final ResourceKey<Biome> END_BARRENS = key("end_barrens");

    /** Name, temperature, downfall, precipitation, tags. */
    private static final String[] CLIMATES = {
            "plains 0.8 0.4 rain overworld",
            "sunflower_plains 0.8 0.4 rain overworld",
            "snowy_plains 0.0 0.5 rain overworld",
            "ice_spikes 0.0 0.5 rain overworld",
            "desert 2.0 0.0 none overworld",
            "swamp 0.8 0.9 rain overworld",
            "mangrove_swamp 0.8 0.9 rain overworld",
            "forest 0.7 0.8 rain overworld,forest",
            "flower_forest 0.7 0.8 rain overworld,forest",
            "birch_forest 0.6 0.6 rain overworld,forest",
            "old_growth_birch_forest 0.6 0.6 rain overworld,forest",
            "dark_forest 0.7 0.8 rain overworld,forest",
            "pale_garden 0.7 0.8 rain overworld,forest",
            "dappled_forest 0.7 0.8 rain overworld,forest",
            "old_growth_pine_taiga 0.3 0.8 rain overworld,taiga,forest",
            "old_growth_spruce_taiga 0.25 0.8 rain overworld,taiga,forest",
            "taiga 0.25 0.8 rain overworld,taiga,forest",
            "snowy_taiga -0.5 0.4 rain overworld,taiga,forest",
            "savanna 2.0 0.0 none overworld,savanna",
            "savanna_plateau 2.0 0.0 none overworld,savanna",
            "windswept_savanna 2.0 0.0 none overworld,savanna",
            "windswept_hills 0.2 0.3 rain overworld",
            "windswept_forest 0.2 0.3 rain overworld,forest",
            "windswept_gravelly_hills 0.2 0.3 rain overworld",
            "jungle 0.95 0.9 rain overworld,jungle",
            "sparse_jungle 0.95 0.8 rain overworld,jungle",
            "bamboo_jungle 0.95 0.9 rain overworld,jungle",
            "badlands 2.0 0.0 none overworld,badlands",
            "eroded_badlands 2.0 0.0 none overworld,badlands",
            "wooded_badlands 2.0 0.0 none overworld,badlands",
            "meadow 0.5 0.8 rain overworld",
            "cherry_grove 0.5 0.8 rain overworld",
            "grove -0.2 0.8 rain overworld,forest",
            "snowy_slopes -0.3 0.9 rain overworld",
            "frozen_peaks -0.7 0.9 rain overworld",
            "jagged_peaks -0.7 0.9 rain overworld",
            "stony_peaks 1.0 0.3 rain overworld",
            "stony_shore 0.2 0.3 rain overworld",
            "beach 0.8 0.4 rain overworld,beach",
            "snowy_beach 0.05 0.3 rain overworld,beach",
            "mushroom_fields 0.9 1.0 rain overworld",
            "river 0.5 0.5 rain overworld,river",
            "frozen_river 0.0 0.5 rain overworld,river",
            "warm_ocean 0.5 0.5 rain overworld,ocean",
            "lukewarm_ocean 0.5 0.5 rain overworld,ocean",
            "deep_lukewarm_ocean 0.5 0.5 rain overworld,ocean",
            "ocean 0.5 0.5 rain overworld,ocean",
            "deep_ocean 0.5 0.5 rain overworld,ocean",
            "cold_ocean 0.5 0.5 rain overworld,ocean",
            "deep_cold_ocean 0.5 0.5 rain overworld,ocean",
            "frozen_ocean 0.0 0.5 rain overworld,ocean",
            "deep_frozen_ocean 0.0 0.5 rain overworld,ocean",
            "dripstone_caves 0.8 0.4 rain overworld",
            "lush_caves 0.5 0.5 rain overworld",
            "deep_dark 0.8 0.4 rain overworld",
            "sulfur_caves 0.8 0.4 rain overworld",
            "nether_wastes 2.0 0.0 none nether",
            "crimson_forest 2.0 0.0 none nether",
            "warped_forest 2.0 0.0 none nether",
            "soul_sand_valley 2.0 0.0 none nether",
            "basalt_deltas 2.0 0.0 none nether",
            "the_end 0.5 0.5 none end",
            "end_highlands 0.5 0.5 none end",
            "end_midlands 0.5 0.5 none end",
            "small_end_islands 0.5 0.5 none end",
            "end_barrens 0.5 0.5 none end",
    };

    private Biomes() {
    }

    private static ResourceKey<Biome> key(String name) {
        return ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name));
    }

    /** Registers every vanilla biome with plain colours, and binds the biome tags. */
    public static void bootstrap(Registry<Biome> registry) {
        for (String row : CLIMATES) {
            String[] f = row.split(" ");
            boolean nether = f[4].equals("nether");
            // The game gives biomes their own sky, fog, water and foliage colours, with music and
            // particles; here every overworld and End biome shares one set and the Nether another.
            BiomeSpecialEffects effects = new BiomeSpecialEffects(nether ? 0 : 0x78A7FF, nether ? 0x330808 : 0xC0D8FF,
                    0x3F76E4, 0x050533, Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), 0);
            // No temperature modifier, mob spawns or generation features are set here; in the
            // game, frozen oceans also carry a frozen temperature modifier.
            Biome biome = registry.register(Identifier.withDefaultNamespace(f[0]),
                    new Biome(!f[3].equals("none"), Float.parseFloat(f[1]), Float.parseFloat(f[2]), effects));
            // Only the tags named in each row are bound; the game's is_deep_ocean, is_hill and
            // is_mountain tags get no biomes here.
            for (String tag : f[4].split(",")) {
                registry.bind(TagKey.create(Registries.BIOME, Identifier.withDefaultNamespace("is_" + tag)), biome);
            }
        }
    }
}
