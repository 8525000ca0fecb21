// Stand-in for Minecraft's Tag (host API; the host can't be had here).
package net.minecraft.nbt;

/** One NBT value. Numbers and strings are immutable; compounds, lists and arrays can change. */
public interface Tag {
    /** The tag's type id in the binary format (see {@link NbtIo}). */
    byte getId();

    /** A deep copy: changing the copy never changes this tag. */
    Tag copy();
}
