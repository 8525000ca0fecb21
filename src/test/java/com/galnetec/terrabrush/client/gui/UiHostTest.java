/*
 * Builds on the editor host with helpers that find texts in the last frame and click or drag at
 * them in GUI units, which are doubled into window pixels. forgetUi clears the UI statics by
 * reflection before and after each test, and LayoutTest also calls it across restarts. Any test
 * here therefore starts from the layout, opacity, fly speed, help and readout a new process has.
 */
package com.galnetec.terrabrush.client.gui;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.lwjgl.glfw.GLFW;

import com.galnetec.terrabrush.client.EditorHostTest;
import com.galnetec.terrabrush.client.editor.FlySpeed;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;

/**
 * The host with its client and the editor's UI as a fresh process has it, driven at the places
 * the last frame drew its texts. GUI units: the window is 640 x 360 of them, 2 pixels each.
 */
public abstract class UiHostTest extends EditorHostTest {

    /** The UI and the help as a new game has them: the tests before left theirs in the statics. */
    @BeforeEach
    void freshUi() {
        forgetUi();
    }

    /** The tests after these find the UI as a new game has it too. */
    @AfterEach
    void leaveUi() {
        forgetUi();
    }

    /** What a restart of the game forgets: the built panels, the layout, opacity and fly speed in memory, help and the readout. */
    protected static void forgetUi() {
        try {
            // built goes back to false, and dragging and pressed to null.
            for (String name : new String[] {"built", "dragging", "pressed"}) {
                Field field = EditorUi.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, name.equals("built") ? false : null);
            }
            Field floating = EditorUi.class.getDeclaredField("floating");
            floating.setAccessible(true);
            ((List<?>) floating.get(null)).clear();
            Field shown = EditorOverlays.class.getDeclaredField("lastBrushChange");
            shown.setAccessible(true);
            // lastBrushChange is set far in the past, so the readout counts as long expired;
            // halving MIN_VALUE leaves room to subtract it from a time without overflow.
            shown.setLong(null, Long.MIN_VALUE / 2);
        } catch (ReflectiveOperationException ex) {
            // A missing field fails the test rather than leaving stale state behind.
            throw new AssertionError(ex);
        }
        UiTheme.opacity = 0.90;
        FlySpeed.setPercent(1.0);
        FlySpeed.setMultiplier(1);
        EditorOverlays.closeHelp();
    }

    /** The texts the last frame drew. */
    protected static List<String> textOnScreen() {
        return Minecraft.getInstance().frameText().stream().map(DrawnText::text).toList();
    }

    protected static boolean shown(String text) {
        return textOnScreen().contains(text);
    }

    /** Where the last frame drew this text (the first time), if it did. */
    protected static Optional<DrawnText> find(String text) {
        return Minecraft.getInstance().frameText().stream().filter(t -> t.text().equals(text)).findFirst();
    }

    protected static DrawnText at(String text) {
        Optional<DrawnText> found = find(text);
        // The failure message lists everything on screen, to show what was drawn instead.
        assertNotNull(found.orElse(null), "\"" + text + "\" on screen: " + textOnScreen());
        return found.get();
    }

    /** The cursor moves to GUI unit x, y, and a frame is drawn. */
    protected void moveTo(double x, double y) {
        // GUI units to window pixels: a factor of 2.
        game.moveMouse(x * 2, y * 2);
        game.tick();
    }

    /** A left click at GUI unit x, y. */
    protected void clickAt(double x, double y) {
        moveTo(x, y);
        game.pressButton(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        game.releaseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        game.tick();
    }

    /** A left click on the first character of the text the last frame drew on the UI (not scrolled out of sight). */
    protected void clickText(String text) {
        DrawnText found = at(text);
        // The point, inside the first character, must be over the UI, or the click would go to the
        // world behind it.
        assertTrue(EditorUi.isOverUi(found.x() + 2, found.y() + 4), "\"" + text + "\" in sight on the UI");
        clickAt(found.x() + 2, found.y() + 4);
    }

    /** The left button pressed at one GUI point, the cursor moved to another over a few frames, released there. */
    protected void drag(double fromX, double fromY, double toX, double toY) {
        moveTo(fromX, fromY);
        game.pressButton(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        // The cursor stops at the midpoint for one frame on the way to the end point.
        moveTo((fromX + toX) / 2, (fromY + toY) / 2);
        moveTo(toX, toY);
        game.releaseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        game.tick();
    }
}
