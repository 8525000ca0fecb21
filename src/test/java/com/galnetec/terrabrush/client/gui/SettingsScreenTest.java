/*
 * Edits the config file on disk while the game is stopped, restarts, and opens the settings screen
 * through the "mods" input. The screen must list every config value declared in Config exactly
 * once as its dotted path, " = " and its value, with the edited value showing its new number.
 * Escape then closes it.
 */
package com.galnetec.terrabrush.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.galnetec.terrabrush.Config;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.common.ModConfigSpec;

/** The mod's settings screen, opened from the host's mod list. */
class SettingsScreenTest extends UiHostTest {

    @Test
    void modsOpensTheSettingsScreenListingEachSettingWithItsValue() throws IOException, IllegalAccessException {
        Path file = dir.resolve("config/terrabrush/terrabrush.toml");
        game.stop();
        // The line must read "maxBrushSize = 64" exactly for replaceFirst to change it; otherwise
        // the check for 40 below fails.
        Files.writeString(file, Files.readString(file).replaceFirst("maxBrushSize = 64", "maxBrushSize = 40"));
        game = Main.start(dir, Dist.CLIENT);

        game.input("mods");
        game.tick();
        assertInstanceOf(ConfigurationScreen.class, Minecraft.getInstance().gui.screen());
        assertTrue(shown("brush.maxBrushSize = 40"), textOnScreen().toString());
        int settings = 0;
        for (Field field : Config.class.getFields()) {
            // Fields of Config that are not config values are skipped and not counted.
            if (!(field.get(null) instanceof ModConfigSpec.ConfigValue<?> value)) continue;
            String line = String.join(".", value.getPath()) + " = " + value.get();
            assertTrue(shown(line), line + " on screen");
            settings++;
        }
        // Counting every " = " line also makes sure nothing else is listed.
        assertEquals(settings, textOnScreen().stream().filter(text -> text.contains(" = ")).count(), "one line each");
        tap(GLFW_KEY_ESCAPE);
        assertNull(Minecraft.getInstance().gui.screen(), "Escape closed it");
    }
}
