// Stand-in for Minecraft's RenderTypes (host API; the host can't be had here).
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

public final class RenderTypes {
    private static final RenderType TRANSLUCENT_MOVING_BLOCK = new RenderType("translucent_moving_block", null,
            VertexFormat.Mode.QUADS, 786432, false, true, () -> { }, () -> { });

    private RenderTypes() {
    }

    public static RenderType translucentMovingBlock() {
        return TRANSLUCENT_MOVING_BLOCK;
    }
}
