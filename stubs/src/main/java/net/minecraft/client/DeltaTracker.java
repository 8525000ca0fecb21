// Stand-in for Minecraft's DeltaTracker (host API; the host can't be had here).
package net.minecraft.client;

/** How far the frame is between two ticks; the stand-in draws whole ticks. */
public interface DeltaTracker {
    DeltaTracker ZERO = new DeltaTracker() {
    };
}
