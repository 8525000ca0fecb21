// Stand-in for Minecraft's VertexConsumer (host API; the host can't be had here).
package com.mojang.blaze3d.vertex;

import net.minecraft.client.resources.model.geometry.BakedQuad;

/** Takes vertices; the stand-in draws no 3D, so they go nowhere. */
public interface VertexConsumer {
    VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z);

    VertexConsumer setColor(int argb);

    VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z);

    void putBakedQuad(PoseStack.Pose pose, BakedQuad quad, QuadInstance instance);
}
