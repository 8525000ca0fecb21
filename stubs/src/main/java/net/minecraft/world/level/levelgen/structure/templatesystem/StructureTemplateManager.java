// Stand-in for Minecraft's StructureTemplateManager (host API; the host can't be had here).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.slf4j.Logger;

import com.mojang.logging.LogUtils;

import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;

/**
 * The structure templates of a world: the gzip NBT files saved in its folder, as
 * {@code generated/<namespace>/structures/<path>.nbt}. Files are read when asked for, so a
 * changed file is seen at once.
 */
public class StructureTemplateManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String FOLDER = "structures";
    private static final String EXTENSION = ".nbt";

    private final Path generated;

    /** {@code generated} is the world's generated/ folder. */
    public StructureTemplateManager(Path generated) {
        this.generated = generated;
    }

    /** The ids of all template files, sorted; files whose names make no valid id are left out. */
    public Stream<Identifier> listTemplates() {
        if (!Files.isDirectory(generated)) return Stream.empty();
        try (Stream<Path> files = Files.walk(generated)) {
            List<Identifier> ids = files.filter(Files::isRegularFile)
                    .map(this::idOf)
                    .filter(id -> id != null)
                    .distinct()
                    .sorted((a, b) -> a.toString().compareTo(b.toString()))
                    .toList();
            return ids.stream();
        } catch (IOException ex) {
            LOGGER.warn("Couldn't list the structures in {}", generated, ex);
            return Stream.empty();
        }
    }

    /** The template saved under the id; empty when there is no such file or it can't be read. */
    public Optional<StructureTemplate> get(Identifier id) {
        Path file = fileOf(id);
        if (file == null || !Files.isRegularFile(file)) return Optional.empty();
        try {
            // Unlike Minecraft's manager, which upgrades an older file to the current data version
            // before loading it, this stub wraps the tag exactly as read, and it looks only in the
            // generated folder, not in the game's or data packs' structures.
            return Optional.of(new StructureTemplate(NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap())));
        } catch (IOException | RuntimeException ex) {
            LOGGER.warn("Couldn't read structure {} from {}", id, file, ex);
            return Optional.empty();
        }
    }

    /** generated/<namespace>/structures/<path>.nbt, or null when the path would leave that folder. */
    private Path fileOf(Identifier id) {
        Path folder = generated.resolve(id.getNamespace()).resolve(FOLDER).normalize();
        Path file = folder.resolve(id.getPath() + EXTENSION).normalize();
        return file.startsWith(folder) && !file.equals(folder) ? file : null;
    }

    private Identifier idOf(Path file) {
        Path relative = generated.relativize(file);
        String name = relative.getFileName().toString();
        if (relative.getNameCount() < 3 || !relative.getName(1).toString().equals(FOLDER) || !name.endsWith(EXTENSION)) {
            return null;
        }
        StringBuilder path = new StringBuilder();
        for (int i = 2; i < relative.getNameCount(); i++) {
            if (i > 2) path.append('/');
            path.append(relative.getName(i));
        }
        path.setLength(path.length() - EXTENSION.length());
        Identifier id = Identifier.tryParse(relative.getName(0) + ":" + path);
        // A name the id rules can't express (upper case, spaces, ...) isn't a template.
        return id != null && file.normalize().equals(fileOf(id)) ? id : null;
    }
}
