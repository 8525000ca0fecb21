// Stand-in for Minecraft's MouseButtonEvent (host API; the host can't be had here).
package net.minecraft.client.input;

/** A mouse button pressed or released over a screen, at GUI-scaled coordinates. */
public record MouseButtonEvent(double x, double y, int button) {
}
