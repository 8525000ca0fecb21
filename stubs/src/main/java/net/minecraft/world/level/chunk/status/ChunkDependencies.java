// Stand-in for Minecraft's ChunkDependencies (host API; the host can't be had here).
package net.minecraft.world.level.chunk.status;

import java.util.List;

/** The status a step needs of the chunks at each distance: index 0 is the chunk itself. */
public final class ChunkDependencies {
    private final List<ChunkStatus> byDistance;

    public ChunkDependencies(List<ChunkStatus> byDistance) {
        this.byDistance = List.copyOf(byDistance);
    }

    public int size() {
        return byDistance.size();
    }

    public ChunkStatus get(int distance) {
        return byDistance.get(distance);
    }
}
