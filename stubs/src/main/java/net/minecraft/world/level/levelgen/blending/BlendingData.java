// Stand-in for Minecraft's BlendingData (host API; the host can't be had here).
package net.minecraft.world.level.levelgen.blending;

/** How a new chunk blends into old terrain; the stand-in never blends. */
public final class BlendingData {
    /**
     * Unlike Minecraft's, this stub holds no blending data.
     */
    private BlendingData() {
    }
}
