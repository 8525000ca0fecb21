/*
 * Checks the biome editor's save payload end to end: the player enters the editor, sends a form,
 * and the test then looks in the world's datapack folder and counts the chat lines. A name that
 * still has letters, digits or underscores after cleaning writes a biome JSON. A name with none is
 * refused, and no folder is made.
 */
package com.galnetec.terrabrush.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.galnetec.terrabrush.ServerHostTest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.storage.LevelResource;

/** The biome editor's save button: {@link BiomeEditPayload} as the editor window sends it. */
class BiomeEditPayloadTest extends ServerHostTest {

    /** The form with the sky colour set and the rest left at "keep". */
    private static BiomeEditPayload form(String name) {
        return new BiomeEditPayload(name, Biomes.PLAINS, 0xFF0000, -1, -1, -1, -1, -1, Float.NaN, Float.NaN, -1, "",
                "", 0.005F);
    }

    private Path biomes() {
        // The folder saved biomes are expected in, inside the world's datapack directory; each
        // file is named after the cleaned id.
        return game.server().getWorldPath(LevelResource.DATAPACK_DIR)
                .resolve("terrabrush/data/terrabrush/worldgen/biome");
    }

    @Test
    void aGoodNameSavesTheBiomeFile() throws Exception {
        enterEditor(game.player());
        // The padded, mixed-case name with a space and a "!" is expected to come out as
        // red_desert_2: trimmed, lower-cased, the space turned into an underscore and the "!"
        // dropped.
        send(game.player(), form("  Red Desert 2! "));
        Path file = biomes().resolve("red_desert_2.json");
        assertTrue(Files.isRegularFile(file));
        JsonObject biome = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        // The sky colour from the form must reach the file's effects.sky_color as the plain int
        // 0xFF0000 (16711680).
        assertEquals(0xFF0000, biome.getAsJsonObject("effects").get("sky_color").getAsInt());
        assertEquals(1, printed("[Dev] Saved biome terrabrush:red_desert_2. It takes effect after a restart."));
    }

    @Test
    void aNameThatCleansToNothingIsRefused() {
        enterEditor(game.player());
        // Every character here is a space or punctuation, so nothing is left once the name is
        // cleaned.
        send(game.player(), form(" !?* "));
        assertEquals(1, printed("[Dev overlay] Give the biome a name (letters, numbers and _)"));
        // The whole biome folder must be absent, not just the file, so a refused save creates no
        // directories either.
        assertFalse(Files.exists(biomes()));
    }
}
