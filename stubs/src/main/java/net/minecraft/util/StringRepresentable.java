// Stand-in for Minecraft's StringRepresentable (host API; the host can't be had here).
package net.minecraft.util;

/** A value with a lower-case name, as block state properties show it. */
public interface StringRepresentable {
    String getSerializedName();
}
