// Stand-in for Minecraft's BufferBuilder (host API; the host can't be had here).
package com.mojang.blaze3d.vertex;

import org.jetbrains.annotations.Nullable;

import net.minecraft.client.resources.model.geometry.BakedQuad;

/** Counts the vertices added; nothing is drawn from them. */
public class BufferBuilder implements VertexConsumer {
    private int vertices;

    @Override
    public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        vertices++;
        return this;
    }

    @Override
    public VertexConsumer setColor(int argb) {
        return this;
    }

    @Override
    public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        return this;
    }

    @Override
    public void putBakedQuad(PoseStack.Pose pose, BakedQuad quad, QuadInstance instance) {
        vertices += 4;
    }

    /** The vertices added; null when there are none. */
    @Nullable
    public MeshData build() {
        return vertices == 0 ? null : new MeshData(vertices);
    }
}
