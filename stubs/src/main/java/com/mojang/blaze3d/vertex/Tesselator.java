// Stand-in for Minecraft's Tesselator (host API; the host can't be had here).
package com.mojang.blaze3d.vertex;

public final class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();

    private Tesselator() {
    }

    public static Tesselator getInstance() {
        return INSTANCE;
    }

    public BufferBuilder begin(VertexFormat.Mode mode, VertexFormat format) {
        // Mode and format are ignored and a new builder is returned, unlike Minecraft, whose
        // builder is set up with both.
        return new BufferBuilder();
    }
}
