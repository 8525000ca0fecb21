package com.galnetec.terrabrush.tool;

/**
 * Brush intensity shaping: sculpt strengths are multiplied by this, so a
 * circle edge eases off (cosine ease past the Falloff threshold) and
 * noise-family shapes speckle the hit area with stable holes.
 */
public final class BrushFalloff {
    private BrushFalloff() {
    }

    /**
     * Intensity in 0..1 from a 2D mask: the shape alone, evaluated at
     * (dx, dz) relative to the brush center, without strength scaling.
     */
    public static double shape(double dx, double dz, double radius, BrushStyle style, int worldX, int worldZ, long seed) {
        // The +0.5 keeps the rim cells inside: an offset of radius gives u = radius/(radius +
        // 0.5), which is below 1.
        double r = radius + 0.5;
        double d = style.shape().distance(dx / r, dz / r, seed);
        if (d > 1) {
            return 0;
        }
        // For Image, the pixel value replaces both falloff and speckle. With no image selected,
        // the whole square gets full intensity.
        if (style.shape() == BrushShape.IMAGE) {
            StampImages img = BrushImages.current();
            return img == null ? 1 : img.sample(dx / r, dz / r);
        }
        double inner = 1 - style.falloff();
        // Falloff 0.5 gives inner 0.5, so d 0.75 gets 0.5 and d 1 gets 0. Falloff 0 makes inner 1,
        // a hard edge, and also avoids dividing by zero.
        double w = (inner >= 1 || d <= inner) ? 1 : 0.5 * (1 + Math.cos(Math.PI * (d - inner) / (1 - inner)));
        return w * style.shape().speckle(worldX, worldZ, seed);
    }

    /**
     * Sculpt intensity in 0..1: the shape weight scaled by the strength,
     * clamped to 0..1.
     */
    public static double power(double dx, double dz, double radius, double strength, BrushStyle style, int worldX, int worldZ, long seed) {
        return shape(dx, dz, radius, style, worldX, worldZ, seed) * Math.max(0, Math.min(1, strength));
    }
}
