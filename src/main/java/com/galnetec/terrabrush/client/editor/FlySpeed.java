package com.galnetec.terrabrush.client.editor;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;

/**
 * How fast the editor's camera flies: a percentage of the vanilla flying speed, times a multiplier.
 */
public final class FlySpeed {

    /** Vanilla's flying speed. */
    public static final float NORMAL = 0.05F;

    public static final double MIN_PERCENT = 0.1D;
    public static final double MAX_PERCENT = 1.0D;

    public static final int MAX_MULTIPLIER = 4;

    private static double percent = 1.0D;
    private static int multiplier = 1;

    private FlySpeed() {}

    public static double percent() {
        return percent;
    }

    /** Rounded to steps of 5% and clamped to the allowed range. */
    public static void setPercent(double value) {
        // E.g. 0.37 becomes round(7.4) / 20 = 0.35. 0.02 rounds to 0 and clamps to 0.1.
        percent = Mth.clamp(Math.round(value * 20.0D) / 20.0D, MIN_PERCENT, MAX_PERCENT);
    }

    public static int multiplier() {
        return multiplier;
    }

    public static void setMultiplier(int value) {
        multiplier = Mth.clamp(value, 1, MAX_MULTIPLIER);
    }

    public static float speed() {
        // From 0.05 × 0.1 × 1 = 0.005 up to 0.05 × 1 × 4 = 0.2.
        return (float) (NORMAL * percent * multiplier);
    }

    /** Writes it into the player's abilities when it differs. */
    public static void apply(LocalPlayer player) {
        // Both sides come from the same float expression, so the exact compare holds once set.
        if (player.getAbilities().getFlyingSpeed() != speed()) {
            player.getAbilities().setFlyingSpeed(speed());
        }
    }
}
