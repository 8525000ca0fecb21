// Stand-in for Minecraft's NbtAccounter (host API; the host can't be had here).
package net.minecraft.nbt;

import java.io.IOException;

/**
 * Limits one read of NBT: the bytes of uncompressed NBT it may take, and how deep compounds and
 * lists may nest. Going over either limit fails the read with an IOException.
 */
public final class NbtAccounter {
    /** Nesting depth of compounds and lists a read may reach. */
    static final int MAX_DEPTH = 512;

    private final long maxBytes;
    private long usage;
    private int depth;

    private NbtAccounter(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    /** At most {@code maxBytes} bytes of uncompressed NBT. */
    public static NbtAccounter create(long maxBytes) {
        return new NbtAccounter(maxBytes);
    }

    /** No byte limit; only the depth limit holds. */
    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE);
    }

    /**
     * Going over the limit throws an IOException here, where Minecraft throws its unchecked
     * NbtAccounterException.
     */
    void accountBytes(long bytes) throws IOException {
        usage += bytes;
        if (usage > maxBytes) {
            throw new IOException("NBT data is bigger than the limit of " + maxBytes + " bytes");
        }
    }

    void pushDepth() throws IOException {
        if (++depth > MAX_DEPTH) {
            throw new IOException("NBT data is nested deeper than " + MAX_DEPTH);
        }
    }

    void popDepth() {
        depth--;
    }
}
