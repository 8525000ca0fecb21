// Stand-in for Minecraft's StaticCache2D (host API; the host can't be had here).
package net.minecraft.util;

/** Values for a square of chunk positions around a center, made up front. */
public final class StaticCache2D<T> {
    private final int minX;
    private final int minZ;
    private final int size;
    private final Object[] cache;

    private StaticCache2D(int minX, int minZ, int size, Initializer<T> initializer) {
        this.minX = minX;
        this.minZ = minZ;
        this.size = size;
        this.cache = new Object[size * size];
        for (int x = 0; x < size; x++) {
            for (int z = 0; z < size; z++) cache[x * size + z] = initializer.get(minX + x, minZ + z);
        }
    }

    public static <T> StaticCache2D<T> create(int centerX, int centerZ, int radius, Initializer<T> initializer) {
        return new StaticCache2D<>(centerX - radius, centerZ - radius, radius * 2 + 1, initializer);
    }

    @SuppressWarnings("unchecked")
    public T get(int x, int z) {
        return (T) cache[(x - minX) * size + z - minZ];
    }

    @FunctionalInterface
    public interface Initializer<T> {
        T get(int x, int z);
    }
}
