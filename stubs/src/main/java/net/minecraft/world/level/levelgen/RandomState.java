// Stand-in for Minecraft's RandomState (host API; the host can't be had here).
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

/** The noises a level is generated with; here only the climate sampler. */
public final class RandomState {
    /**
     * This is built with no seed, while Minecraft creates its RandomState from noise settings and
     * the world seed.
     */
    private final Climate.Sampler sampler = new Climate.Sampler();

    public Climate.Sampler sampler() {
        return sampler;
    }
}
