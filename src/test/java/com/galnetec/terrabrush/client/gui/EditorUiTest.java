/*
 * Checks the editor's panel as drawn, by reading the texts the last frame drew and clicking at
 * their positions. One test opens every section and sets every tool, and requires that no raw
 * translation key is on screen. Another checks that a press starting on the UI, on the info strip
 * or the Size slider, never strokes the world even when it is held over the world. The last covers
 * toggling help and the short-lived readout after a Ctrl+wheel turn.
 */
package com.galnetec.terrabrush.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_B;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_H;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT_CONTROL;
import static org.lwjgl.glfw.GLFW.GLFW_MOUSE_BUTTON_LEFT;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.galnetec.terrabrush.client.editor.BrushSettings;
import com.galnetec.terrabrush.client.editor.ClientEditor;
import com.galnetec.terrabrush.client.editor.ClientHistory;
import com.galnetec.terrabrush.tool.BrushTool;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;

/** The editor's UI on screen: drawn and translated, its tool buttons and Size slider, help and the readout. */
class EditorUiTest extends UiHostTest {

    /**
     * Any text still holding "terrabrush." is a translation key drawn without its words.
     */
    private static List<String> rawKeys() {
        return textOnScreen().stream().filter(text -> text.contains("terrabrush.")).toList();
    }

    @Test
    void theUiIsDrawnInPlainWordsOnlyWhileTheEditorIsOn() {
        // A tick draws a frame with the editor still off, for the check below.
        game.tick();
        assertFalse(shown("Terra Brush"), "no UI before the editor is on");
        openEditor();
        BlockPos hit = ClientEditor.hit().getBlockPos();
        // The frame's first text is the status line: tool, size and strength first, then the
        // coordinates of the block under the cursor.
        String status = textOnScreen().get(0);
        assertTrue(status.startsWith("Raise   Size 8   Strength 0.50   "), status);
        assertTrue(status.endsWith("   X " + hit.getX() + " Y " + hit.getY() + " Z " + hit.getZ()), status);
        for (String text : List.of("Terra Brush", "History (0)", "Tools", "Terrain", "Raise", "Brush", "Size",
                "Mask", "Presets", "Opacity", "Reset layout")) {
            assertTrue(shown(text), text + " on screen: " + textOnScreen());
        }

        // Every section open, every tool's options drawn: no key without its words.
        clickText("Tools");
        clickText("Brush");
        for (String header : List.of("Presets", "Mask", "History (0)", "Fly speed 100% x1", "Brush", "Tools")) {
            clickText(header);
        }
        assertTrue(shown("Only change:") && shown("Preset name") && shown("Raise") && shown("Size"), "all open");
        for (BrushTool tool : BrushTool.values()) {
            // The tool is set straight in BrushSettings, and a tick redraws the panel with its
            // options.
            BrushSettings.setTool(tool);
            game.tick();
            assertEquals(List.of(), rawKeys(), tool + "'s options");
        }

        tap(GLFW_KEY_B);
        game.tick();
        assertFalse(ClientEditor.isActive());
        assertEquals(List.of(), textOnScreen(), "the editor off draws nothing");
    }

    @Test
    void toolButtonsAndTheSizeSliderTakeTheClickAndTheWorldBehindGetsNone() {
        openEditor();
        // From y 100 looking straight down, a block lies under GUI point 400, 180, which the later
        // steps use.
        game.player().snapTo(0.5, 100, 0.5, 0, 90);
        game.tick(2);
        // Lower is a Tools button; clicking the Tools header then folds the section, so Lower is
        // no longer drawn.
        clickText("Lower");
        assertEquals(BrushTool.LOWER, BrushSettings.tool());
        clickText("Tools");
        assertFalse(shown("Lower"), "the Tools section folded");

        // Pressed on the info strip, held on over the world: no stroke.
        moveTo(400, 180);
        // The block and height at 400, 180 are kept to show later that the drags changed nothing
        // there.
        BlockPos behind = ClientEditor.hit().getBlockPos();
        int before = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, behind.getX(), behind.getZ());
        // The status line, first in the frame, is the info strip; the press lands just inside its
        // first character.
        DrawnText status = Minecraft.getInstance().frameText().get(0);
        moveTo(status.x() + 2, status.y() + 4);
        game.pressButton(GLFW_MOUSE_BUTTON_LEFT);
        moveTo(400, 180);
        game.tick(5);
        game.releaseButton(GLFW_MOUSE_BUTTON_LEFT);

