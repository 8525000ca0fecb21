// Stand-in for Minecraft's LongArrayTag (host API; the host can't be had here).
package net.minecraft.nbt;

public final class LongArrayTag implements Tag {
    private final long[] values;

    public LongArrayTag(long[] values) {
        this.values = values;
    }

    public long[] getAsLongArray() {
        return values;
    }
}
