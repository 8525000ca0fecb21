// Stand-in for Minecraft's FloatTag (host API; the host can't be had here).
package net.minecraft.nbt;

/** A float number (NBT type 5). */
public final class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) {
        this.value = value;
    }

    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }

    @Override
    public byte getId() {
        return 5;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }
}
