package com.galnetec.terrabrush.client.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Palette and primitives for the configurator. Kept in one place so the whole
 *  interface can be restyled without hunting through the screen code. */
public final class UiTheme {
    /** Panel body. Translucent, so the world reads through the chrome. */
    public static final int PANEL = 0xE61E2A33;
    /** Title bar and the thin chrome around panels and buttons. */
    public static final int PANEL_TITLE = 0xF0172128;
    /** The active colour: toggles, slider fill, focus outlines. */
    public static final int ACCENT = 0xFF3CC8DC;
    /** Hover and pressed accent. */
    public static final int ACCENT_DARK = 0xFF1B6F7C;
    public static final int TEXT = 0xFFFFFFFF;
    public static final int TEXT_MUTED = 0xFFA9B8C2;
    /** Text drawn on an accent fill. */
    public static final int TEXT_ON_ACCENT = 0xFF10181D;
    /** Button resting colour. */
    public static final int BUTTON = 0xFF2A3A45;
    /** Button hover colour. */
    public static final int BUTTON_HOVER = 0xFF34495A;
    /** Button colour while its action is blocked. */
    public static final int BUTTON_DISABLED = 0xFF222D35;
    public static final int TRACK = 0xFF13191E;
    public static final int DIVIDER = 0x40FFFFFF;
    public static final int CELL = 0x30FFFFFF;
    public static final int CELL_HOVER = 0x60FFFFFF;

    /** Whole-UI opacity: 1.0 is solid, lower lets the world show through. Saved with
     *  the layout, so a player can trade chrome legibility for context. */
    public static double opacity = 0.90;

    /** The panel-and-button fill at the current opacity. The colour stays; only the
     *  alpha moves. */
    public static int panel() {
        // Clamped to 0.40..1.0 before scaling. For example, 0.90 gives round(229.5) = 230.
        int alpha = (int) Math.round(Math.max(0.40, Math.min(1.0, opacity)) * 255);
        // Same RGB as PANEL, with only the alpha replaced.
        return (alpha << 24) | 0x1E2A33;
    }

    private UiTheme() {}

    /** Fills a rect with its corners nipped by one pixel, so squares read as having
     *  a little radius instead of as hard CAD boxes. Elements too small for it fall
     *  back to a plain fill rather than disappearing. */
    public static void softRect(GuiGraphicsExtractor g, int x, int y, int width, int height, int color) {
        // At 2 px or less, nipping the corners would leave too little to draw.
        if (width <= 2 || height <= 2) {
            g.fill(x, y, x + width, y + height, color);
            return;
        }
        // A full-height centre plus two edge columns shortened by one pixel at each end leaves the
        // four corner pixels unfilled.
        g.fill(x + 1, y, x + width - 1, y + height, color);
        g.fill(x, y + 1, x + 1, y + height - 1, color);
        g.fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public static boolean inside(double mx, double my, int x, int y, int width, int height) {
        // Right and bottom edges are exclusive, so adjacent rectangles never both claim a pixel.
        return mx >= x && my >= y && mx < x + width && my < y + height;
    }
}
