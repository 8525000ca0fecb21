// Stand-in for NeoForge's ModConfig (host API; the host can't be had here).
package net.neoforged.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.neoforged.neoforge.common.ModConfigSpec;

/** One registered settings file: written with its defaults when missing, read when present. */
public class ModConfig {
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

    /** Reads the file again if its text changed since the last read; true when it did. */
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
        for (ModConfigSpec.ConfigValue<?> value : spec.getValues()) {
            value.read(read.get(value.getPath()));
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
