/*
 * Drives the side panel's history, mask and fly speed sections through the simulated game, then
 * checks what the panel shows and what reaches the server, the world or ui.json. The history test
 * makes two strokes, undoes both by clicking the older row, and needs two presses to clear. The
 * mask test picks stone with the middle button, moves it in and out of both lists, then sends a
 * stroke limited by the Y and slope sliders. The fly speed test checks the player's flying speed
 * and the saved settings.
 */
package com.galnetec.terrabrush.client.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.galnetec.terrabrush.client.editor.BrushSettings;
import com.galnetec.terrabrush.client.editor.ClientHistory;
import com.galnetec.terrabrush.client.editor.FlySpeed;
import com.galnetec.terrabrush.edit.EditMask;
import com.galnetec.terrabrush.network.BrushApplyPayload;
import com.galnetec.terrabrush.network.HistoryPayload;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

/** The side panel's own sections: the history list, the mask, the fly speed. */
class PanelSettingsTest extends PanelHostTest {

    @Test
    void historyRowsUndoBackToTheClickedOneAndClearTakesTwoPresses() {
        floor(Blocks.STONE);
        BlockPos first = stroke(900, 200);
        BlockPos second = stroke(900, 520);
        press("History (2)");
        // The newest row is marked with ●, and the older row has two spaces in its place.
        assertNotNull(locate(null, "\u25cf Raise \u00b7*"), "the newest row");
        press("  Raise \u00b7*"); // the older one
        settle();
        // Clicking the older row undoes two steps, sent as a single HistoryPayload with count 2.
        assertEquals(new HistoryPayload(false, 2), sent(HistoryPayload.class));
        // Counts stone in an 11 by 11 box from one to eight above each stroke's block. Zero means
        // both raises are gone.
        assertEquals(0, count(first.offset(-5, 1, -5), first.offset(5, 8, 5), Blocks.STONE)
                + count(second.offset(-5, 1, -5), second.offset(5, 8, 5), Blocks.STONE), "both strokes undone");

        press("Clear history");
        assertNotNull(locate(null, "Click again to clear"));
        // The first press only turns the button into a request to confirm.
        assertEquals(2, ClientHistory.rows().size(), "one press clears nothing");
        press("Click again to clear");
        game.tick();
        // The confirmed clear reaches the server as HistoryPayload(false, 0) and empties the
        // client's rows.
        assertEquals(new HistoryPayload(false, 0), sent(HistoryPayload.class));
        assertEquals(List.of(), ClientHistory.rows());
        assertNotNull(locate(null, "Nothing to undo yet"));
    }

    @Test
    void maskListsTakeThePickedBlockLoseItByChipOrClearAndWithTheSlidersLimitTheStroke() {
        floor(Blocks.STONE);
        game.moveMouse(900, 360);
        game.tick();
        click(MIDDLE); // picks the stone
        press("Mask");
        press("Only change:", "+");
        assertEquals(List.of(Blocks.STONE), BrushSettings.onlyAffect());
        // Once the chip replaces the Only list's None, the nearest None after that heading is the
        // Never list's one, so both lookups return the same text.
        assertEquals(locate("Never change:", "None"), locate("Only change:", "None"), "a stone chip in place of None");
        DrawnText only = show(null, "Only change:", 32);
        // Clicks the chip's centre, 14 below the heading and 9 in from its corner.
        clickAt(only.x() + 9, only.y() + 14 + 9); // the chip
        assertEquals(List.of(), BrushSettings.onlyAffect());
        press("Never change:", "+");
        assertEquals(List.of(Blocks.STONE), BrushSettings.neverAffect());
        press("Never change:", "Clear");
        assertEquals(List.of(), BrushSettings.neverAffect());
        // Stone goes back into the only-change list, so the stroke below is limited by the list as
        // well as by the sliders.
        press("Only change:", "+");

        int low = Minecraft.getInstance().level.getMinY(), high = Minecraft.getInstance().level.getMaxY();
        slide(null, "Min Y", low, high, FLOOR + 3);
        slide(null, "Max Y", low, high, FLOOR + 10);
        slide(null, "Min slope", 0, 90, 5);
        slide(null, "Max slope", 0, 90, 60);
        BlockPos at = stroke(900, 360);
        assertEquals(new EditMask(List.of(Blocks.STONE), List.of(), FLOOR + 3, FLOOR + 10, 5, 60),
                sent(BrushApplyPayload.class).request().mask());
        // With these limits, the raise puts no stone in the box above the clicked block.
        assertEquals(0, count(at.offset(-5, 1, -5), at.offset(5, 8, 5), Blocks.STONE), "nothing raised under the limits");
    }

    @Test
    void flySpeedSliderAndMultiplierSetTheFlyingSpeedShowItAndKeepItInUiJson() throws Exception {
        // Fly speed is static, so it is reset first to make the header read 100% x1 whatever ran
        // before.
        FlySpeed.setPercent(1);
        FlySpeed.setMultiplier(1);
        press("Fly speed 100% x1");
        slide(null, "Speed", 0.1, 1, 0.5);
        assertNotNull(locate(null, "Fly speed 50%   x1"), "the readout");
        press("x3");
        assertNotNull(locate(null, "Fly speed 50% x3"), "the header");
        // 0.05 base times 0.5 from the slider times 3 from the multiplier gives 0.075.
        assertEquals(0.05f * 0.5f * 3, Minecraft.getInstance().player.getAbilities().getFlyingSpeed(), 1e-6);
        JsonObject ui = JsonParser.parseString(Files.readString(dir.resolve("config/terrabrush/ui.json"))).getAsJsonObject();
        // ui.json keeps the percent as the fraction 0.5 and the multiplier as the whole number 3.
        assertEquals(List.of(0.5, 3), List.of(ui.get("flySpeed").getAsDouble(), ui.get("flyMultiplier").getAsInt()));
    }
}
