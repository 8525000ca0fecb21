// Stand-in for Minecraft's QuartPos (host API; the host can't be had here).
package net.minecraft.core;

/** Biome cells: 4 blocks a side. */
public final class QuartPos {
    private QuartPos() {
    }

    public static int fromBlock(int block) {
        return block >> 2;
    }

    public static int toBlock(int quart) {
        return quart << 2;
    }
}
