// Stand-in for Minecraft's EntitySpawnReason (host API; the host can't be had here).
package net.minecraft.world.entity;

/**
 * Only three of the game's many reasons.
 */
public enum EntitySpawnReason {
    LOAD,
    STRUCTURE,
    COMMAND
}
