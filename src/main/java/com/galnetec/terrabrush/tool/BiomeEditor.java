/*
 * Builds a biome JSON file from a base biome and a Changes record and writes it, with a
 * pack.mcmeta, into a data pack folder under the world's datapacks directory. save decides the
 * paths, writes both files and turns success or any failure into a chat Component. biome copies
 * each base value unless Changes overrides it, using or and optional for the colours. parseColor
 * turns the form's colour text into an RGB int, with -1 for blank or bad text.
 */
package com.galnetec.terrabrush.tool;

import com.galnetec.terrabrush.TerraBrush;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSpecialEffects;
import net.minecraft.world.level.storage.LevelResource;

import org.jetbrains.annotations.Nullable;

/**
 * The biome editor: saves a custom biome, made from a base biome with the player's changes, as a
 * data pack in the world folder. The game reads data packs when the world loads, so a saved biome
 * is there after a restart. Also reads the colour fields of the editor form, on the client.
 */
public final class BiomeEditor {

    /**
     * Pretty printing keeps the written files readable and has no effect on what the game loads.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** The data pack's folder under the world's datapacks folder. */
    private static final String PACK = "terrabrush";

    /** The data pack format of the game version the mod is built for (1.21.11). */
    private static final int PACK_FORMAT = 94;

    /** Vanilla's delays for biome music, in ticks. */
    private static final int MUSIC_MIN_DELAY = 12000;
    private static final int MUSIC_MAX_DELAY = 24000;

    /**
     * The form's changes to the base biome. A null colour or text, a NaN temperature or downfall
     * and a precipitation of -1 keep the base's value; precipitation 0 is none, 1 is rain or snow.
     * The particle chance only counts together with a particle.
     */
    public record Changes(Integer sky, Integer fog, Integer water, Integer waterFog, Integer grass, Integer foliage,
                          float temperature, float downfall, int precipitation, String music, String particle,
                          float particleChance) {
    }

    private BiomeEditor() {
    }

    /**
     * Writes biome {@code id} to the world's data pack and says so, or says why it couldn't. An
     * existing biome file of that name is replaced.
     */
    public static Component save(MinecraftServer server, Holder<Biome> base, Identifier id, Changes changes) {
        // An id of a:b/c is written to datapacks/terrabrush/data/a/worldgen/biome/b/c.json.
        Path pack = server.getWorldPath(LevelResource.DATAPACK_DIR).resolve(PACK);
        Path file = pack.resolve("data").resolve(id.getNamespace()).resolve("worldgen").resolve("biome")
                .resolve(id.getPath() + ".json");
        try {
            // Creating the biome folder also creates the pack folder, so the pack.mcmeta write
            // below has a directory to go in.
            Files.createDirectories(file.getParent());
            // pack.mcmeta is rewritten on every save.
            Files.writeString(pack.resolve("pack.mcmeta"), GSON.toJson(packMeta()), StandardCharsets.UTF_8);
            Files.writeString(file, GSON.toJson(biome(base.value(), changes)), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            TerraBrush.LOGGER.warn("Couldn't save biome {} to {}", id, file, e);
            // String.valueOf turns a null exception message into the text "null" rather than
            // throwing.
            return Component.translatableWithFallback("terrabrush.biome_editor.failed",
                    "Couldn't save biome %s: %s", id.toString(), String.valueOf(e.getMessage()));
        }
        return Component.translatableWithFallback("terrabrush.biome_editor.saved",
                "Saved biome %s. It takes effect after a restart.", id.toString());
    }

    /**
     * An RGB colour from {@code #RRGGBB}, {@code RRGGBB} or {@code 0xRRGGBB}; negative for blank
     * or bad text.
     */
    public static int parseColor(String text) {
        if (text == null) {
            return -1;
        }
        String hex = text.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        } else if (hex.startsWith("0x") || hex.startsWith("0X")) {
            hex = hex.substring(2);
        }
        // The length is checked after the prefix is removed, so "#12345" fails and "0xFF8000"
        // passes.
        if (hex.length() != 6) {
            return -1;
        }
        // Checking every digit first keeps a sign such as "-" away from parseInt, which would
        // otherwise accept it.
        for (int i = 0; i < hex.length(); i++) {
            if (Character.digit(hex.charAt(i), 16) < 0) {
                return -1;
            }
        }
        // Six hex digits give at most 0xFFFFFF, so the result is never negative; for example
        // "#FF8000" gives 16744448.
        return Integer.parseInt(hex, 16);
    }

