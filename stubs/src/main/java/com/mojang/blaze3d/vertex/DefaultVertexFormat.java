// Stand-in for Minecraft's DefaultVertexFormat (host API; the host can't be had here).
package com.mojang.blaze3d.vertex;

/**
 * Only two of Minecraft's vertex formats exist here.
 */
public final class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color");
    public static final VertexFormat POSITION_COLOR_NORMAL = new VertexFormat("position_color_normal");

    private DefaultVertexFormat() {
    }
}
