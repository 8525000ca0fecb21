// Stand-in for Minecraft's SectionPos (host API; the host can't be had here).
package net.minecraft.core;

/** Chunk sections: 16 blocks a side. */
public final class SectionPos {
    private SectionPos() {
    }

    public static int blockToSectionCoord(int block) {
        return block >> 4;
    }
}
