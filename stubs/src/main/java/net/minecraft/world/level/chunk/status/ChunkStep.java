// Stand-in for Minecraft's ChunkStep (host API; the host can't be had here).
package net.minecraft.world.level.chunk.status;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import net.minecraft.server.level.GenerationChunkHolder;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.level.chunk.ChunkAccess;

/** One generation step: brings a chunk to its target status. */
public record ChunkStep(ChunkStatus targetStatus, ChunkDependencies directDependencies,
        BiConsumer<WorldGenContext, ChunkAccess> task) {
    public CompletableFuture<ChunkAccess> apply(WorldGenContext context, StaticCache2D<GenerationChunkHolder> cache,
            ChunkAccess chunk) {
        task.accept(context, chunk);
        if (chunk.getPersistedStatus().isBefore(targetStatus)) chunk.setPersistedStatus(targetStatus);
        return CompletableFuture.completedFuture(chunk);
    }
}
