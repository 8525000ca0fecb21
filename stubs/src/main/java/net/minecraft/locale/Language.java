// Stand-in for Minecraft's Language (host API; the host can't be had here).
package net.minecraft.locale;

import java.io.IOException;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.JsonParser;

/** The English texts of every namespace on the class path (assets/<namespace>/lang/en_us.json). */
public final class Language {
    private static Language instance;
    private final Map<String, String> texts = new HashMap<>();

    private Language() {
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            instance.load();
        }
        return instance;
    }

    private void load() {
        try {
            for (URL assets : Collections.list(Language.class.getClassLoader().getResources("assets"))) {
                List<Path> spaces;
                // Reads assets folders on the plain file system only: one inside a jar makes
                // Path.of throw FileSystemNotFoundException, which ends the load, where the game's
                // Language reads en_us.json as a resource stream, jar or not.
                try (Stream<Path> list = Files.list(Path.of(assets.toURI()))) {
                    spaces = list.toList();
                }
                for (Path space : spaces) {
                    Path file = space.resolve("lang/en_us.json");
                    if (!Files.isRegularFile(file)) continue;
                    try (Reader in = Files.newBufferedReader(file)) {
                        JsonParser.parseReader(in).getAsJsonObject().entrySet()
                                .forEach(e -> texts.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            }
        } catch (IOException | URISyntaxException | FileSystemNotFoundException ex) {
            // no texts: keys and fallbacks show instead
        }
    }

    public String getOrDefault(String key, String fallback) {
        return texts.getOrDefault(key, fallback);
    }
}
