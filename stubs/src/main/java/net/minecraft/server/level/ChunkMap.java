// Stand-in for Minecraft's ChunkMap (host API; the host can't be had here).
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.world.level.chunk.ChunkAccess;

/** Sends chunks to players. The stand-in's client reads the server's chunk store, so nothing is sent. */
public class ChunkMap {
    /**
     * The game sends these chunks' biomes to the players watching them.
     */
    public void resendBiomesForChunks(List<ChunkAccess> chunks) {
    }
}
