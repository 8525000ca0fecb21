/*
 * Builds the sorted list of biome keys to offer for the player's current dimension, either
 * filtered to that dimension's biome tag or covering every registered biome, and keeps one cached
 * copy in static fields. The cache is reused while the dimension, the all flag and the registry's
 * size match the last build, and any difference rebuilds it.
 */
package com.galnetec.terrabrush.client.gui;

import com.galnetec.terrabrush.client.editor.BiomeNames;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

import org.jetbrains.annotations.Nullable;

final class BiomeList {

    private static List<ResourceKey<Biome>> cached = List.of();
    @Nullable
    private static ResourceKey<Level> cachedDimension;
    private static boolean cachedAll;
    /**
     * Starts at -1 so the first call never matches, since a registry size is never negative.
     */
    private static int cachedSize = -1;

    private BiomeList() {
    }

    static List<ResourceKey<Biome>> get(boolean all) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return List.of();

        Registry<Biome> registry = mc.level.registryAccess().lookupOrThrow(Registries.BIOME);
        ResourceKey<Level> dimension = mc.level.dimension();

        if (dimension.equals(cachedDimension) && all == cachedAll && registry.size() == cachedSize) {
            return cached;
        }

        // Null means no filter. That happens when all is true or when the dimension is none of the
        // three vanilla ones, so such a dimension lists every biome, sorted by the string
        // BiomeNames gives for each key.
        TagKey<Biome> tag = all ? null : dimensionTag(dimension);
        cached = registry.listElements()
                .filter(holder -> tag == null || holder.is(tag))
                .map(Holder.Reference::key)
                .sorted(Comparator.comparing(key -> BiomeNames.of(key).getString()))
                .toList();

        cachedDimension = dimension;
        cachedAll = all;
        cachedSize = registry.size();
        return cached;
    }

    @Nullable
    private static TagKey<Biome> dimensionTag(ResourceKey<Level> dimension) {
        if (dimension.equals(Level.OVERWORLD)) return BiomeTags.IS_OVERWORLD;
        if (dimension.equals(Level.NETHER)) return BiomeTags.IS_NETHER;
        if (dimension.equals(Level.END)) return BiomeTags.IS_END;
        return null;
    }
}
