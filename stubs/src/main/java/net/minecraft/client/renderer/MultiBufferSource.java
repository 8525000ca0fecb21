// Stand-in for Minecraft's MultiBufferSource (host API; the host can't be had here).
package net.minecraft.client.renderer;

/** Buffers by render type for world drawing; the stand-in draws no 3D. */
public interface MultiBufferSource {
    /** The shared buffers, drawn when a batch ends. */
    class BufferSource implements MultiBufferSource {
        /**
         * Empty here, so nothing is drawn; Minecraft draws and clears the batched buffers.
         */
        public void endBatch() {
        }
    }
}
