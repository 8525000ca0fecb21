/*
 * Saves and restores the brush settings as JSON: named presets live in one list file cached in
 * memory, and a single autosave file holds the last brush. snapshot copies every setting from
 * BrushSettings into a JsonObject, and apply feeds such an object back through the BrushSettings
 * setters, skipping absent keys. list reads the preset file lazily on first use. save and delete
 * change the cached list, then write rewrites the whole file. If reading that file failed, writes
 * are refused for the rest of the session.
 */
package com.galnetec.terrabrush.client.editor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.galnetec.terrabrush.ConfigFiles;
import com.galnetec.terrabrush.TerraBrush;
import com.galnetec.terrabrush.tool.BrushShape;
import com.galnetec.terrabrush.tool.BrushTool;
import com.galnetec.terrabrush.tool.TreeSpecies;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;

/**
 * Named snapshots of the current brush settings, saved to {@code presets.json},
 * plus the single {@code last-brush.json} autosave slot. A preset replays
 * through {@link BrushSettings}'s own setters.
 */
public final class BrushPresets {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Cap on stored presets. When it is reached, save drops the entry at index 0, the oldest, to
     * make room.
     */
    public static final int MAX_PRESETS = 40;

    /**
     * Null until list() first runs. After that it is the single cached list that save, delete and
     * write all work on.
     */
    private static List<JsonObject> presets;
    /** Set when the file is there but couldn't be read, so writes leave it as it is. */
    private static boolean unreadable;
    /**
     * Set on the first call to loadLastOnce whether or not the file exists or reads, so a failed
     * restore isn't attempted again.
     */
    private static boolean lastLoaded;

    private BrushPresets() {}

    private static Path file() {
        return ConfigFiles.file("presets.json");
    }

    /**
     * Names come in list order, which is oldest first, because save appends to the end and evicts
     * from the front.
     */
    public static List<String> names() {
        List<String> names = new ArrayList<>();
        for (JsonObject preset : list()) {
            names.add(preset.get("name").getAsString());
        }
        return names;
    }

    /**
     * Trims the name and ignores a blank one. An existing preset with the same name in any letter
     * case is replaced: saving Hills removes hills, and the new entry goes to the end as the
     * newest. The cap check comes after that removal, so overwriting a name in a full list of 40
     * drops no other preset.
     */
    public static void save(String name) {
        name = name.trim();
        if (name.isEmpty()) {
            return;
        }
        JsonObject preset = snapshot();
        preset.addProperty("name", name);
        List<JsonObject> all = list();
        // The lambda below needs an effectively final variable, and name was reassigned by trim.
        String key = name;
        all.removeIf(p -> p.get("name").getAsString().equalsIgnoreCase(key));
        if (all.size() >= MAX_PRESETS) {
            all.remove(0);
        }
        all.add(preset);
        write();
    }

