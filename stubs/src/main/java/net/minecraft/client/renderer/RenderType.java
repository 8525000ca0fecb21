// Stand-in for Minecraft's RenderType (host API; the host can't be had here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

/** How a batch of world geometry is drawn; the stand-in draws no 3D, so a draw sets up and clears its state only. */
public class RenderType extends RenderStateShard {
    private static final RenderType DEBUG_QUADS = new RenderType("debug_quads", null, VertexFormat.Mode.QUADS, 1536,
            false, true, () -> { }, () -> { });
    private static final RenderType LINES = new RenderType("lines", null, VertexFormat.Mode.LINES, 1536,
            false, false, () -> { }, () -> { });

    /**
     * Only the name and the two state actions are kept; the format, mode, buffer size and flags
     * are dropped.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
            boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
    }

    public static RenderType debugQuads() {
        return DEBUG_QUADS;
    }

    public static RenderType lines() {
        return LINES;
    }

    public void draw(MeshData mesh) {
        setupRenderState();
        clearRenderState();
    }
}
