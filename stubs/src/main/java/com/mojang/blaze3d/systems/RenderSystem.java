// Stand-in for Minecraft's RenderSystem (host API; the host can't be had here).
package com.mojang.blaze3d.systems;

/** GL state; the stand-in draws no 3D, so its settings do nothing. */
public final class RenderSystem {
    private RenderSystem() {
    }

    public static void lineWidth(float width) {
    }
}
