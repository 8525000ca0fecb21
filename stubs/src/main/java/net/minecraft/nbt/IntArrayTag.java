// Stand-in for Minecraft's IntArrayTag (host API; the host can't be had here).
package net.minecraft.nbt;

import java.util.Arrays;

/** An array of ints (NBT type 11). */
public final class IntArrayTag implements Tag {
    private final int[] values;

    public IntArrayTag(int[] values) {
        this.values = values;
    }

    /** The tag's own array: writing to it changes the tag. */
    public int[] getAsIntArray() {
        return values;
    }

    @Override
    public byte getId() {
        return 11;
    }

    @Override
    public IntArrayTag copy() {
        return new IntArrayTag(values.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntArrayTag a && Arrays.equals(a.values, values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        // Prints in the Arrays.toString form, such as [1, 2], not in the game's SNBT form [I;1,2].
        return Arrays.toString(values);
    }
}
