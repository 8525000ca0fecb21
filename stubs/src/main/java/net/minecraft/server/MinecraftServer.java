// Stand-in for Minecraft's MinecraftServer (host API; the host can't be had here).
package net.minecraft.server;

import java.nio.file.Path;

/** The integrated server: one world below the game folder, ticked by the launcher. */
public class MinecraftServer {
    private final Path worldDir;
    private int tickCount;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    public Path getWorldDir() {
        return worldDir;
    }

    public void tickServer() {
        tickCount++;
    }

    public int getTickCount() {
        return tickCount;
    }
}
