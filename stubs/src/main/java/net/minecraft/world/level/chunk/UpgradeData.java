// Stand-in for Minecraft's UpgradeData (host API; the host can't be had here).
package net.minecraft.world.level.chunk;

/** Fixes for chunks saved by older versions; the stand-in has none. */
public final class UpgradeData {
    public static final UpgradeData EMPTY = new UpgradeData();

    private UpgradeData() {
    }
}
