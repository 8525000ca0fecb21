// Stand-in for Minecraft's ByteArrayTag (host API; the host can't be had here).
package net.minecraft.nbt;

import java.util.Arrays;

/** An array of bytes (NBT type 7). */
public final class ByteArrayTag implements Tag {
    private final byte[] values;

    public ByteArrayTag(byte[] values) {
        this.values = values;
    }

    /** The tag's own array: writing to it changes the tag. */
    public byte[] getAsByteArray() {
        return values;
    }

    @Override
    public byte getId() {
        return 7;
    }

    @Override
    public ByteArrayTag copy() {
        return new ByteArrayTag(values.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteArrayTag a && Arrays.equals(a.values, values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        // Prints in the Arrays.toString form, such as [1, 2], not in the game's SNBT form
        // [B;1B,2B].
        return Arrays.toString(values);
    }
}
