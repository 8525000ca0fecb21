// Stand-in for NeoForge's FMLPaths (host API; the host can't be had here).
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private static Path gameDir = Path.of("run");
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Set by the launcher before the mods load. */
    public static void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath();
    }

    public Path get() {
        // Unlike NeoForge, this never creates the folder.
        return relative.isEmpty() ? gameDir : gameDir.resolve(relative);
    }
}
