// Stand-in for Minecraft's ChunkPyramid (host API; the host can't be had here).
package net.minecraft.world.level.chunk.status;

import java.util.List;

import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;

/** The generation steps in order. The stand-in's terrain needs no neighbours, so each step needs only its chunk. */
public record ChunkPyramid(List<ChunkStep> steps) {
    /**
     * Both structure steps do nothing here, and no step reaches FULL, though Minecraft's
     * generation pyramid ends at FULL.
     */
    public static final ChunkPyramid GENERATION_PYRAMID = new ChunkPyramid(List.of(
            step(ChunkStatus.STRUCTURE_STARTS, (context, chunk) -> {}),
            step(ChunkStatus.STRUCTURE_REFERENCES, (context, chunk) -> {}),
            step(ChunkStatus.TERRAIN, (context, chunk) -> ((NoiseBasedChunkGenerator) context.generator())
                    .fillTerrain(context.level().registryAccess(), chunk)),
            step(ChunkStatus.FEATURES, (context, chunk) -> ((NoiseBasedChunkGenerator) context.generator()).decorate(chunk))));

    private static ChunkStep step(ChunkStatus status, java.util.function.BiConsumer<WorldGenContext, net.minecraft.world.level.chunk.ChunkAccess> task) {
        return new ChunkStep(status, new ChunkDependencies(List.of(status)), task);
    }
}
