// Stand-in for Minecraft's GameType (host API; the host can't be had here).
package net.minecraft.world.level;

import java.util.Locale;

public enum GameType {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR;

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The mode with this name, or the fallback. */
    public static GameType byName(String name, GameType fallback) {
        for (GameType type : values()) {
            if (type.getName().equals(name)) return type;
        }
        return fallback;
    }
}
