// Stand-in for Minecraft's LongArrayTag (host API; the host can't be had here).
package net.minecraft.nbt;

import java.util.Arrays;

/** An array of longs (NBT type 12). */
public final class LongArrayTag implements Tag {
    private final long[] values;

    public LongArrayTag(long[] values) {
        this.values = values;
    }

    /** The tag's own array: writing to it changes the tag. */
    public long[] getAsLongArray() {
        return values;
    }

    @Override
    public byte getId() {
        return 12;
    }

    @Override
    public LongArrayTag copy() {
        return new LongArrayTag(values.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongArrayTag a && Arrays.equals(a.values, values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        // Prints a plain list such as [1, 2]; Minecraft prints SNBT instead, as [L;1L,2L].
        return Arrays.toString(values);
    }
}
