// Stand-in for Minecraft's BiomeSpecialEffects (host API; the host can't be had here).
package net.minecraft.world.level.biome;

import java.util.Optional;

/** A biome's colours, music and air particles. */
public record BiomeSpecialEffects(int skyColor, int fogColor, int waterColor, int waterFogColor,
        Optional<Integer> grassColorOverride, Optional<Integer> foliageColorOverride, Optional<String> backgroundMusic,
        Optional<String> ambientParticle, float ambientParticleProbability) {
}
