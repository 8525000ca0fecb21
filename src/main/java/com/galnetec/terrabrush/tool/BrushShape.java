package com.galnetec.terrabrush.tool;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Brush footprint shapes. Distance 0→1 at the rim, 2D over the XZ mask.
 * Image uses the square footprint; its pixel values grade the intensity
 * instead of the falloff.
 */
public enum BrushShape {
    CIRCLE("circle"), SQUARE("square"), DIAMOND("diamond"),
    HEXAGON("hexagon"), STAR("star"), SPLAT("splat"), NOISE("noise"),
    IMAGE("image");

    /**
     * Cached, because values() returns a fresh copy on every call.
     */
    private static final BrushShape[] VALUES = values();

    /**
     * floorMod folds any id into range, negatives included: id 9 decodes as SQUARE and -1 as
     * IMAGE. Ids are ordinals, so reordering the constants changes what packets mean.
     */
    public static final StreamCodec<ByteBuf, BrushShape> STREAM_CODEC = ByteBufCodecs.idMapper(
        id -> VALUES[Math.floorMod(id, VALUES.length)],
        Enum::ordinal
    );

    public final String id;

    BrushShape(String id) {
        this.id = id;
    }

    /**
     * Normalized footprint distance at offset (u, v) from the brush
     * center, u/v each -1..1 (so (1,0) lies on the rim); values above 1
     * are outside. The seed shapes Splat's random lobes so the stroke
     * keeps one silhouette while dragging.
     */
    public double distance(double u, double v, long seed) {
        return switch (this) {
            case DIAMOND -> Math.abs(u) + Math.abs(v);
            case SQUARE, IMAGE -> Math.max(Math.abs(u), Math.abs(v));
            case HEXAGON -> Math.max(Math.abs(u), 0.866 * Math.abs(v) + 0.5 * Math.abs(u));
            case STAR -> {
                double r = Math.sqrt(u * u + v * v);
                double a = Math.atan2(v, u);
                // five-point silhouette: inradius 0.5 between the points,
                // circumradius 1 at the tips
                double rimAt = 0.5 + 0.5 * Math.pow(Math.abs(Math.cos(a * 2.5)), 3);
                yield r / rimAt;
            }
            case SPLAT -> {
                double r = Math.sqrt(u * u + v * v);
                double a = Math.atan2(v, u);
                // Only the low 32 bits of the seed feed the two lobe phases. Equal seeds give
                // equal silhouettes.
                double p1 = (seed & 0xFFFFL) / 65535.0 * Math.PI * 2;
                double p2 = ((seed >> 16) & 0xFFFFL) / 65535.0 * Math.PI * 2;
                // 3- and 5-lobe bumps keep the rim radius between 0.36
                // and 1, so it stays reachable from every angle
                double rimAt = 0.68 + 0.20 * Math.sin(3 * a + p1) + 0.12 * Math.sin(5 * a + p2);
                yield r / rimAt;
            }
            // The footprint is round; the holes come only from speckle.
            case NOISE -> Math.sqrt(u * u + v * v);
            default -> Math.sqrt(u * u + v * v);
        };
    }

    /**
     * Noise speckles break coverage by a stable 3-block value noise, so a
     * drag across the same ground keeps rendering the same holes.
     */
    public double speckle(int x, int z, long seed) {
        if (this != NOISE) {
            return 1;
        }
        // Coordinates are divided by 3, so noise features span a few blocks. The threshold makes
        // coverage all or nothing per column rather than graded.
        return valueNoise(x / 3.0, z / 3.0, seed) > 0.48 ? 1 : 0;
    }

    /**
     * Smooth 2D value noise in 0..1.
     */
    private static double valueNoise(double x, double z, long seed) {
        // floor rather than a cast, so negative coordinates land in the cell below: -0.5 gives -1,
        // not 0.
        int x0 = (int) Math.floor(x);
        int z0 = (int) Math.floor(z);
        double fx = x - x0;
        double fz = z - z0;
        // Smoothstep easing flattens the slope at lattice points, so the bilinear blend below
        // shows no grid creases.
        fx = fx * fx * (3 - 2 * fx);
        fz = fz * fz * (3 - 2 * fz);
        double a = hash(x0, z0, seed);
        double b = hash(x0 + 1, z0, seed);
        double c = hash(x0, z0 + 1, seed);
        double d = hash(x0 + 1, z0 + 1, seed);
        return a + (b - a) * fx + (c + (d - c) * fx - (a + (b - a) * fx)) * fz;
    }

    private static double hash(int x, int z, long seed) {
        long h = seed ^ x * -7046029254386353131L ^ z * -4417276706812531889L;
        h ^= h >>> 33;
        h *= -49064778989728563L;
        h ^= h >>> 33;
        return (h >>> 11) * 1.1102230246251565e-16;
    }
}
