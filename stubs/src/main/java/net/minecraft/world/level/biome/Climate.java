// Stand-in for Minecraft's Climate (host API; the host can't be had here).
package net.minecraft.world.level.biome;

/** Climate noise. The stand-in's biomes come from the ground's height, so its sampler holds nothing. */
public class Climate {
    public record Sampler() {}
}
