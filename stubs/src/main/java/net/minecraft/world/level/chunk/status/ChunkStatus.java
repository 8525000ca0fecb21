// Stand-in for Minecraft's ChunkStatus (host API; the host can't be had here).
package net.minecraft.world.level.chunk.status;

/** How far a chunk's generation has got, in order. */
public final class ChunkStatus {
    public static final ChunkStatus EMPTY = new ChunkStatus("empty", 0);
    public static final ChunkStatus STRUCTURE_STARTS = new ChunkStatus("structure_starts", 1);
    public static final ChunkStatus STRUCTURE_REFERENCES = new ChunkStatus("structure_references", 2);
    /**
     * TERRAIN has no match among Minecraft's statuses, which split this work into biomes, noise,
     * surface and carvers.
     */
    public static final ChunkStatus TERRAIN = new ChunkStatus("terrain", 3);
    public static final ChunkStatus FEATURES = new ChunkStatus("features", 4);
    public static final ChunkStatus FULL = new ChunkStatus("full", 5);

    private final String name;
    private final int index;

    private ChunkStatus(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public boolean isOrAfter(ChunkStatus other) {
        return index >= other.index;
    }

    public boolean isAfter(ChunkStatus other) {
        return index > other.index;
    }

    public boolean isOrBefore(ChunkStatus other) {
        return index <= other.index;
    }

    public boolean isBefore(ChunkStatus other) {
        return index < other.index;
    }

    @Override
    public String toString() {
        return name;
    }
}