    private static JsonObject packMeta() {
        JsonObject meta = new JsonObject();
        meta.addProperty("description", "Terra Brush custom biomes");
        // pack_format for older readers, min_format and max_format for the newer ones.
        meta.addProperty("pack_format", PACK_FORMAT);
        meta.addProperty("min_format", PACK_FORMAT);
        meta.addProperty("max_format", PACK_FORMAT);
        JsonObject root = new JsonObject();
        root.add("pack", meta);
        return root;
    }

    /** The biome file: the base biome's values, each replaced where the changes set one. */
    private static JsonObject biome(Biome base, Changes changes) {
        BiomeSpecialEffects old = base.getSpecialEffects();
        JsonObject effects = new JsonObject();
        effects.addProperty("sky_color", or(changes.sky(), old.skyColor()));
        effects.addProperty("fog_color", or(changes.fog(), old.fogColor()));
        effects.addProperty("water_color", or(changes.water(), old.waterColor()));
        effects.addProperty("water_fog_color", or(changes.waterFog(), old.waterFogColor()));
        optional(effects, "grass_color", changes.grass(), old.grassColorOverride());
        optional(effects, "foliage_color", changes.foliage(), old.foliageColorOverride());
        // A music entry is written only when the changes or the base have one, and it always uses
        // the vanilla delays and does not replace music already playing.
        Optional<String> music = changes.music() != null ? Optional.of(changes.music()) : old.backgroundMusic();
        music.ifPresent(sound -> {
            JsonObject entry = new JsonObject();
            entry.addProperty("sound", sound);
            entry.addProperty("min_delay", MUSIC_MIN_DELAY);
            entry.addProperty("max_delay", MUSIC_MAX_DELAY);
            entry.addProperty("replace_current_music", false);
            effects.add("music", entry);
        });
        // Without a new particle the base's particle keeps its own chance.
        Optional<String> particle = changes.particle() != null ? Optional.of(changes.particle()) : old.ambientParticle();
        float chance = changes.particle() != null ? changes.particleChance() : old.ambientParticleProbability();
        particle.ifPresent(type -> {
            JsonObject options = new JsonObject();
            options.addProperty("type", type);
            JsonObject entry = new JsonObject();
            entry.add("options", options);
            entry.addProperty("probability", chance);
            effects.add("particle", entry);
        });

        JsonObject json = new JsonObject();
        // Any negative precipitation keeps the base's setting, and any positive value, not only 1,
        // turns it on.
        json.addProperty("has_precipitation", changes.precipitation() < 0 ? base.hasPrecipitation() : changes.precipitation() > 0);
        json.addProperty("temperature", Float.isNaN(changes.temperature()) ? base.getBaseTemperature() : changes.temperature());
        json.addProperty("downfall", Float.isNaN(changes.downfall()) ? base.getDownfall() : changes.downfall());
        json.add("effects", effects);
        // No mobs, carvers or features of its own: the keys are there so the game takes the file.
        json.add("spawners", new JsonObject());
        json.add("spawn_costs", new JsonObject());
        json.add("carvers", new JsonArray());
        json.add("features", new JsonArray());
        return json;
    }

    private static int or(@Nullable Integer changed, int old) {
        return changed != null ? changed : old;
    }

    /**
     * A grass or foliage colour is written only when it is changed or the base overrides it, so
     * otherwise the key is left out.
     */
    private static void optional(JsonObject json, String key, @Nullable Integer changed, Optional<Integer> old) {
        Optional<Integer> value = changed != null ? Optional.of(changed) : old;
        value.ifPresent(colour -> json.addProperty(key, colour));
    }
}