        // Pressed at the Size slider's left end, dragged to its middle, then on over the world.
        DrawnText size = at("Size");
        // Fourteen units under the label is the slider track, and its left end gives size 1.
        moveTo(size.x(), size.y() + 14);
        assertNull(ClientEditor.hit(), "no block under the UI");
        game.pressButton(GLFW_MOUSE_BUTTON_LEFT);
        game.tick();
        assertEquals(1, BrushSettings.size());
        // 105 units along is the track's middle, so the size is halfway from 1 to the maximum,
        // rounded: with a maximum of 64, 1 + round(31.5) = 33.
        moveTo(size.x() + 105, size.y() + 14);
        assertEquals(1 + Math.round(0.5 * (BrushSettings.maxSize() - 1)), BrushSettings.size());
        // Held on over the world, the drag keeps moving the slider, which clamps at maxSize, and
        // makes no stroke.
        moveTo(400, 180);
        game.tick(5);
        game.releaseButton(GLFW_MOUSE_BUTTON_LEFT);
        game.tick(5);
        assertEquals(BrushSettings.maxSize(), BrushSettings.size(), "dragged past the end");
        assertEquals(behind, ClientEditor.hit().getBlockPos(), "the world is under the cursor here");
        assertEquals(List.of(), ClientHistory.rows(), "the drag made no edit");
        assertEquals(before, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, behind.getX(), behind.getZ()));

        // The wheel over the slider steps it.
        moveTo(size.x() + 20, size.y() + 4);
        game.scroll(-1);
        game.scroll(-1);
        game.tick();
        assertEquals(BrushSettings.maxSize() - 2, BrushSettings.size());
        assertTrue(shown(String.valueOf(BrushSettings.maxSize() - 2)));
    }

    @Test
    void hAndTheQuestionMarkShowAndHideHelpWithItsLinesAndCtrlWheelShowsTheReadoutForAMoment() throws InterruptedException {
        openEditor();
        // Choosing Shape from its button makes help show Shape's own line.
        clickText("Shape");
        tap(GLFW_KEY_H);
        assertTrue(shown("Terra Brush help") && shown("Current tool: Shape"), textOnScreen().toString());
        // A general line and the Shape tool's own line, each drawn from its first words on.
        for (String start : List.of("B opens and closes the editor.", "A click builds a sphere, dome,")) {
            assertTrue(textOnScreen().stream().anyMatch(text -> text.startsWith(start)), start + " in " + textOnScreen());
        }
        tap(GLFW_KEY_H);
        assertFalse(shown("Terra Brush help") || shown("Current tool: Shape"), "help hidden");
        assertFalse(textOnScreen().stream().anyMatch(text -> text.startsWith("B opens")), "its lines hidden");
        // The ? button shows and hides help as H does.
        clickText("?");
        assertTrue(shown("Terra Brush help"));
        clickText("?");
        assertFalse(shown("Terra Brush help"));

        moveTo(400, 180);
        // One Ctrl+wheel notch up from size 8 gives 9 and brings up the readout.
        game.pressKey(GLFW_KEY_LEFT_CONTROL);
        game.scroll(1);
        game.releaseKey(GLFW_KEY_LEFT_CONTROL);
        game.tick();
        assertTrue(shown("Size 9   Strength 50%"), textOnScreen().toString());
        // The readout's timeout runs on wall-clock time, so the test really waits 1.6 seconds
        // before drawing the next frame.
        Thread.sleep(1600);
        game.tick();
        assertFalse(shown("Size 9   Strength 50%"), "the readout is gone after a moment");
    }
}
