/*
 * Drives the side panel through the host's simulated game to check the schematic library and brush
 * presets from end to end. Each test clicks and types into the panel by its labels, then checks
 * the files under the test directory's config folder and the payloads sent to the server. until
 * ticks the game and sleeps between checks, so background loads and delayed previews can finish
 * before an assertion reads them. The schematic test must keep its order: the hut is saved first,
 * and its file is then copied into a structure folder and the transfer folder that later steps
 * browse, download and upload. The preset test ends by resetting BrushPresets' static fields, so
 * later tests start without its cache or flag.
 */
package com.galnetec.terrabrush.client.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import com.galnetec.terrabrush.client.editor.BrushPresets;
import com.galnetec.terrabrush.client.editor.BrushSettings;
import com.galnetec.terrabrush.client.editor.ClientBuild;
import com.galnetec.terrabrush.client.editor.ClientSchematics;
import com.galnetec.terrabrush.network.BrushApplyPayload;
import com.galnetec.terrabrush.network.ClipboardInfoPayload;
import com.galnetec.terrabrush.network.SchematicPayload;
import com.galnetec.terrabrush.tool.BrushRequest;
import com.galnetec.terrabrush.tool.BrushTool;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.world.level.block.Blocks;

/** The library on the side panel: schematics saved, browsed, previewed and loaded, files moved, brush presets. */
class PanelLibraryTest extends PanelHostTest {

