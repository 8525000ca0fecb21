// Stand-in for Minecraft's Tag (host API; the host can't be had here).
package net.minecraft.nbt;

/** One NBT value. */
public interface Tag {
}
