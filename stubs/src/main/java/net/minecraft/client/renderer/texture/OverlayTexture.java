// Stand-in for Minecraft's OverlayTexture (host API; the host can't be had here).
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** No hurt or flash overlay. */
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {
    }
}