    /** Ticks (and lets real time pass, for the background loads and the preview's delay) until done. */
    private void until(BooleanSupplier done) throws InterruptedException {
        // Runs at most 300 rounds of one tick plus 10 ms of sleep, so it waits at least about
        // three seconds of real time before giving up, and stops early once done holds.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            game.tick();
            Thread.sleep(10);
        }
        // Checking again after the loop makes a timeout fail here with its own message, not at
        // some later assertion.
        assertTrue(done.getAsBoolean(), "it came");
    }

    @Test
    void schematicsSaveBrowseSearchPreviewLoadAndTravelThroughTheTransferFolder() throws Exception {
        ClientSchematics.pick("up:");
        floor(Blocks.STONE);
        selectBox(600, 320, 700, 400);
        press("Copy");
        settle();
        // Keeps the copied clipboard's sizes, so the preview readout can be matched later as "X x
        // Y x Z".
        ClipboardInfoPayload copied = ClientBuild.clipboard();
        // The name holds a slash, so the file lands in a houses subfolder, as the next assertion
        // checks.
        type(null, "Schematic name", "houses/hut");
        press("Save");
        game.tick();
        Path schematics = dir.resolve("config/terrabrush/schematics");
        assertTrue(Files.isRegularFile(schematics.resolve("houses/hut.nbt")));
        // The same file as one of the game's structures, and as a file to upload.
        Path structure = dir.resolve("world/generated/ruins/structures/tower.nbt");
        Files.createDirectories(structure.getParent());
        Files.copy(schematics.resolve("houses/hut.nbt"), structure);
        Files.createDirectories(dir.resolve("config/terrabrush/transfer"));
        Files.copy(schematics.resolve("houses/hut.nbt"), dir.resolve("config/terrabrush/transfer/placed.nbt"));
        // A second save at the top level puts a file beside the houses folder, so the browser's
        // root shows both a file and a folder.
        type(null, "Schematic name", "shed");
        press("Save");
        game.tick();

        assertNotNull(locate(null, "shed"));
        // The » row opens the folder, and the panel then shows the folder header and a « Back row.
        press("\u00bb houses/");
        assertNotNull(locate(null, "Folder: houses/"));
        assertNotNull(locate(null, "\u00ab Back"));
        type(null, "Search schematics", "hu");
        DrawnText hut = show(null, "hut", 40);
        // Doubles the drawn text's position to get the mouse position, and adds 4 to land inside
        // the label rather than on its corner.
        game.moveMouse(2 * (hut.x() + 4), 2 * (hut.y() + 4));
        String size = copied.sizeX() + " x " + copied.sizeY() + " x " + copied.sizeZ();
        // The size readout only appears after the preview's delay and its background load, so the
        // test polls for it.
        until(() -> locate(null, size) != null);
        // Hovering alone asks for the schematic with op 3, naming it "terrabrush:" plus its path
        // without .nbt.
        assertEquals(new SchematicPayload(3, "terrabrush:houses/hut"), sent(SchematicPayload.class), "the preview asked for");
        press("hut");
        // Clicking the row asks again with op 2, and the client then enters paste mode.
        until(ClientBuild::pasteMode);
        assertEquals(2, sent(SchematicPayload.class).op());

        press("Game");
        // The search "hu" still applies after switching tabs, so the tower copied under
        // ruins/structures is hidden until the search is emptied.
        assertNull(locate(null, "ruins:tower"), "not a match for hu");
        press("hu", "x"); // the search emptied
        assertNotNull(locate(null, "ruins:tower"));
        press("Download hut");
        // The download is written in the background, so the test waits for the file before
        // checking that it is not empty.
        until(() -> Files.exists(dir.resolve("config/terrabrush/transfer/hut.nbt")));
        assertTrue(Files.size(dir.resolve("config/terrabrush/transfer/hut.nbt")) > 0);
        press("Upload placed.nbt");
        game.tick();
        // The upload copies the transfer file into the saved list under uploaded/, as the message
        // and the next assertion show.
        assertEquals(1, printed("[Dev] Uploaded placed.nbt: it is in the Saved list as uploaded/placed.nbt"));
        assertTrue(Files.isRegularFile(schematics.resolve("uploaded/placed.nbt")));
    }

    @Test
    void presetsSaveToTheirFileLoadFromTheListOrThePickerAndDelete() throws Exception {
        floor(Blocks.STONE);
        press("Presets");
        pickTool(BrushTool.LOWER);
        slide(null, "Size", 1, BrushSettings.maxSize(), 6);
        type(null, "Preset name", "dig");
        press("Save");
        pickTool(BrushTool.RAISE);
        slide(null, "Size", 1, BrushSettings.maxSize(), 3);
        type(null, "Preset name", "mound");
        press("Save");
        // Reads presets.json back straight after the saves. It holds an object whose presets array
        // has one object per preset.
        JsonArray saved = JsonParser.parseString(Files.readString(dir.resolve("config/terrabrush/presets.json")))
                .getAsJsonObject().getAsJsonArray("presets");
        // Flattens each preset into name, tool and size in save order, so both presets and their
        // order are checked. The tool is stored in lower case.
        assertEquals(List.of("dig", "lower", 6, "mound", "raise", 3), saved.asList().stream()
                .map(JsonElement::getAsJsonObject)
                .flatMap(p -> Stream.of(p.get("name").getAsString(), p.get("tool").getAsString(), p.get("size").getAsInt()))
                .toList());

        // Pressing a preset row loads its tool and size. The stroke proves this through the
        // request it sends, LOWER at size 6.
        press("dig");
        stroke();
        BrushRequest dab = sent(BrushApplyPayload.class).request();
        assertEquals(List.of(BrushTool.LOWER, 6), List.of(dab.tool(), dab.size()));
        // The x beside a row deletes the preset from the list and from the file.
        press("dig", "x");
        assertNull(locate(null, "dig"));
        assertFalse(Files.readString(dir.resolve("config/terrabrush/presets.json")).contains("dig"));

        // Holding R with the mouse over the world opens the preset picker. The last "mound" drawn
        // is taken, because the panel's own list also draws one.
        game.moveMouse(900, 360);
        game.pressKey(GLFW.GLFW_KEY_R);
        game.tick();
        List<DrawnText> texts = texts();
        DrawnText mound = texts.stream().filter(t -> t.text().equals("mound")).reduce((a, b) -> b).orElseThrow();
        game.moveMouse(2 * (mound.x() + 4), 2 * (mound.y() + 4));
        game.tick();
        // Letting go of R while the mouse is on the preset picks it, setting both the tool and the
        // size.
        game.releaseKey(GLFW.GLFW_KEY_R);
        game.tick();
        assertEquals(List.of(BrushTool.RAISE, 3), List.of(BrushSettings.tool(), BrushSettings.size()));

        // A file broken by hand, read by a new game session: a save leaves it as it is.
        Path file = dir.resolve("config/terrabrush/presets.json");
        Files.writeString(file, "{\"presets\": [");
        // Clearing the static presets cache makes the next use read the file again, as a new
        // session would.
        Field cache = BrushPresets.class.getDeclaredField("presets");
        cache.setAccessible(true);
        cache.set(null, null);
        game.tick();
        type(null, "Preset name", "pit");
        press("Save");
        // The file it could not read stays exactly as written, so the save of "pit" does not
        // overwrite it.
        assertEquals("{\"presets\": [", Files.readString(file));
        // The next game reads its own file.
        cache.set(null, null);
        // The failed read left the static unreadable flag set. Clearing it along with the cache
        // gives later tests a fresh start.
        Field unreadable = BrushPresets.class.getDeclaredField("unreadable");
        unreadable.setAccessible(true);
        unreadable.setBoolean(null, false);
    }
}
