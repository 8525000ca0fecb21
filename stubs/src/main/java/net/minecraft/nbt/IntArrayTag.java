// Stand-in for Minecraft's IntArrayTag (host API; the host can't be had here).
package net.minecraft.nbt;

public final class IntArrayTag implements Tag {
    private final int[] values;

    public IntArrayTag(int[] values) {
        this.values = values;
    }

    public int[] getAsIntArray() {
        return values;
    }
}
