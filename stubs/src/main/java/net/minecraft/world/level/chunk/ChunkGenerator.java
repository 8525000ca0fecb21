// Stand-in for Minecraft's ChunkGenerator (host API; the host can't be had here).
package net.minecraft.world.level.chunk;

/** Makes the terrain of new chunks. */
public abstract class ChunkGenerator {
}
