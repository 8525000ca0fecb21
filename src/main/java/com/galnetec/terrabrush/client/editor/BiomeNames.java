/*
 * Gives display names for biomes. A key is translated through its language key under biome, such
 * as biome.minecraft.plains, and shows the id text when no translation exists. A holder without a
 * key shows as a question mark.
 */
package com.galnetec.terrabrush.client.editor;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

/** Display names for biomes, falling back to the biome id. */
public final class BiomeNames {
    private BiomeNames() {}

    public static Component of(ResourceKey<Biome> key) {
        return Component.translatableWithFallback(
                key.identifier().toLanguageKey("biome"), key.identifier().toString());
    }

    public static Component of(Holder<Biome> biome) {
        return biome.unwrapKey().map(BiomeNames::of).orElse(Component.literal("?"));
    }
}
