package com.galnetec.terrabrush;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.neoforged.fml.loading.FMLPaths;

/** Where the mod's configuration files live. */
public final class ConfigFiles {
    public static final String SETTINGS_NAME = "terrabrush.toml";
    public static final String SETTINGS = "terrabrush/" + SETTINGS_NAME;

    private ConfigFiles() {
    }

    /** config/terrabrush. Older installs used other names, migrated by {@link #moveOldFiles}. */
    public static Path folder() {
        // Creating a folder that already exists does nothing. A failure is only logged and the
        // path is still returned, so later reads or writes there may fail.
        Path folder = FMLPaths.CONFIGDIR.get().resolve("terrabrush");
        try {
            Files.createDirectories(folder);
        } catch (IOException ex) {
            TerraBrush.LOGGER.warn("Couldn't make {}", folder, ex);
        }
        return folder;
    }

    public static Path file(String name) {
        return folder().resolve(name);
    }

    /** Moves files written by older versions: the settings from config/terrabrush/settings.toml then
     *  config/terrabrush-local.toml, and the ui/presets files that older versions wrote into
     *  the root config folder. Only when the new file doesn't exist yet. */
    public static void moveOldFiles() {
        // Order matters: move() skips an existing target, so terrabrush-local.toml is moved only
        // when settings.toml wasn't.
        move("terrabrush/settings.toml", SETTINGS_NAME);
        move("terrabrush-local.toml", SETTINGS_NAME);
        move("terrabrush-ui.json", "ui.json");
        move("terrabrush-presets.json", "presets.json");
    }

    private static void move(String oldName, String newName) {
        Path old = FMLPaths.CONFIGDIR.get().resolve(oldName);
        Path target = file(newName);
        // An existing new file is never overwritten, and a missing old file is a no-op.
        if (!Files.exists(old) || Files.exists(target)) return;
        try {
            // Tries an atomic rename first and falls back to a plain move when it fails. If both
            // fail, the old file stays where it was.
            Files.move(old, target, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException ex) {
            try {
                Files.move(old, target);
            } catch (IOException ex2) {
                TerraBrush.LOGGER.warn("Couldn't move {} to {}", old, target, ex2);
                return;
            }
        }
        TerraBrush.LOGGER.info("Moved {} to {}", old, target);
    }
}
