package com.galnetec.terrabrush.client.editor;

import com.galnetec.terrabrush.ConfigFiles;
import com.galnetec.terrabrush.TerraBrush;
import com.galnetec.terrabrush.build.SchematicTransfer;
import com.galnetec.terrabrush.network.SchematicFilePayload;
import com.galnetec.terrabrush.network.SchematicPayload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * A local folder for moving schematic files to and from the server. Downloads arrive in pieces, in
 * order; a piece out of order drops the download.
 */
public final class ClientTransfer {

    /** What a download is being put together under, then empty again. */
    private static @Nullable String downloading;
    /**
     * Replaced, not reset, when a piece 0 starts a download.
     */
    private static ByteArrayOutputStream received = new ByteArrayOutputStream();
    /** The next piece it wants. Anything else arriving is dropped so the parts can't land in each other. */
    private static int nextPiece;

    /** What's in it, cached for a few seconds rather than read on every single frame. */
    private static List<String> files = List.of();
    /**
     * Setting it to 0 makes the next files() call list again.
     */
    private static long listedAt;

    private ClientTransfer() {}

    public static Path folder() {
        // Created on every call if missing. A failure is only logged, and the path is still
        // returned.
        Path folder = ConfigFiles.file("transfer");
        try {
            Files.createDirectories(folder);
        } catch (IOException e) {
            TerraBrush.LOGGER.warn("Couldn't make {}", folder, e);
        }
        return folder;
    }

    public static List<String> files() {
        long now = Util.getMillis();
        // A file dropped into the folder shows up within about 3 seconds.
        if (now - listedAt > 3000L) {
            listedAt = now;
            List<String> out = new ArrayList<>();
            try (Stream<Path> list = Files.list(folder())) {
                // Only .nbt and .schem, in any case.
                list.map(f -> f.getFileName().toString())
                        .filter(n -> n.toLowerCase(Locale.ROOT).endsWith(".nbt")
                                || n.toLowerCase(Locale.ROOT).endsWith(".schem"))
                        .forEach(out::add);
            } catch (IOException e) {
                TerraBrush.LOGGER.warn("Couldn't list the transfer folder", e);
            }
            out.sort(String.CASE_INSENSITIVE_ORDER);
            files = List.copyOf(out);
        }
        return files;
    }

    /** Asks the server for a schematic by its name in the list. */
    public static void download(String listName) {
        ClientPacketDistributor.sendToServer(new SchematicPayload(SchematicPayload.DOWNLOAD, listName));
        say("terrabrush.ui.download_started", listName);
    }

    public static void onPiece(SchematicFilePayload piece) {
        // Piece 0 always starts over, dropping any half-done download, even one under another
        // name.
        if (piece.index() == 0) {
            downloading = piece.name();
            received = new ByteArrayOutputStream();
            nextPiece = 0;
        }
        // After a drop, the rest of that download's pieces are dropped too, until a new piece 0.
        if (downloading == null || !downloading.equals(piece.name()) || piece.index() != nextPiece) {
            // A piece went missing or belongs to another download; drop it.
            downloading = null;
            return;
        }
        received.writeBytes(piece.data());
        // Done once the count reaches the total this piece carries. With total 3, that is after
        // pieces 0, 1 and 2.
        if (++nextPiece < piece.total()) {
            return;
        }

        // Complete: written out under a name not yet taken.
        String name = clean(downloading);
        downloading = null;
        Path file = free(folder(), name);
        try {
            Files.write(file, received.toByteArray());
            // So the new file shows at the next files() call.
            listedAt = 0;
            say("terrabrush.ui.downloaded", file.getFileName().toString());
        } catch (IOException e) {
            TerraBrush.LOGGER.warn("Couldn't save download {}", file, e);
            say("terrabrush.ui.download_failed", name);
        }
    }

    /** Sends a file from the folder to the server, piece by piece. */
    public static void upload(String fileName) {
        Path file = folder().resolve(fileName);
        try {
            byte[] bytes = Files.readAllBytes(file);
            // Pieces of 30000 bytes, rounded up: 65000 bytes go as 30000, 30000 and 5000. An empty
            // file still sends one empty piece.
            int total = Math.max(1, (bytes.length + SchematicTransfer.UPLOAD_CHUNK - 1) / SchematicTransfer.UPLOAD_CHUNK);
            for (int i = 0; i < total; i++) {
                int from = i * SchematicTransfer.UPLOAD_CHUNK;
                byte[] part = Arrays.copyOfRange(bytes, from, Math.min(bytes.length, from + SchematicTransfer.UPLOAD_CHUNK));
                ClientPacketDistributor.sendToServer(new SchematicFilePayload(fileName, i, total, part));
            }
            say("terrabrush.ui.upload_started", fileName);
            // So the next list request shows what was uploaded.
            ClientSchematics.refresh();
        } catch (IOException e) {
            TerraBrush.LOGGER.warn("Couldn't read {}", file, e);
            say("terrabrush.ui.upload_read_failed", fileName);
        }
    }

    /** Replaces characters not allowed in file names. */
    private static String clean(String name) {
        // E.g. "a/b:c.nbt" becomes "a_b_c.nbt".
        String out = name.replaceAll("[\\\\/:*?\"<>|]", "_");
        return out.isBlank() ? "download.nbt" : out;
    }

    /** Finds the first one not taken, rather than putting one back over something already in there. */
    private static Path free(Path folder, String name) {
        Path file = folder.resolve(name);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        // E.g. "hill.nbt" taken tries "hill (2).nbt", then "hill (3).nbt", up to "hill (999).nbt".
        // With dot > 0, a name like ".nbt" keeps its whole text as the base.
        for (int n = 2; Files.exists(file) && n < 1000; n++) {
            file = folder.resolve(base + " (" + n + ")" + ext);
        }
        return file;
    }

    private static void say(String key, Object... args) {
        Minecraft mc = Minecraft.getInstance();
        // With no player, the message is dropped.
        if (mc.player != null) {
            mc.player.sendOverlayMessage(Component.translatable(key, args));
        }
    }
}
