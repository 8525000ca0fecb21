/*
 * Tests BiomeEditor's colour parsing and its save. Save writes a biome built from plains plus
 * Changes into the world's datapack folder and reports the result as a message. The saved biome
 * only shows up after the game is stopped and started again from the same folder. So that test
 * restarts the game and reads the biome from the new server's registry.
 */
package com.galnetec.terrabrush.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import com.galnetec.terrabrush.HostTest;

import net.minecraft.client.main.Main;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.api.distmarker.Dist;

/** Colour fields are read safely; a saved biome is registered at the next start. */
class BiomeEditorTest extends HostTest {
    private static final Identifier ID = Identifier.fromNamespaceAndPath("terrabrush", "red_plains");
    /**
     * Per the assertions below, 0xFF0000 becomes the sky colour, 0x00FF00 the grass colour and 1.5
     * the temperature. Fields left null or NaN keep plains' values, as fog colour and downfall do.
     */
    private static final BiomeEditor.Changes RED = new BiomeEditor.Changes(0xFF0000, null, null, null, 0x00FF00, null,
            1.5F, Float.NaN, 0, null, "minecraft:ash", 0.1F);

    private Holder<Biome> plains() {
        return level.registryAccess().lookupOrThrow(Registries.BIOME).get(Biomes.PLAINS).orElseThrow();
    }

    @Test
    void parseColorReadsHexAndRefusesTheRest() {
        assertEquals(0xFF8800, BiomeEditor.parseColor("#FF8800"));
        assertEquals(0x00FF00, BiomeEditor.parseColor("00ff00"));
        // Spaces around the value and a 0x prefix are accepted.
        assertEquals(0x123456, BiomeEditor.parseColor(" 0x123456 "));
        // "0x-12345" has six characters after the prefix, yet the sign is refused; "#12345" and
        // "#1234567" show that exactly six digits are needed.
        for (String bad : new String[] {"", "  ", "#12345", "#1234567", "red", "#12345G", "0x-12345"}) {
            assertTrue(BiomeEditor.parseColor(bad) < 0, bad);
        }
    }

    @Test
    void savedBiomeIsRegisteredAtTheNextStart() {
        Biome base = plains().value();
        String message = BiomeEditor.save(game.server(), plains(), ID, RED).getString();
        assertTrue(message.contains(ID.toString()), message);
        game.stop();
        // The field is replaced so the rest of the test talks to the restarted game.
        game = Main.start(dir, Dist.CLIENT);
        Biome saved = game.server().registryAccess().lookupOrThrow(Registries.BIOME)
                .get(ResourceKey.create(Registries.BIOME, ID)).orElseThrow().value();
        assertEquals(0xFF0000, saved.getSpecialEffects().skyColor());
        assertEquals(base.getSpecialEffects().fogColor(), saved.getSpecialEffects().fogColor());
        assertEquals(Optional.of(0x00FF00), saved.getSpecialEffects().grassColorOverride());
        assertEquals(1.5F, saved.getBaseTemperature());
        assertEquals(base.getDownfall(), saved.getDownfall());
        assertFalse(saved.hasPrecipitation());
        assertEquals(Optional.of("minecraft:ash"), saved.getSpecialEffects().ambientParticle());
        assertEquals(0.1F, saved.getSpecialEffects().ambientParticleProbability());
    }

    @Test
    void saveThatCantWriteSaysSo() throws Exception {
        Path packs = game.server().getWorldPath(LevelResource.DATAPACK_DIR);
        Files.createDirectories(packs);
        // A file where the pack folder goes.
        Files.writeString(packs.resolve("terrabrush"), "");
        String message = BiomeEditor.save(game.server(), plains(), ID, RED).getString();
        // The save reports the failure in its message rather than throwing.
        assertTrue(message.startsWith("Couldn't save biome " + ID), message);
    }
}
