/*
 * Opens the Presets name field and types into it. A click on the field opens a screen that takes
 * the keys, seen here as the client's gui screen not being null, so B and other letters go into
 * the field instead of toggling the editor. The test then checks Backspace and Ctrl+Backspace, the
 * three keys that close it, the x button, and that a click outside both closes the screen and acts
 * where it lands.
 */
package com.galnetec.terrabrush.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_B;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT_CONTROL;

import org.junit.jupiter.api.Test;

import com.galnetec.terrabrush.client.editor.BrushSettings;
import com.galnetec.terrabrush.client.editor.ClientEditor;
import com.galnetec.terrabrush.tool.BrushTool;

import net.minecraft.client.Minecraft;

/** Typing into a text field: the Presets section's name field. */
class TextFieldTest extends UiHostTest {

    private static boolean typing() {
        // Any open screen counts; in these steps the only one is the field's typing screen.
        return Minecraft.getInstance().gui.screen() != null;
    }

    /** B typed as a user types it: the key, then its character. */
    private void typeB() {
        // The key event comes before the character and the release after, so both kinds of event
        // reach whatever has the keys.
        game.pressKey(GLFW_KEY_B);
        game.typeChars("b");
        game.releaseKey(GLFW_KEY_B);
    }

    @Test
    void aClickOnTheFieldTypesIntoItUntilEnterEscapeOrAClickOutside() {
        openEditor();
        clickText("Tools");
        clickText("Brush");
        clickText("Presets");
        clickText("Preset name");
        assertTrue(typing(), "the typing screen is open");
        // typeChars sends characters only; typeB adds the key press the editor's B would react to.
        game.typeChars("Hill 2");
        typeB();
        game.tick();
        assertTrue(ClientEditor.isActive(), "B went into the field, not to the editor key");
        assertTrue(shown("Hill 2b"), textOnScreen().toString());
        tap(GLFW_KEY_BACKSPACE);
        assertTrue(shown("Hill 2"));
        // Ctrl+Backspace removes the whole "Hill 2", not just its last character.
        tapWith(GLFW_KEY_LEFT_CONTROL, GLFW_KEY_BACKSPACE);
        assertFalse(textOnScreen().stream().anyMatch(t -> t.startsWith("Hill")), "Ctrl+Backspace cleared it");
        game.typeChars("dune");
        tap(GLFW_KEY_ENTER);
        assertFalse(typing(), "Enter closed it");
        assertTrue(shown("dune"));

        // Keypad Enter and Escape each close the field reopened by a click on its text, and
        // neither closes the editor.
        for (int key : new int[] {GLFW_KEY_KP_ENTER, GLFW_KEY_ESCAPE}) {
            clickText("dune");
            assertTrue(typing());
            tap(key);
            assertFalse(typing(), "key " + key + " closed it");
            assertTrue(ClientEditor.isActive());
        }

        // The "x" clears the field, with the typing screen open or not.
        clickText("x");
        assertFalse(typing());
        assertTrue(shown("Preset name"), "cleared: the placeholder is back");
        clickText("Preset name");
        game.typeChars("mesa");
        game.tick();
        clickText("x");
        assertTrue(typing(), "typing goes on after the x");
        assertFalse(shown("mesa"));

        // A click outside closes the screen and acts where it lands.
        game.typeChars("crag");
        game.tick();
        // Raise, set by plainBrush, is still chosen, so the typing picked no tool.
        assertEquals(BrushTool.RAISE, BrushSettings.tool());
        clickText("Tools");
        assertFalse(typing(), "the click outside closed it");
        assertTrue(shown("crag"));
        assertNotNull(find("Lower").orElse(null), "and opened the Tools section it landed on");
        clickText("Lower");
        assertEquals(BrushTool.LOWER, BrushSettings.tool());
        assertNull(Minecraft.getInstance().gui.screen());
    }
}
