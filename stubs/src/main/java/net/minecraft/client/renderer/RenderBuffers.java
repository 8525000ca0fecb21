// Stand-in for Minecraft's RenderBuffers (host API; the host can't be had here).
package net.minecraft.client.renderer;

public final class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }
}
