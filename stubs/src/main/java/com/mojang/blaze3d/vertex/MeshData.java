// Stand-in for Minecraft's MeshData (host API; the host can't be had here).
package com.mojang.blaze3d.vertex;

/** Built vertices, ready to draw; the stand-in keeps only how many there are. */
public final class MeshData {
    /**
     * Unlike Minecraft's MeshData, this holds no vertex buffer and has no close.
     */
    private final int vertexCount;

    MeshData(int vertexCount) {
        this.vertexCount = vertexCount;
    }
}
