// Stand-in for Minecraft's VertexFormat (host API; the host can't be had here).
package com.mojang.blaze3d.vertex;

/** The layout of a vertex; only a name in the stand-in, which draws no 3D. */
public final class VertexFormat {
    private final String name;

    VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Mode {
        LINES,
        QUADS
    }
}
