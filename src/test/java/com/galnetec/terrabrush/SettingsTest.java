/*
 * Starts the client game in a temporary directory and checks the mod's settings file. Start-up
 * must write every setting with its default. Values outside their rules and bad block ids must be
 * refused, and a partial file must be completed and rewritten with its comments. Files in older
 * locations are moved into the mod's folder without overwriting anything, and an edit on disk must
 * trigger a reload. Each test starts its own game, and the after-each hook stops it, so no game
 * stays running between tests.
 */
package com.galnetec.terrabrush;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.electronwill.nightconfig.toml.TomlFormat;

import net.minecraft.client.main.Main;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Start-up, the settings file and its old locations. */
class SettingsTest {
    @TempDir
    Path dir;
    private Main game;

    @AfterEach
    void stop() {
        // A test that fails before Main.start leaves game null.
        if (game != null) game.stop();
    }

    private Path settings() {
        return dir.resolve("config/terrabrush/terrabrush.toml");
    }

    private void writeSettings(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    @Test
    void startWritesTheDefaultSettings() {
        game = Main.start(dir, Dist.CLIENT);
        assertTrue(game.output().contains("Terra Brush loaded"));
        assertTrue(game.output().contains("Terra Brush client setup"));
        com.electronwill.nightconfig.core.Config file = TomlFormat.instance().createParser().parse(settings(), (p, f) -> false);
        // The file must hold exactly these three sections, so a stray top-level key fails here.
        assertEquals(Set.of("brush", "plants", "server"), file.valueMap().keySet());
        for (ModConfigSpec.ConfigValue<?> value : Config.SPEC.getValues()) {
            Object written = file.get(value.getPath());
            // A TOML number is read back as an integer or a decimal type, so it is widened to
            // double whenever the default is a double before comparing.
            assertEquals(value.getDefault(), written instanceof Number n && value.getDefault() instanceof Double
                    ? n.doubleValue() : written, value.getPath().toString());
        }
    }

    @Test
    void valuesOutsideTheirRulesAreRefused() throws IOException {
        // 12 is within the brush rule, and 999 is outside the tree-height rule. Of the three block
        // entries, one is not a registered block and one is not a valid id at all.
        writeSettings(settings(), "[brush]\nmaxBrushSize = 12\n[plants]\nmaxTreeHeight = 999\n"
                + "[server]\nprotectedBlocks = [\"minecraft:bedrock\", \"minecraft:no_such_block\", \"Not An Id\"]\n");
        game = Main.start(dir, Dist.CLIENT);
        assertEquals(12, Config.MAX_BRUSH_SIZE.getAsInt());
        // The out-of-range height is not kept; 64 is read instead.
        assertEquals(64, Config.MAX_TREE_HEIGHT.getAsInt());
        assertEquals(List.of("minecraft:bedrock"), Config.PROTECTED_BLOCKS.get());
    }

    @Test
    void aFileWithMissingKeysOrBadValuesIsCorrectedOnLoad() throws IOException {
        writeSettings(settings(), "[brush]\nmaxBrushSize = 12\n[plants]\nmaxTreeHeight = 999\n");
        game = Main.start(dir, Dist.CLIENT);
        String text = Files.readString(settings());
        com.electronwill.nightconfig.core.Config file = TomlFormat.instance().createParser().parse(text);
        assertEquals(12, file.<Number>get("brush.maxBrushSize").intValue());
        assertEquals(64, file.<Number>get("plants.maxTreeHeight").intValue());
        for (ModConfigSpec.ConfigValue<?> value : Config.SPEC.getValues()) {
            assertTrue(file.contains(value.getPath()), value.getPath().toString());
        }
        // The first line of the setting's comment must be in the rewritten file, so comments are
        // written back along with the missing keys.
        assertTrue(text.contains(Config.MAX_TREE_HEIGHT.getComment().lines().findFirst().orElseThrow()));
        // The corrected key is also named in the game output.
        assertTrue(game.output().stream().anyMatch(line -> line.contains("plants.maxTreeHeight")));
    }

    @Test
    void oldFilesAreMovedButNeverOverATarget() throws IOException {
        Path config = dir.resolve("config");
        // The old single-file location holds 7, which must become the live value once the file is
        // moved.
        writeSettings(config.resolve("terrabrush-local.toml"), "[brush]\nmaxBrushSize = 7\n");
        writeSettings(config.resolve("terrabrush-presets.json"), "{}");
        // An old and a new ui.json both exist, so the move must leave both as they are.
        writeSettings(config.resolve("terrabrush-ui.json"), "old");
        writeSettings(config.resolve("terrabrush/ui.json"), "new");
        game = Main.start(dir, Dist.CLIENT);
        assertEquals(7, Config.MAX_BRUSH_SIZE.getAsInt());
        assertFalse(Files.exists(config.resolve("terrabrush-local.toml")));
        assertEquals("{}", Files.readString(config.resolve("terrabrush/presets.json")));
        assertEquals("new", Files.readString(config.resolve("terrabrush/ui.json")));
        assertEquals("old", Files.readString(config.resolve("terrabrush-ui.json")));
    }

    @Test
    void editingTheFileWhileRunningReloadsIt() throws IOException {
        game = Main.start(dir, Dist.CLIENT);
        List<String> reloaded = new ArrayList<>();
        game.mods().get(0).getEventBus().addListener(ModConfigEvent.Reloading.class,
                event -> reloaded.add(event.getConfig().getModId()));
        // Relies on the written default file containing the exact text maxBrushSize = 64.
        writeSettings(settings(), Files.readString(settings()).replace("maxBrushSize = 64", "maxBrushSize = 20"));
        // Twenty ticks are allowed for the change on disk to be picked up. The listener must then
        // have seen exactly one reload, for this mod only.
        game.tick(20);
        assertEquals(List.of(TerraBrush.MODID), reloaded);
        assertEquals(20, Config.MAX_BRUSH_SIZE.getAsInt());
    }
}
