// Stand-in for Minecraft's KeyEvent (host API; the host can't be had here).
package net.minecraft.client.input;

import org.lwjgl.glfw.GLFW;

/**
 * A key pressed while a screen is open: {@code key} is the key's USB-HID scancode (41 escape,
 * 40 enter, 88 keypad enter, 42 backspace...), {@code modifiers} the GLFW modifier bits held.
 */
public record KeyEvent(int key, int modifiers) {
    /**
     * Minecraft treats Command as control on macOS; this stub checks only the Control bit.
     */
    public boolean hasControlDown() {
        return (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
    }
}
