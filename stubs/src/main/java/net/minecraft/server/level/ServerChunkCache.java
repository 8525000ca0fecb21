// Stand-in for Minecraft's ServerChunkCache (host API; the host can't be had here).
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

/** The server's chunk source: its generator, noises, light engine and chunk map. */
public class ServerChunkCache {
    public final ChunkMap chunkMap = new ChunkMap();
    private final ChunkGenerator generator;
    private final ThreadedLevelLightEngine lightEngine = new ThreadedLevelLightEngine();
    private final RandomState randomState = new RandomState();

    public ServerChunkCache(ChunkGenerator generator) {
        this.generator = generator;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public RandomState randomState() {
        return randomState;
    }

    public ThreadedLevelLightEngine getLightEngine() {
        return lightEngine;
    }
}
