/*
 * Moves, folds and fades the panel, restarts the game in the same directory, checks that the
 * layout comes back from the file, and then resets it. Each restart goes through
 * restartIntoTheEditor, which clears the UI statics between stop and start, so only the file can
 * carry the layout over. panelAlpha turns one pixel's red value back into the panel's opacity.
 */
package com.galnetec.terrabrush.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.main.Main;
import net.neoforged.api.distmarker.Dist;

/** The side panel's place, folding and opacity, kept in config/terrabrush/ui.json. */
class LayoutTest extends UiHostTest {

    /**
     * The panel colour's alpha, read from a body pixel next to the title's left end: the panel
     * (0x1E2A33) over the plain sky a headless frame has (0x78A7FF), by its red channel.
     */
    private static double panelAlpha() {
        DrawnText title = at("Terra Brush");
        // The frame is in window pixels, twice the GUI units, hence the doubling; >> 16 & 0xFF
        // takes the red byte.
        int red = Minecraft.getInstance().frame().getRGB((title.x() - 3) * 2, (title.y() + 28) * 2) >> 16 & 0xFF;
        // Red falls linearly from the sky's 0x78 at alpha 0 to the panel's 0x1E at alpha 1. At
        // 0.90 that is 120 - 0.9 * 90 = 39, or 0x27, which this maps back to 0.90.
        return (0x78 - red) / (double) (0x78 - 0x1E);
    }

    private void restartIntoTheEditor() {
        game.stop();
        // The statics are cleared while the game is down, so the new session cannot take the
        // layout from memory.
        forgetUi();
        game = Main.start(dir, Dist.CLIENT);
        level = game.server().overworld();
        openEditor();
    }

    @Test
    void thePanelMovesFoldsAndKeepsItsLayoutAcrossARestartUntilReset() {
        Path layout = dir.resolve("config/terrabrush/ui.json");
        openEditor();
        DrawnText title = at("Terra Brush");
        clickText("Tools");
        assertFalse(shown("Raise"), "a section folds");
        clickText("Brush");
        assertFalse(shown("Size"));
        // 0.90 is the opacity forgetUi restores before each test.
        assertEquals(0.90, panelAlpha(), 0.01);
        DrawnText opacity = at("Opacity");
        // A click 14 units under the Opacity label lands on its slider and sets 40%.
        clickAt(opacity.x(), opacity.y() + 14);
        assertTrue(shown("40%"));
        assertEquals(0.40, panelAlpha(), 0.01);

        // Dragging the title by 150, 60 must move it by exactly as much.
        drag(title.x() + 2, title.y() + 4, title.x() + 152, title.y() + 64);
        DrawnText moved = at("Terra Brush");
        assertEquals(title.x() + 150, moved.x());
        assertEquals(title.y() + 60, moved.y());
        // 208 units right of the title is the control that folds the whole panel.
        clickAt(moved.x() + 208, moved.y() + 4);
        assertFalse(shown("Opacity"), "the panel folded to its title");
        assertTrue(Files.exists(layout));

        restartIntoTheEditor();
        assertEquals(moved, at("Terra Brush"), "the place came back");
        assertFalse(shown("Opacity"), "and the fold");
        clickAt(moved.x() + 208, moved.y() + 4);
        assertTrue(shown("40%"), "and the opacity");
        assertEquals(0.40, panelAlpha(), 0.01);

        clickText("Tools");
        clickText("Brush");
        clickText("Reset layout");
        // Reset brings back the place but not the opacity, as the second restart shows.
        assertEquals(title, at("Terra Brush"), "the panel is back in its first place");

        restartIntoTheEditor();
        assertEquals(title, at("Terra Brush"), "the first place is kept");
        assertTrue(shown("40%"), "and the opacity set before the reset");
        assertEquals(0.40, panelAlpha(), 0.01);
    }
}
