package com.galnetec.terrabrush.tool;

import com.galnetec.terrabrush.edit.BlockChange;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;

/**
 * Stamp brushes: a height profile stamped onto the terrain under the brush, moving each column's
 * surface toward the profile's target height.
 *
 * <p>A stamp's tool mode packs {@code kind} and {@code height}. The image stamp
 * ({@link #IMAGE}) samples the player's {@link StampImages} texture over the footprint instead
 * of a built-in profile.
 */
public final class StampTools {
    private StampTools() {}

    public static final int MOUNTAIN = 0;
    public static final int HILL = 1;
    public static final int MESA = 2;
    public static final int CRATER = 3;
    public static final int VOLCANO = 4;
    /** Samples the player's {@link StampImages} texture. */
    public static final int IMAGE = 5;

    /** Extra vertical range, beyond the stamp height, searched when finding a column's surface. */
    private static final int SEARCH = 48;

    public static int pack(int kind, int height) {
        // Kind takes the low 4 bits and height the rest. For example, pack(IMAGE, 40) is 40·16 + 5
        // = 645.
        return (height << 4) | (kind & 0xF);
    }

    public static List<BlockChange> apply(ServerLevel level, BlockPos center, int radius,
            double strength, int toolMode, BrushStyle style, long seed, RandomSource random,
            @Nullable StampImages image) {
        int kind = toolMode & 0xF;
        if (kind == IMAGE && image == null) {
            return List.of(); // no image uploaded — stamp nothing
        }
        // Height is clamped to 2–128 whatever was packed.
        int height = Math.max(2, Math.min(128, toolMode >> 4));
        int base = center.getY();
        List<BlockChange> out = new ArrayList<>();
        // Dividing by radius + 0.5 keeps the outermost cells at dx = ±radius inside the shape, at
        // radius/(radius+0.5) along an axis.
        double edge = radius + 0.5;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                double t = style.shape().distance(dx / edge, dz / edge, seed);
                if (t > 1.0) {
                    continue;
                }
                int x = center.getX() + dx;
                int z = center.getZ() + dz;
                if (!level.isLoaded(new BlockPos(x, base, z))) {
                    continue;
                }
                double profile = kind == IMAGE
                        ? image.sample(dx / edge, dz / edge)
                        : profile(kind, t, x, z, radius);
                if (Math.abs(profile) < 1.0e-3) {
                    continue;
                }
                int ground = TerrainColumns.surface(level, x, z, base + height + SEARCH, base - height - SEARCH);
                if (ground == TerrainColumns.NO_SURFACE) {
                    continue;
                }
                // For example, base 64, height 40 and profile 0.5 give a target of 84.
                double target = base + profile * height;
                double gap = target - ground;
                // Ground only moves in the profile's direction. Raised profiles never lower ground
                // above the target, and the crater's bowl never raises ground below it.
                if (profile > 0 && gap <= 0 || profile < 0 && gap >= 0) {
                    continue;
                }
                // For example, a gap of 10 at strength 0.25 moves 2.5, so the step is 2 or 3 with
                // even odds.
                double move = gap * Math.min(1.0, strength);
                int step = (int) Math.floor(Math.abs(move)) + (random.nextDouble() < Math.abs(move) % 1.0 ? 1 : 0);
                if (step <= 0) {
                    continue;
                }
                TerrainColumns.setHeight(level, x, z, ground, ground + (int) Math.signum(gap) * step, out);
            }
        }
        return out;
    }

    /** Height profile at normalised distance {@code t}, as a fraction of the stamp height;
     *  the crater's bowl dips below 0. */
    private static double profile(int kind, double t, int x, int z, int radius) {
        double scale = Math.max(3.0, radius / 3.0); // roughly a few ridges across the brush
        return switch (kind) {
            case HILL -> 0.5 * (1.0 + Math.cos(Math.PI * t));
            case MESA -> {
                if (t < 0.6) {
                    yield 1.0;
                }
                // Step down from the plateau in terraces, then fade out toward the edge.
                double skirt = 1.0 - (t - 0.6) / 0.25;
                // The mesa skirt runs from 1 at t = 0.6 to 0 at t = 0.85 in quarter steps, with a
                // floor of 0.15. For t = 0.7, skirt 0.6 gives step 0.5 and result 0.55. Beyond
                // 0.85 it fades from 0.15 to 0 at the edge.
                double step = skirt > 0 ? Math.floor(skirt * 4.0) / 4.0 : 0;
                yield skirt > 0
                        ? Math.min(1.0, Math.max(0.15, step + 0.05))
                        : 0.15 * (1.0 - (t - 0.85) / 0.15);
            }
            case CRATER -> {
                if (t < 0.7) {
                    double u = t / 0.7;
                    // The bowl goes from -0.6 at the centre up to 0.25 at the rim (t = 0.7) and
                    // crosses zero near t = 0.59. The outer slope starts at that same 0.25, so the
                    // profile has no seam.
                    yield -0.6 * (1.0 - u * u) + 0.25 * (u * u);
                }
                yield 0.125 * (1.0 + Math.cos(Math.PI * (t - 0.7) / 0.3));
            }
            case VOLCANO -> {
                double cone = Math.pow(1.0 - t, 1.3);
                // Ridges scale with 1 - t, so they vanish at the edge.
                double ridges = ridged(x / scale, z / scale) * 0.15 * (1.0 - t);
                double top = cone + ridges;
                // Inner crater: a dip over the innermost 18% of the radius.
                if (t < 0.18) {
                    // At the centre the dip is the full 0.35, shrinking to 0 at t = 0.18.
                    top -= 0.35 * (1.0 - t / 0.18);
                }
                yield top;
            }
            default -> { // MOUNTAIN: cone with a ridged face
                double cone = Math.pow(1.0 - t, 1.6);
                double ridges = ridged(x / scale, z / scale);
                // With ridges in [0, 1], the cone is scaled by a factor between 0.75 and 1.2.
                yield cone * (0.75 + 0.45 * ridges);
            }
        };
    }

    /** Two-octave ridged noise in {@code [0, 1]} (peaks at the ridges). */
    private static double ridged(double x, double z) {
        double n = 0.65 * (1.0 - Math.abs(2.0 * noise(x, z) - 1.0))
                + 0.35 * (1.0 - Math.abs(2.0 * noise(x * 2.1 + 7.0, z * 2.1 + 3.0) - 1.0));
        // The octave weights sum to 1, so n stays in [0, 1]. Squaring sharpens the peaks.
        return n * n;
    }

    /** Deterministic 2D value noise in [0, 1]. */
    private static double noise(double x, double z) {
        int ix = (int) Math.floor(x);
        int iz = (int) Math.floor(z);
        double fx = x - ix;
        double fz = z - iz;
        // Smoothstep easing, so the noise has no creases at lattice lines.
        fx = fx * fx * (3 - 2 * fx);
        fz = fz * fz * (3 - 2 * fz);
        double a = hash(ix, iz);
        double b = hash(ix + 1, iz);
        double c = hash(ix, iz + 1);
        double d = hash(ix + 1, iz + 1);
        double top = a + (b - a) * fx;
        double bottom = c + (d - c) * fx;
        return top + (bottom - top) * fz;
    }

    private static double hash(int x, int z) {
        // Depends only on the lattice point, so ridges are fixed to world coordinates and do not
        // vary with the brush seed.
        long h = x * 0x9E3779B97F4A7C15L ^ z * 0xC2B2AE3D27D4EB4FL ^ 0x51A3F00DL;
        h = (h ^ (h >>> 33)) * 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        // The top 53 bits divided by 2^53 give a value in [0, 1).
        return (h >>> 11) * 1.0 / (1L << 53);
    }
}
