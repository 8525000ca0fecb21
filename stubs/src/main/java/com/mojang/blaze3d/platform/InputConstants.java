// Stand-in for Minecraft's InputConstants (host API; the host can't be had here).
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {
    }

    /** Shows the cursor at the given place; the stand-in's cursor is already there. */
    public static void releaseMouse(Window window, double x, double y) {
    }

    /** What a key mapping's code means: a keyboard key (GLFW key code) or a mouse button. */
    public enum Type {
        KEYSYM,
        MOUSE
    }
}
