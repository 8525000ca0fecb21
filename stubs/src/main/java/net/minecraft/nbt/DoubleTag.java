// Stand-in for Minecraft's DoubleTag (host API; the host can't be had here).
package net.minecraft.nbt;

/** A double number (NBT type 6). */
public final class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(double value) {
        this.value = value;
    }

    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    @Override
    public byte getId() {
        return 6;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }
}
