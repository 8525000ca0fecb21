// Stand-in for Minecraft's ShortTag (host API; the host can't be had here).
package net.minecraft.nbt;

/** A short number (NBT type 2). */
public final class ShortTag extends NumericTag {
    private final short value;

    private ShortTag(short value) {
        this.value = value;
    }

    public static ShortTag valueOf(short value) {
        // Always a new tag here; Minecraft caches small values.
        return new ShortTag(value);
    }

    @Override
    public byte getId() {
        return 2;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }
}
