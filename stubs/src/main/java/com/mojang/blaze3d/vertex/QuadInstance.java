// Stand-in for Minecraft's QuadInstance (host API; the host can't be had here).
package com.mojang.blaze3d.vertex;

/** Light, overlay and colour for the quads put into a buffer. */
public class QuadInstance {
    private int lightCoords;
    private int overlayCoords;
    private int color = 0xFFFFFFFF;

    public void setLightCoords(int lightCoords) {
        this.lightCoords = lightCoords;
    }

    public void setOverlayCoords(int overlayCoords) {
        this.overlayCoords = overlayCoords;
    }

    public void setColor(int argb) {
        this.color = argb;
    }
}
