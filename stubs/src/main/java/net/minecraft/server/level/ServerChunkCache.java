// Stand-in for Minecraft's ServerChunkCache (host API; the host can't be had here).
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;

/** The server's chunk source: its generator, light engine and chunk map. */
public class ServerChunkCache {
    public final ChunkMap chunkMap = new ChunkMap();
    private final ChunkGenerator generator;
    private final ThreadedLevelLightEngine lightEngine = new ThreadedLevelLightEngine();

    public ServerChunkCache(ChunkGenerator generator) {
        this.generator = generator;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public ThreadedLevelLightEngine getLightEngine() {
        return lightEngine;
    }
}