    /** Overwrite the autosave slot with the current settings. */
    public static void saveLast() {
        Path file = ConfigFiles.file("last-brush.json");
        // Any I/O or runtime failure is logged and swallowed, so a failed autosave never
        // interrupts the caller.
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            GSON.toJson(snapshot(), writer);
        } catch (IOException | RuntimeException e) {
            TerraBrush.LOGGER.warn("Couldn't save {}", file, e);
        }
    }

    /** Restore the autosave slot, once per session. */
    public static void loadLastOnce() {
        if (lastLoaded) {
            return;
        }
        // Set before the existence check, so a missing or broken file uses up the one attempt. A
        // null result from Gson is skipped rather than applied.
        lastLoaded = true;
        Path file = ConfigFiles.file("last-brush.json");
        if (!Files.exists(file)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject saved = GSON.fromJson(reader, JsonObject.class);
            if (saved != null) {
                apply(saved);
            }
        } catch (IOException | RuntimeException e) {
            TerraBrush.LOGGER.warn("Couldn't read {}", file, e);
        }
    }

    /**
     * Blocks are stored by registry id string and tree species by enum name. The biome is written
     * only when one is set, so on apply a missing biome key leaves the current biome unchanged.
     */
    private static JsonObject snapshot() {
        JsonObject preset = new JsonObject();
        preset.addProperty("tool", BrushSettings.tool().id());
        preset.addProperty("size", BrushSettings.size());
        preset.addProperty("strength", BrushSettings.strength());
        preset.addProperty("falloff", BrushSettings.falloff());
        preset.addProperty("shape", BrushSettings.shape().id);
        JsonArray layers = new JsonArray();
        for (BrushSettings.PaintLayer layer : BrushSettings.paintLayers()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("block", BuiltInRegistries.BLOCK.getKey(layer.block).toString());
            entry.addProperty("weight", layer.weight());
            layers.add(entry);
        }
        preset.add("layers", layers);
        preset.addProperty("paintDepth", BrushSettings.paintDepth());
        if (BrushSettings.biome() != null) {
            preset.addProperty("biome", BrushSettings.biome().identifier().toString());
        }
        JsonArray species = new JsonArray();
        for (TreeSpecies type : BrushSettings.species()) {
            species.add(type.name());
        }
        preset.add("species", species);
        JsonArray modTrees = new JsonArray();
        for (Block block : BrushSettings.modTrees()) {
            modTrees.add(BuiltInRegistries.BLOCK.getKey(block).toString());
        }
        preset.add("modTrees", modTrees);
        JsonArray plants = new JsonArray();
        for (Block block : BrushSettings.plants()) {
            plants.add(BuiltInRegistries.BLOCK.getKey(block).toString());
        }
        preset.add("plants", plants);
        preset.addProperty("growth", BrushSettings.growth());
        preset.addProperty("undergrowth", BrushSettings.undergrowth());
        preset.addProperty("paintMix", BrushSettings.paintMix());
        preset.addProperty("jitter", BrushSettings.jitter());
        preset.addProperty("minSlope", BrushSettings.minSlope());
        preset.addProperty("maxSlope", BrushSettings.maxSlope());
        preset.addProperty("terraceStep", BrushSettings.terraceStep());
        preset.addProperty("treeDensity", BrushSettings.treeDensity());
        preset.addProperty("plantDensity", BrushSettings.plantDensity());
        return preset;
    }

    /**
     * Matches the name exactly, unlike the case-insensitive replace in save. An unknown name does
     * nothing.
     */
    public static void load(String name) {
        for (JsonObject preset : list()) {
            if (preset.get("name").getAsString().equals(name)) {
                apply(preset);
                return;
            }
        }
    }

    /**
     * Also matches the exact letter case. The file is rewritten only if something was actually
     * removed.
     */
    public static void delete(String name) {
        if (list().removeIf(p -> p.get("name").getAsString().equals(name))) {
            write();
        }
    }

    /**
     * Every key is optional: a missing key leaves that setting as it is, so partial files still
     * load. A tool or shape id that matches no enum value is skipped.
     */
    private static void apply(JsonObject preset) {
        String toolId = string(preset, "tool", "");
        for (BrushTool tool : BrushTool.values()) {
            if (tool.id().equals(toolId)) {
                BrushSettings.setTool(tool);
            }
        }
        if (preset.has("size")) {
            BrushSettings.setSize(preset.get("size").getAsInt());
        }
        if (preset.has("strength")) {
            BrushSettings.setStrength(preset.get("strength").getAsDouble());
        }
        if (preset.has("falloff")) {
            BrushSettings.setFalloff(preset.get("falloff").getAsDouble());
        }
        String shapeId = string(preset, "shape", "");
        for (BrushShape shape : BrushShape.values()) {
            if (shape.id.equals(shapeId)) {
                BrushSettings.setShape(shape);
            }
        }
        if (preset.has("layers")) {
            // A present layers array replaces all current paint layers, even if none of its blocks
            // resolve.
            BrushSettings.paintLayers().clear();
            for (JsonElement element : preset.getAsJsonArray("layers")) {
                JsonObject entry = element.getAsJsonObject();
                Identifier id = Identifier.tryParse(string(entry, "block", ""));
                Block block = id == null ? null : BuiltInRegistries.BLOCK.getValue(id);
                // containsKey is checked as well because getValue on the block registry falls back
                // to a default block for unknown ids rather than returning null.
                if (block == null || id == null || !BuiltInRegistries.BLOCK.containsKey(id)) {
                    continue;
                }
                // Step the newly added layer to the saved weight.
                BrushSettings.addPaintLayer(block);
                // The saved weight is reached as a difference from the new layer's weight. A saved
                // 5 on a layer that starts at 1 calls changeWeight(4), and a missing weight gives
                // 0. Layers are matched by block identity, so a block listed twice in the file is
                // stepped again.
                for (BrushSettings.PaintLayer layer : BrushSettings.paintLayers()) {
                    if (layer.block == block) {
                        layer.changeWeight(entry.has("weight") ? entry.get("weight").getAsInt() - layer.weight() : 0);
                    }
                }
            }
        }
        if (preset.has("paintDepth")) {
            BrushSettings.setPaintDepth(preset.get("paintDepth").getAsInt());
        }
        if (preset.has("biome")) {
            Identifier biome = Identifier.tryParse(preset.get("biome").getAsString());
            if (biome != null) {
                BrushSettings.setBiome(ResourceKey.create(Registries.BIOME, biome));
            }
        }
        // Trees are touched only if either key is present. Both lists are then rebuilt and passed
        // together, with an empty list for a missing key, so a preset that has only species still
        // passes no mod trees.
        if (preset.has("species") || preset.has("modTrees")) {
            List<TreeSpecies> wanted = new ArrayList<>();
            if (preset.has("species")) {
                for (JsonElement element : preset.getAsJsonArray("species")) {
                    for (TreeSpecies type : TreeSpecies.values()) {
                        if (type.name().equals(element.getAsString())) {
                            wanted.add(type);
                        }
                    }
                }
            }
            List<Block> saplings = new ArrayList<>();
            if (preset.has("modTrees")) {
                for (JsonElement element : preset.getAsJsonArray("modTrees")) {
                    Identifier id = Identifier.tryParse(element.getAsString());
                    if (id != null && BuiltInRegistries.BLOCK.containsKey(id)) {
                        saplings.add(BuiltInRegistries.BLOCK.getValue(id));
                    }
                }
            }
            // Species and mod trees are applied together in one call.
            BrushSettings.setTrees(wanted, saplings);
        }
        if (preset.has("plants")) {
            // plants() is changed in place: it is cleared and refilled with the ids that resolve
            // to registered blocks.
            BrushSettings.plants().clear();
            for (JsonElement element : preset.getAsJsonArray("plants")) {
                Identifier id = Identifier.tryParse(element.getAsString());
                if (id != null && BuiltInRegistries.BLOCK.containsKey(id)) {
                    BrushSettings.plants().add(BuiltInRegistries.BLOCK.getValue(id));
                }
            }
        }
        if (preset.has("growth")) {
            BrushSettings.setGrowth(preset.get("growth").getAsDouble());
        }
        // Undergrowth can only be toggled, so it is flipped just when the saved value differs from
        // the current one.
        if (preset.has("undergrowth") && preset.get("undergrowth").getAsBoolean() != BrushSettings.undergrowth()) {
            BrushSettings.toggleUndergrowth();
        }
        if (preset.has("paintMix")) {
            BrushSettings.setPaintMix(preset.get("paintMix").getAsInt());
        }
        if (preset.has("jitter")) {
            BrushSettings.setJitter(preset.get("jitter").getAsDouble());
        }
        if (preset.has("minSlope")) {
            BrushSettings.setMinSlope(preset.get("minSlope").getAsInt());
        }
        if (preset.has("maxSlope")) {
            BrushSettings.setMaxSlope(preset.get("maxSlope").getAsInt());
        }
        if (preset.has("terraceStep")) {
            BrushSettings.setTerraceStep(preset.get("terraceStep").getAsInt());
        }
        if (preset.has("treeDensity")) {
            BrushSettings.setTreeDensity(preset.get("treeDensity").getAsDouble());
        }
        if (preset.has("plantDensity")) {
            BrushSettings.setPlantDensity(preset.get("plantDensity").getAsDouble());
        }
    }

    /**
     * Returns the fallback only when the key is absent. A present key is always read with
     * getAsString.
     */
    private static String string(JsonObject object, String key, String fallback) {
        return object.has(key) ? object.get(key).getAsString() : fallback;
    }

    /**
     * Loaded once on first use. A missing or unreadable file gives an empty list, and read errors
     * are logged; an unreadable file is then not written over. Entries that aren't objects or
     * lack a name are dropped.
     */
    private static List<JsonObject> list() {
        if (presets == null) {
            // Assigned before the read, so a failed read still leaves an empty list cached and the
            // file isn't read again.
            presets = new ArrayList<>();
            Path file = file();
            if (Files.exists(file)) {
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    JsonObject root = GSON.fromJson(reader, JsonObject.class);
                    // A root without a presets array yields an empty list and doesn't set
                    // unreadable.
                    if (root != null && root.has("presets")) {
                        for (JsonElement element : root.getAsJsonArray("presets")) {
                            if (element.isJsonObject() && element.getAsJsonObject().has("name")) {
                                presets.add(element.getAsJsonObject());
                            }
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    TerraBrush.LOGGER.warn("Couldn't read {}", file, e);
                    // From here on write() refuses to save, so presets saved or deleted later in
                    // the session live only in memory.
                    unreadable = true;
                }
            }
        }
        return presets;
    }

    /**
     * Writes out the whole cached list and creates the config directory if needed. If the write
     * fails, or the file couldn't be read, it is logged and the in-memory list is kept, so memory
     * and file can differ.
     */
    private static void write() {
        Path file = file();
        if (unreadable) {
            TerraBrush.LOGGER.warn("Not saving {}: it couldn't be read", file);
            return;
        }
        JsonObject root = new JsonObject();
        JsonArray array = new JsonArray();
        // The cached list is written whole and in memory order, so the file's order matches
        // names().
        list().forEach(array::add);
        root.add("presets", array);
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
        } catch (IOException e) {
            TerraBrush.LOGGER.warn("Couldn't save {}", file, e);
        }
    }
}
