// Stand-in for Minecraft's Window (host API; the host can't be had here).
package com.mojang.blaze3d.platform;

/**
 * The game window: its size in screen units (the mouse's units), its framebuffer in pixels (the
 * same here) and the GUI scale the GUI is laid out at.
 */
public final class Window {
    private final int width;
    private final int height;
    private final int guiScale;

    /**
     * Sizes are fixed here, while Minecraft's Window reads them from GLFW and updates them on
     * resize.
     */
    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getScreenWidth() {
        return width;
    }

    public int getScreenHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil((double) width / guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil((double) height / guiScale);
    }
}
