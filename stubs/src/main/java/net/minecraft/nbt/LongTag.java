// Stand-in for Minecraft's LongTag (host API; the host can't be had here).
package net.minecraft.nbt;

/** A long number (NBT type 4). */
public final class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) {
        this.value = value;
    }

    public static LongTag valueOf(long value) {
        // Always a new tag here; Minecraft caches small values.
        return new LongTag(value);
    }

    @Override
    public byte getId() {
        return 4;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }
}
