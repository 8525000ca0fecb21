// Stand-in for Minecraft's FriendlyByteBuf (host API; the host can't be had here).
package net.minecraft.network;

import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

/** A growing buffer that payloads are written to. */
public class FriendlyByteBuf extends UnpooledHeapByteBuf {
    public FriendlyByteBuf() {
        // Owns its own heap here; Minecraft's wraps a given ByteBuf.
        super(UnpooledByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE);
    }
}
