// Stand-in for Minecraft's ThreadedLevelLightEngine (host API; the host can't be had here).
package net.minecraft.server.level;

/** The server's light engine; the stand-in works light out when it is asked. */
public class ThreadedLevelLightEngine {
}
