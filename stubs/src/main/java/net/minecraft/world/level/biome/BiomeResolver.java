// Stand-in for Minecraft's BiomeResolver (host API; the host can't be had here).
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

/** The biome for each biome cell (quart coordinates) of a chunk being filled. */
@FunctionalInterface
public interface BiomeResolver {
    Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler);
}
