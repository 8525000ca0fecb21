// Stand-in for Minecraft's GenerationChunkHolder (host API; the host can't be had here).
package net.minecraft.server.level;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.Nullable;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/** Holds a chunk while it is generated. */
public abstract class GenerationChunkHolder {
    private final ChunkPos pos;

    protected GenerationChunkHolder(ChunkPos pos) {
        this.pos = pos;
    }

    public ChunkPos getPos() {
        return pos;
    }

    @Nullable
    public abstract ChunkAccess getChunkIfPresentUnchecked(ChunkStatus status);

    @Nullable
    public abstract ChunkAccess getChunkIfPresent(ChunkStatus status);

    @Nullable
    public abstract ChunkAccess getLatestChunk();

    protected abstract void addSaveDependency(CompletableFuture<?> future);

    public abstract int getTicketLevel();

    public abstract int getQueueLevel();
}
