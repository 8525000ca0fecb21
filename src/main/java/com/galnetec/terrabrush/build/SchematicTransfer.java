package com.galnetec.terrabrush.build;

import com.galnetec.terrabrush.Config;
import com.galnetec.terrabrush.TerraBrush;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.jetbrains.annotations.Nullable;

/** Sending schematic files for download and taking uploaded ones in pieces. */
public final class SchematicTransfer {

    /**
     * Download piece size: 256 * 1024 = 262,144 bytes.
     */
    public static final int DOWNLOAD_CHUNK = 256 * 1024;

    /**
     * Reads a schematic's file for download: a saved file's raw bytes, otherwise the structure
     * template written out as compressed NBT. Empty when there is none or it can't be read.
     */
    public static Optional<Map.Entry<String, byte[]>> fileFor(ServerLevel level, String name) {
        try {
            Path saved = Schematics.savedFile(level, name); // a saved file: copy its raw bytes
            if (saved != null) return Optional.of(Map.entry(saved.getFileName().toString(), Files.readAllBytes(saved)));
            Identifier id = Identifier.tryParse(name);
            if (id == null) return Optional.empty();
            Optional<StructureTemplate> template = level.getStructureManager().get(id);
            if (template.isEmpty()) return Optional.empty();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            NbtIo.writeCompressed(template.get().save(new CompoundTag()), out); // template: written as compressed NBT
            // Template ids are flattened to one file name. For example, village/house becomes
            // village_house.nbt.
            String file = id.getPath().replace('/', '_') + ".nbt";
            return Optional.of(Map.entry(file, out.toByteArray()));
        } catch (IOException ex) {
            TerraBrush.LOGGER.warn("Couldn't read schematic {} for download", name, ex);
            return Optional.empty();
        } catch (RuntimeException ex) {
            TerraBrush.LOGGER.warn("Couldn't read schematic {} for download", name, ex);
            return Optional.empty();
        }
    }

    /** One in-flight upload per player; a fresh index 0 drops any unfinished one. */
    private static final class Upload {
        final String name;
        final int total;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int next;

        Upload(String name, int total) {
            this.name = name;
            this.total = total;
        }
    }

    /** Upload piece size. */
    public static final int UPLOAD_CHUNK = 30_000;

    private static final Map<UUID, Upload> UPLOADS = new HashMap<>();

    /**
     * Absorbs one upload piece. Returns null while more pieces come, {@code [key, detail]} when
     * the upload ends (success or failure - keys
     * {@code uploaded}/{@code upload_too_big}/{@code upload_failed}; {@code ignored} for the rest of one that ended).
     */
    @Nullable
    public static String[] piece(UUID player, String fileName, int index, int total, byte[] data) {
        // The multiply is done in long so large KB settings can't overflow int. For example,
        // 3,000,000 KB * 1024 is past the int range.
        long limit = Config.MAX_UPLOAD_KB.getAsInt() * 1024L;
        Upload upload = UPLOADS.get(player);
        // Index 0 always starts fresh and replaces any unfinished upload this player had.
        if (index == 0) {
            upload = new Upload(fileName, total);
            UPLOADS.put(player, upload);
        }
        // A later piece of an upload that already ended (refused or dropped) has nothing more to say.
        if (upload == null && index != 0) return new String[]{"ignored", ""};
        // Any mismatch ends the whole upload, not just this piece.
        if (upload == null || index != upload.next || total != upload.total || !fileName.equals(upload.name)) {
            UPLOADS.remove(player); // out-of-order or mismatched pieces: drop the whole upload
            return new String[]{"upload_failed", "pieces arrived out of order"};
        }
        // The size is checked before writing, so the buffer never grows past the limit. The detail
        // reports the limit in KB.
        if (upload.bytes.size() + data.length > limit) {
            UPLOADS.remove(player);
            return new String[]{"upload_too_big", String.valueOf(limit / 1024)};
        }
        upload.bytes.writeBytes(data);
        upload.next++;
        // A total of 0 or 1 finishes on the first piece, because next becomes 1.
        if (upload.next < upload.total) return null; // more to come
        // The entry is removed before finish(), so a failed validation or save leaves nothing
        // behind for this player.
        UPLOADS.remove(player);
        return finish(upload);
    }

    /**
     * Drops the player's unfinished upload, if any.
     */
    public static void forget(UUID player) {
        UPLOADS.remove(player);
    }

    /** Validates a finished upload and saves it to {@code uploaded/} (overwrites a same-named one). */
    private static String[] finish(Upload upload) {
        byte[] bytes = upload.bytes.toByteArray();
        CompoundTag root;
        try {
            // The accounter caps the decoded NBT at 64 MiB. Exceeding it, like any unreadable
            // data, ends as upload_failed.
            root = NbtIo.readCompressed(new ByteArrayInputStream(bytes),
                    NbtAccounter.create(64L * 1024 * 1024));
        } catch (IOException | RuntimeException ex) {
            return new String[]{"upload_failed", "not a structure or schematic file"};
        }
        CompoundTag sponge = root.getCompound("Schematic").orElse(root); // Sponge data may sit under a Schematic compound
        // The schematic shape wins. A file matching both shapes is saved as .schem.
        boolean schem = sponge.contains("Palette") || sponge.contains("Blocks") || sponge.contains("BlockData");
        boolean nbt = root.contains("size") && root.contains("blocks");
        if (!schem && !nbt)
            return new String[]{"upload_failed", "not a structure or schematic file"};
        String base = upload.name;
        int dot = base.lastIndexOf('.');
        // Only a dot after the first character counts as an extension. For example, "My
        // House.schem" becomes "my_house".
        if (dot > 0) base = base.substring(0, dot);
        base = base.toLowerCase(Locale.ROOT).replace(' ', '_').replaceAll("[^a-z0-9_.-]", "");
        // A name with nothing left after cleaning is saved as "upload".
        if (base.isEmpty()) base = "upload";
        Path folder = Schematics.folder().resolve("uploaded");
        Path file = folder.resolve(base + (schem ? ".schem" : ".nbt")).normalize();
        if (!file.startsWith(Schematics.folder().toAbsolutePath().normalize())
                && !file.toAbsolutePath().normalize().startsWith(Schematics.folder().toAbsolutePath().normalize()))
            return new String[]{"upload_failed", "bad name"};
        try {
            Files.createDirectories(folder);
            Files.write(file, bytes);
        } catch (IOException ex) {
            TerraBrush.LOGGER.warn("Couldn't save uploaded schematic {}", file, ex);
            return new String[]{"upload_failed", "couldn't save it on the server"};
        }
        return new String[]{"uploaded", "uploaded/" + file.getFileName()};
    }

    private SchematicTransfer() {
    }
}
