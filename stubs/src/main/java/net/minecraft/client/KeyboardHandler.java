// Stand-in for Minecraft's KeyboardHandler (host API; the host can't be had here).
package net.minecraft.client;

import java.util.HashSet;
import java.util.Set;

import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

/**
 * The keyboard: the keys held (GLFW key codes), presses to the open screen (as USB-HID scancodes)
 * or else to the key mappings, and typed characters to the open screen.
 */
public class KeyboardHandler {
    private final Minecraft minecraft;
    private final Set<Integer> held = new HashSet<>();

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public boolean isHeld(int key) {
        return held.contains(key);
    }

    /** The GLFW modifier bits of the modifier keys held. */
    public int modifiers() {
        // The mask is built from the keys this class saw go down, where Minecraft takes the
        // modifier bits GLFW passes with each key event.
        int modifiers = 0;
        if (isHeld(GLFW.GLFW_KEY_LEFT_SHIFT) || isHeld(GLFW.GLFW_KEY_RIGHT_SHIFT)) modifiers |= GLFW.GLFW_MOD_SHIFT;
        if (isHeld(GLFW.GLFW_KEY_LEFT_CONTROL) || isHeld(GLFW.GLFW_KEY_RIGHT_CONTROL)) modifiers |= GLFW.GLFW_MOD_CONTROL;
        if (isHeld(GLFW.GLFW_KEY_LEFT_ALT) || isHeld(GLFW.GLFW_KEY_RIGHT_ALT)) modifiers |= GLFW.GLFW_MOD_ALT;
        return modifiers;
    }

    /** The launcher's input: a key went down ({@code GLFW_PRESS}) or up; a press goes to the open screen if there is one. */
    public void keyPress(int key, int action) {
        boolean press = action == GLFW.GLFW_PRESS;
        if (press) held.add(key);
        else held.remove(key);
        Screen screen = minecraft.gui.screen();
        if (press && screen != null) {
            screen.keyPressed(new KeyEvent(scancode(key), modifiers()));
        } else {
            for (KeyMapping mapping : minecraft.options.keyMappings) {
                if (press) mapping.press(InputConstants.Type.KEYSYM, key);
                else mapping.release(InputConstants.Type.KEYSYM, key);
            }
        }
    }

    /** The launcher's input: a character typed. */
    public void charTyped(int codepoint) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) screen.charTyped(new CharacterEvent(codepoint, modifiers()));
    }

    /** The USB-HID scancode of a GLFW key code: letters, digits and the editing keys; 0 for the others. */
    private static int scancode(int key) {
        // GLFW reports the platform's own scancode in Minecraft; here one is computed from the key
        // code, so GLFW_KEY_C gives 4 + 2 = 6, and keys not listed give 0.
        if (key >= GLFW.GLFW_KEY_A && key <= GLFW.GLFW_KEY_Z) return 4 + key - GLFW.GLFW_KEY_A;
        if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_9) return 30 + key - GLFW.GLFW_KEY_1;
        return switch (key) {
            case GLFW.GLFW_KEY_0 -> 39;
            case GLFW.GLFW_KEY_ENTER -> 40;
            case GLFW.GLFW_KEY_ESCAPE -> 41;
            case GLFW.GLFW_KEY_BACKSPACE -> 42;
            case GLFW.GLFW_KEY_TAB -> 43;
            case GLFW.GLFW_KEY_SPACE -> 44;
            case GLFW.GLFW_KEY_DELETE -> 76;
            case GLFW.GLFW_KEY_RIGHT -> 79;
            case GLFW.GLFW_KEY_LEFT -> 80;
            case GLFW.GLFW_KEY_DOWN -> 81;
            case GLFW.GLFW_KEY_UP -> 82;
            case GLFW.GLFW_KEY_KP_ENTER -> 88;
            default -> 0;
        };
    }
}
