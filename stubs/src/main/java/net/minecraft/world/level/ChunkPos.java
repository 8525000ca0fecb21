// Stand-in for Minecraft's ChunkPos (host API; the host can't be had here).
package net.minecraft.world.level;

/** A chunk's x and z, in chunks. */
public record ChunkPos(int x, int z) {
    public static long pack(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    public static int getX(long packed) {
        return (int) packed;
    }

    public static int getZ(long packed) {
        return (int) (packed >>> 32);
    }

    public int getMinBlockX() {
        return x << 4;
    }

    public int getMinBlockZ() {
        return z << 4;
    }
}
