// Stand-in for Minecraft's SharedConstants (host API; the host can't be had here).
package net.minecraft;

/** Facts about the game version. */
public final class SharedConstants {
    /** The one data version the stand-in knows; everything it saves is stamped with it. */
    private static final WorldVersion CURRENT = new WorldVersion(new DataVersion(4556));

    private SharedConstants() {
    }

    public static WorldVersion getCurrentVersion() {
        return CURRENT;
    }

    /** The game version. */
    public record WorldVersion(DataVersion dataVersion) {
    }

    /** The number that tells saved data from different game versions apart. */
    public record DataVersion(int version) {
    }
}
