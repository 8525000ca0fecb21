// Stand-in for Minecraft's ChatFormatting (host API; the host can't be had here).
package net.minecraft;

/** Text colours, as 0xRRGGBB. */
public enum ChatFormatting {
    GRAY(0xAAAAAA),
    GOLD(0xFFAA00);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
