package com.galnetec.terrabrush.tool;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * A square greyscale stamp image of {@link #side} × {@link #side} values, held in memory per
 * player.
 */
public record StampImages(int side, byte[] values) {

    /**
     * One image per player UUID, and set replaces any earlier image.
     */
    private static final Map<UUID, StampImages> IMAGES = new HashMap<>();

    public static void set(UUID player, StampImages image) {
        IMAGES.put(player, image);
    }

    @Nullable
    public static StampImages get(UUID player) {
        return IMAGES.get(player);
    }

    public static void forget(UUID player) {
        IMAGES.remove(player);
    }

    /** Bilinear sample over the brush footprint: {@code u,v} in [-1,1] measure out from the
     *  brush centre as a fraction of its radius; returns 0–1. */
    public double sample(double u, double v) {
        // Maps u and v from [-1, 1] onto pixel coordinates [0, side-1]. For example, side 64 and u
        // = 0 give 31.5.
        double fx = (u + 1.0) / 2.0 * (side - 1);
        double fz = (v + 1.0) / 2.0 * (side - 1);
        // Clamping makes offsets outside [-1, 1] read the edge pixels.
        int x0 = Math.max(0, Math.min(side - 1, (int) Math.floor(fx)));
        int z0 = Math.max(0, Math.min(side - 1, (int) Math.floor(fz)));
        // On the last row or column x1 equals x0, so interpolation returns the edge value.
        int x1 = Math.min(side - 1, x0 + 1);
        int z1 = Math.min(side - 1, z0 + 1);
        double tx = Math.max(0.0, Math.min(1.0, fx - x0));
        double tz = Math.max(0.0, Math.min(1.0, fz - z0));
        double a = at(x0, z0) + (at(x1, z0) - at(x0, z0)) * tx;
        double b = at(x0, z1) + (at(x1, z1) - at(x0, z1)) * tx;
        return (a + (b - a) * tz) / 255.0;
    }

    private int at(int x, int z) {
        // Row-major with z as the row. The mask reads bytes as 0–255, so 255 samples as 1.0.
        return values[z * side + x] & 0xFF;
    }
}
