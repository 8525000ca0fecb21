// Stand-in for Minecraft's LevelChunk (host API; the host can't be had here).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/** A chunk of the world. */
public class LevelChunk extends ChunkAccess {
    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level);
    }

    /** Told when a chunk changed and needs saving. */
    @FunctionalInterface
    public interface UnsavedListener {
        void setUnsaved(ChunkPos pos);
    }
}
