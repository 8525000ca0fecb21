// Stand-in for Minecraft's Position (host API; the host can't be had here).
package net.minecraft.core;

/** A point given by three coordinates. */
public interface Position {
    double x();

    double y();

    double z();
}
