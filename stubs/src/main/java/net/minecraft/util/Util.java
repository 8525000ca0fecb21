// Stand-in for Minecraft's Util (host API; the host can't be had here).
package net.minecraft.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Util {
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "Worker");
        thread.setDaemon(true);
        return thread;
    });

    private Util() {
    }

    /** Milliseconds from a fixed point, never going back. */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    /** Runs slow work off the server thread. */
    public static ExecutorService backgroundExecutor() {
        return BACKGROUND;
    }
}
