// Stand-in for Minecraft's Biome (host API; the host can't be had here).
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

/** A biome's climate and colours. */
public class Biome {
    private final boolean hasPrecipitation;
    private final float temperature;
    private final float downfall;
    private final BiomeSpecialEffects effects;

    public Biome(boolean hasPrecipitation, float temperature, float downfall, BiomeSpecialEffects effects) {
        this.hasPrecipitation = hasPrecipitation;
        this.temperature = temperature;
        this.downfall = downfall;
        this.effects = effects;
    }

    public boolean hasPrecipitation() {
        return hasPrecipitation;
    }

    public float getBaseTemperature() {
        return temperature;
    }

    public float getDownfall() {
        return downfall;
    }

    public BiomeSpecialEffects getSpecialEffects() {
        return effects;
    }

    /** The temperature at a height: it drops above 80 blocks over the sea. */
    public float getTemperature(BlockPos pos, int seaLevel) {
        // Without the game's x-z noise term, this drop follows height alone.
        return temperature - Math.max(0, pos.getY() - seaLevel - 17) * 0.05F / 30.0F;
    }

    /** Where rain would fall as snow and water freezes. */
    public boolean coldEnoughToSnow(BlockPos pos, int seaLevel) {
        return getTemperature(pos, seaLevel) < 0.15F;
    }
}
