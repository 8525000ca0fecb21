// Stand-in for Minecraft's ByteArrayTag (host API; the host can't be had here).
package net.minecraft.nbt;

public final class ByteArrayTag implements Tag {
    private final byte[] values;

    public ByteArrayTag(byte[] values) {
        this.values = values;
    }

    public byte[] getAsByteArray() {
        return values;
    }
}
