// Stand-in for Minecraft's LightLayer (host API; the host can't be had here).
package net.minecraft.world.level;

/** Light from the sky, or from light-giving blocks. */
public enum LightLayer {
    SKY,
    BLOCK
}
