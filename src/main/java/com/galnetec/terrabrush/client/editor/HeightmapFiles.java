package com.galnetec.terrabrush.client.editor;

import com.mojang.blaze3d.platform.NativeImage;
import com.galnetec.terrabrush.ConfigFiles;
import com.galnetec.terrabrush.TerraBrush;
import com.galnetec.terrabrush.network.HeightmapPayload;
import com.galnetec.terrabrush.tool.BrushImages;
import com.galnetec.terrabrush.tool.StampImages;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * A folder you can drop pictures into, and the one picked from it, sent to the server as a
 * heightmap or as a brush stamp.
 */
public final class HeightmapFiles {

    /**
     * Each instance has its own folder, listing cache and pick.
     */
    public static final HeightmapFiles HEIGHTMAPS = new HeightmapFiles("heightmaps", false);

    public static final HeightmapFiles BRUSHES = new HeightmapFiles("brushes", true);

    private final String folderName;
    /** Whether what comes out of here is the shape to build in, or what the brush stamps. */
    private final boolean brush;

    private List<String> names = List.of();
    private long listedAt;
    /** The picture picked, if any. */
    private @Nullable String picked;
    /**
     * Cleared by pick and resend, and set only after a send succeeds.
     */
    private boolean sent;

    private HeightmapFiles(String folderName, boolean brush) {
        this.folderName = folderName;
        this.brush = brush;
    }

    public Path folder() {
        Path folder = ConfigFiles.file(folderName);
        try {
            Files.createDirectories(folder);
        } catch (IOException e) {
            TerraBrush.LOGGER.warn("Couldn't make {}", folder, e);
        }
        return folder;
    }

    /** The PNG files in the folder, listed again at most every few seconds. */
    public List<String> names() {
        long now = Util.getMillis();
        // Listed again at most every 3 seconds, so a new file shows within about that.
        if (now - listedAt > 3000L) {
            listedAt = now;
            List<String> out = new ArrayList<>();
            try (Stream<Path> files = Files.list(folder())) {
                files.filter(f -> f.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png"))
                        .forEach(f -> out.add(f.getFileName().toString()));
            } catch (IOException e) {
                TerraBrush.LOGGER.warn("Couldn't list {}", folderName, e);
            }
            out.sort(String.CASE_INSENSITIVE_ORDER);
            names = List.copyOf(out);
        }
        return names;
    }

    public @Nullable String picked() {
        return picked;
    }

    /** Makes the next ensureSent send the picture again. */
    public void resend() {
        sent = false;
    }

    public void pick(String name) {
        picked = name;
        sent = false;
        ensureSent();
    }

    /** Sends what's picked to the server, the first time since it was. */
    public void ensureSent() {
        // Returns early when there is nothing to do, so it costs little per frame.
        if (sent || picked == null) {
            return;
        }
        Path file = folder().resolve(picked);
        try (InputStream in = Files.newInputStream(file); NativeImage image = NativeImage.read(in)) {
            // Resampled to a square of at most 128 per side.
            int w = image.getWidth();
            int h = image.getHeight();
            // E.g. 300×200 becomes 128, 50×20 stays 50, and 1×1 is stretched to 2.
            int side = Math.max(2, Math.min(HeightmapPayload.MAX_SIDE, Math.max(w, h)));

            byte[] values = new byte[side * side];
            for (int oz = 0; oz < side; oz++) {
                // E.g. h 200 and side 128: row 0 reads pixels 0 to 1, row 1 reads 1 to 3. When
                // stretching, z1 is kept past z0 so each cell reads a pixel.
                int z0 = oz * h / side;
                int z1 = Math.max(z0 + 1, (oz + 1) * h / side);
                for (int ox = 0; ox < side; ox++) {
                    int x0 = ox * w / side;
                    int x1 = Math.max(x0 + 1, (ox + 1) * w / side);
                    // Averaged over the pixels the cell covers.
                    long sum = 0;
                    int count = 0;
                    // The min keeps the last cell inside the picture.
                    for (int z = z0; z < Math.min(h, z1); z++) {
                        for (int x = x0; x < Math.min(w, x1); x++) {
                            int pixel = image.getPixel(x, z);
                            // The three colour channels are averaged, so their order in the pixel
                            // doesn't matter.
                            int grey = ((pixel & 0xFF) + ((pixel >> 8) & 0xFF) + ((pixel >> 16) & 0xFF)) / 3;
                            // Transparent pixels count as lower.
                            sum += (long) grey * ((pixel >>> 24) & 0xFF) / 255;
                            count++;
                        }
                    }
                    // Values above 127 come out negative as a signed byte, with 0–255 held in the
                    // low 8 bits.
                    values[oz * side + ox] = (byte) (count == 0 ? 0 : sum / count);
                }
            }
            ClientPacketDistributor.sendToServer(new HeightmapPayload(side, values, brush));
            if (brush) {
                // Kept on the client as well.
                BrushImages.setClient(new StampImages(side, values));
            }
            sent = true;
        } catch (IOException | RuntimeException e) {
            // A broken or truncated PNG mustn't take the whole browser with it.
            TerraBrush.LOGGER.warn("Couldn't read picture {}", file, e);
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                mc.player.sendOverlayMessage(Component.translatable("terrabrush.ui.heightmap_bad", picked));
            }
            // Cleared so later calls stop trying the broken file.
            picked = null;
        }
    }
}
