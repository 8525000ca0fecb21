// Stand-in for Minecraft's IntTag (host API; the host can't be had here).
package net.minecraft.nbt;

/** An int number (NBT type 3). */
public final class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) {
        this.value = value;
    }

    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    @Override
    public byte getId() {
        return 3;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }
}
