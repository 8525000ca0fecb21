// Stand-in for Minecraft's StringTag (host API; the host can't be had here).
package net.minecraft.nbt;

/** A text value (NBT type 8). */
public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = value;
    }

    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    public String getAsString() {
        return value;
    }

    @Override
    public byte getId() {
        return 8;
    }

    /** Strings never change, so a copy is the tag itself. */
    @Override
    public StringTag copy() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag s && s.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        // Adds quotes without escaping anything; Minecraft writes escaped SNBT and picks the quote
        // by content.
        return '"' + value + '"';
    }
}
