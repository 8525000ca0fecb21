// Stand-in for Minecraft's MapColor (host API; the host can't be had here).
package net.minecraft.world.level.material;

/** The colour a block shows on maps and in the stand-in's plain world view. */
public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor GRASS = new MapColor(0x7FB238);
    public static final MapColor SAND = new MapColor(0xF7E9A3);
    public static final MapColor WOOL = new MapColor(0xC7C7C7);
    public static final MapColor FIRE = new MapColor(0xFF0000);
    public static final MapColor ICE = new MapColor(0xA0A0FF);
    public static final MapColor METAL = new MapColor(0xA7A7A7);
    public static final MapColor PLANT = new MapColor(0x007C00);
    public static final MapColor SNOW = new MapColor(0xFFFFFF);
    public static final MapColor CLAY = new MapColor(0xA4A8B8);
    public static final MapColor DIRT = new MapColor(0x976D4D);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor WATER = new MapColor(0x4040FF);
    public static final MapColor WOOD = new MapColor(0x8F7748);
    public static final MapColor QUARTZ = new MapColor(0xFFFCF5);
    public static final MapColor COLOR_ORANGE = new MapColor(0xD87F33);
    public static final MapColor COLOR_PINK = new MapColor(0xF27FA5);
    public static final MapColor COLOR_YELLOW = new MapColor(0xE5E533);
    public static final MapColor COLOR_RED = new MapColor(0x993333);
    public static final MapColor COLOR_BLACK = new MapColor(0x191919);
    public static final MapColor COLOR_BROWN = new MapColor(0x664C33);
    public static final MapColor COLOR_GREEN = new MapColor(0x667F33);
    public static final MapColor COLOR_PURPLE = new MapColor(0x7F3FB2);
    public static final MapColor COLOR_LIGHT_BLUE = new MapColor(0x6699D8);
    public static final MapColor NETHER = new MapColor(0x700200);
    public static final MapColor DEEPSLATE = new MapColor(0x646464);
    public static final MapColor TERRACOTTA_WHITE = new MapColor(0xD1B1A1);
    public static final MapColor CRIMSON_NYLIUM = new MapColor(0xBD3031);
    public static final MapColor WARPED_NYLIUM = new MapColor(0x167E86);

    /**
     * Unlike Minecraft's colours, these carry no map palette id, only the RGB value.
     */
    public final int col;

    private MapColor(int col) {
        this.col = col;
    }

    /** The colour as a map shows it, shaded for the slope, opaque. */
    public int calculateARGBColor(Brightness brightness) {
        int r = (col >> 16 & 0xFF) * brightness.modifier / 255;
        int g = (col >> 8 & 0xFF) * brightness.modifier / 255;
        int b = (col & 0xFF) * brightness.modifier / 255;
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    /**
     * Minecraft's enum also has LOWEST (135); this stub has only three shades.
     */
    public enum Brightness {
        LOW(180),
        NORMAL(220),
        HIGH(255);

        private final int modifier;

        Brightness(int modifier) {
            this.modifier = modifier;
        }
    }
}
