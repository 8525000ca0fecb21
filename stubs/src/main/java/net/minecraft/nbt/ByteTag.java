// Stand-in for Minecraft's ByteTag (host API; the host can't be had here).
package net.minecraft.nbt;

/** A byte number (NBT type 1). */
public final class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) {
        this.value = value;
    }

    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }

    @Override
    public byte getId() {
        return 1;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }
}
