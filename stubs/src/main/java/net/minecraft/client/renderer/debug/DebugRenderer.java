// Stand-in for Minecraft's DebugRenderer (host API; the host can't be had here).
package net.minecraft.client.renderer.debug;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;

public final class DebugRenderer {
    private DebugRenderer() {
    }

    /** Text floating in the world, facing the camera; the stand-in draws no 3D. */
    public static void renderFloatingText(PoseStack poseStack, MultiBufferSource buffers, String text, double x, double y,
            double z, int color, float scale, boolean centered, float xOffset, boolean seeThrough) {
    }
}
