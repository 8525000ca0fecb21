// Stand-in for NeoForge's ServerLifecycleHooks (host API; the host can't be had here).
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public final class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    /** The running server; null when none runs. */
    @Nullable
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Set by the launcher as a server starts, and cleared as it stops. */
    public static void setCurrentServer(@Nullable MinecraftServer server) {
        currentServer = server;
    }
}
