/*
 * Keeps the editor's panel layout, UI opacity and fly speed in one pretty-printed JSON file that
 * ConfigFiles resolves as ui.json. load reads that file and writes straight into Panel fields,
 * UiTheme.opacity and FlySpeed. save rebuilds the same shape from those live values and overwrites
 * the file. delete removes it, so the next load returns early and leaves every value as it already
 * is. Read, write and delete failures are logged rather than thrown.
 */
package com.galnetec.terrabrush.client.gui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.galnetec.terrabrush.ConfigFiles;
import com.galnetec.terrabrush.TerraBrush;
import com.galnetec.terrabrush.client.editor.FlySpeed;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** Saves the editor's window layout to a small JSON file so panels reopen where the
 *  player left them, along with the UI opacity and fly speed settings. */
public final class UiLayout {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private UiLayout() {}

    private static Path file() {
        return ConfigFiles.file("ui.json");
    }

    /** Applies saved positions to {@code panels} by id. Unknown ids are skipped; a file
     *  that can't be read is logged and the defaults stay. */
    public static void load(List<Panel> panels) {
        Path file = file();
        // With no file yet, nothing is touched and panels keep the positions they were built with.
        if (!Files.exists(file)) return;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // Gson gives null for an empty file, which is why every lookup below checks root
            // first.
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            if (root != null && root.has("opacity")) {
                UiTheme.opacity = root.get("opacity").getAsDouble();
            }
            if (root != null && root.has("flySpeed")) {
                FlySpeed.setPercent(root.get("flySpeed").getAsDouble());
            }
            if (root != null && root.has("flyMultiplier")) {
                FlySpeed.setMultiplier(root.get("flyMultiplier").getAsInt());
            }
            // A missing "panels" key yields null and ends the load after the settings above are
            // applied; a non-object value throws and lands in the catch.
            JsonObject saved = root == null ? null : root.getAsJsonObject("panels");
            if (saved == null) return;
            for (Panel panel : panels) {
                JsonObject entry = saved.getAsJsonObject(panel.id);
                if (entry == null) continue;
                // Only draggable panels take a position, and only when both coordinates are
                // present, matching what save writes.
                if (panel.draggable && entry.has("x") && entry.has("y")) {
                    panel.x = entry.get("x").getAsInt();
                    panel.y = entry.get("y").getAsInt();
                }
                if (panel.collapsible && entry.has("collapsed")) {
                    panel.collapsed = entry.get("collapsed").getAsBoolean();
                }
            }
        } catch (IOException | RuntimeException e) {
            TerraBrush.LOGGER.warn("Couldn't read {}, using the default layout", file, e);
        }
    }

    public static void save(List<Panel> panels) {
        JsonObject saved = new JsonObject();
        for (Panel panel : panels) {
            JsonObject entry = new JsonObject();
            // A panel that is neither draggable nor collapsible is still written, as an empty
            // object under its id.
            if (panel.draggable) {
                entry.addProperty("x", panel.x);
                entry.addProperty("y", panel.y);
            }
            if (panel.collapsible) {
                entry.addProperty("collapsed", panel.collapsed);
            }
            // If two panels share an id, the later one's entry replaces the earlier one.
            saved.add(panel.id, entry);
        }
        JsonObject root = new JsonObject();
        root.add("panels", saved);
        root.addProperty("opacity", UiTheme.opacity);
        root.addProperty("flySpeed", FlySpeed.percent());
        root.addProperty("flyMultiplier", FlySpeed.multiplier());
        Path file = file();
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            GSON.toJson(root, writer);
        } catch (IOException e) {
            TerraBrush.LOGGER.warn("Couldn't save {}", file, e);
        }
    }

    /** Forgets the saved layout, so the next open puts everything back where it shipped. */
    public static void delete() {
        try {
            Files.deleteIfExists(file());
        } catch (IOException e) {
            TerraBrush.LOGGER.warn("Couldn't delete {}", file(), e);
        }
    }
}
