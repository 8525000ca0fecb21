// Stand-in for Minecraft's MouseHandler (host API; the host can't be had here).
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The mouse: the cursor in window coordinates, whether the game holds it (grabbed: hidden, moves
 * turn the player), and what its buttons and wheel do.
 */
public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private boolean mouseGrabbed;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
        xpos = minecraft.getWindow().getScreenWidth() / 2.0;
        ypos = minecraft.getWindow().getScreenHeight() / 2.0;
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    /** The cursor in GUI units. */
    public double getScaledXPos(Window window) {
        return xpos * window.getGuiScaledWidth() / window.getScreenWidth();
    }

    public double getScaledYPos(Window window) {
        return ypos * window.getGuiScaledHeight() / window.getScreenHeight();
    }

    public boolean isMouseGrabbed() {
        return mouseGrabbed;
    }

    public void grabMouse() {
        mouseGrabbed = true;
    }

    public void releaseMouse() {
        mouseGrabbed = false;
    }

    /** Reads the cursor's place again; the stand-in's is always up to date. */
    public void resyncMousePosition() {
    }

    /** The launcher's input: the cursor moved to {@code x, y} in the window. */
    public void onMove(double x, double y) {
        double dx = x - xpos;
        double dy = y - ypos;
        xpos = x;
        ypos = y;
        if (mouseGrabbed && minecraft.gui.screen() == null && minecraft.player != null) {
            double factor = minecraft.options.sensitivity().get() * 0.6 + 0.2;
            double speed = factor * factor * factor * 8;
            double invert = minecraft.options.invertYMouse().get() ? -1 : 1;
            // The turn is applied at once on each move, where Minecraft gathers the movement and
            // applies it once per frame.
            minecraft.player.turn(dx * speed, dy * speed * invert);
        }
    }

    /**
     * The launcher's input: a button went down ({@code GLFW_PRESS}) or up. Listeners hear it
     * first and may cancel it; then an open screen gets it, or else the game: a press with the
     * cursor free takes the cursor, otherwise the button's key mappings (attack, use, pick).
     */
    public void onButton(int button, int action) {
        if (NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, action)).isCanceled()) return;
        boolean press = action == GLFW.GLFW_PRESS;
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            Window window = minecraft.getWindow();
            MouseButtonEvent event = new MouseButtonEvent(getScaledXPos(window), getScaledYPos(window), button);
            // The second argument is always false here, so a screen never sees a double click,
            // where Minecraft reports one for two quick clicks.
            if (press) screen.mouseClicked(event, false);
            else screen.mouseReleased(event);
        } else if (press && !mouseGrabbed) {
            if (minecraft.player != null) grabMouse();
        } else {
            for (KeyMapping mapping : minecraft.options.keyMappings) {
                if (press) mapping.press(InputConstants.Type.MOUSE, button);
                else mapping.release(InputConstants.Type.MOUSE, button);
            }
        }
    }

    /** The launcher's input: the wheel turned; an open screen gets it, or else the game's listeners. */
    public void onScroll(double deltaY) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            Window window = minecraft.getWindow();
            screen.mouseScrolled(getScaledXPos(window), getScaledYPos(window), 0, deltaY);
        } else {
            NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(deltaY));
        }
    }
}
