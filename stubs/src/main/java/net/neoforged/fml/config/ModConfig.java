// Stand-in for NeoForge's ModConfig (host API; the host can't be had here).
package net.neoforged.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.slf4j.Logger;

import com.mojang.logging.LogUtils;

/** One registered settings file: written with its defaults when missing, read when present. */
public class ModConfig {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * NeoForge's types are COMMON, CLIENT, SERVER and STARTUP; this stub has only LOCAL.
     */
    public enum Type {
        LOCAL
    }

    private final Type type;
    private final ModConfigSpec spec;
    private final String modId;
    private final Path file;
    private String lastRead;

    public ModConfig(Type type, ModConfigSpec spec, String modId, Path file) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.file = file;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return modId;
    }

    /** Writes the file with the defaults when it is missing, else reads it. */
    public void load() {
        lastRead = null;
        if (Files.exists(file)) {
            reloadIfChanged();
            return;
        }
        spec.getValues().forEach(value -> value.read(null));
        save();
    }

    /**
     * Reads the file again if its text changed since the last read; true when it did.
     * Keys that are missing or refused are put back at their defaults and the file is saved.
     */
    public boolean reloadIfChanged() {
        String text;
        try {
            text = Files.readString(file);
        } catch (IOException ex) {
            return false;
        }
        if (text.equals(lastRead)) return false;
        lastRead = text;
        Config read = TomlFormat.instance().createParser().parse(text);
        List<String> corrected = new ArrayList<>();
        for (ModConfigSpec.ConfigValue<?> value : spec.getValues()) {
            if (!value.read(read.get(value.getPath()))) corrected.add(String.join(".", value.getPath()));
        }
        if (!corrected.isEmpty()) {
            LOGGER.warn("Settings file {} was missing or had bad values for {}; corrected to the defaults", file, corrected);
            save();
        }
        return true;
    }

    /** Writes every key with its section, comment and current value. */
    public void save() {
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        for (ModConfigSpec.ConfigValue<?> value : spec.getValues()) {
            out.set(value.getPath(), value.get());
            out.setComment(value.getPath(), value.getComment());
        }
        try {
            Files.createDirectories(file.getParent());
            String text = TomlFormat.instance().createWriter().writeToString(out);
            Files.writeString(file, text);
            lastRead = text;
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
