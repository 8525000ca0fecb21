// Stand-in for Minecraft's SubmitNodeCollector (host API; the host can't be had here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** Collects what a frame draws of the world; the stand-in draws no 3D, so the geometry goes nowhere. */
public class SubmitNodeCollector {
    /** Geometry is written straight away into a buffer that draws nothing. */
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        // The render type is ignored and the renderer runs at once, not later with the frame's
        // other submitted geometry as in Minecraft.
        renderer.render(poseStack.last().copy(), new BufferBuilder());
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }
}
