// Stand-in for Minecraft's Language (host API; the host can't be had here).
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonParser;

/** The English texts of every namespace on the class path (assets/<ns>/lang/en_us.json). */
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
            for (URL pack : Collections.list(Language.class.getClassLoader().getResources("assets"))) {
                java.nio.file.Path assets = java.nio.file.Path.of(pack.toURI());
                try (var spaces = java.nio.file.Files.list(assets)) {
                    for (var space : spaces.toList()) {
                        var file = space.resolve("lang/en_us.json");
                        if (!java.nio.file.Files.isRegularFile(file)) continue;
                        try (Reader in = new InputStreamReader(java.nio.file.Files.newInputStream(file), StandardCharsets.UTF_8)) {
                            JsonParser.parseReader(in).getAsJsonObject().entrySet()
                                    .forEach(e -> texts.put(e.getKey(), e.getValue().getAsString()));
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException | java.nio.file.FileSystemNotFoundException ex) {
            // no texts: keys and fallbacks show instead
        }
    }

    public String getOrDefault(String key, String fallback) {
        return texts.getOrDefault(key, fallback);
    }
}
