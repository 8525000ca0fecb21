package com.galnetec.terrabrush.tool;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The active brush behavior and the number-key slot it lives in. Ids are wire
 * and config identities; English names are the fallbacks and players
 * can override them through translations.
 * <p>
 * The stream codec wraps ids modulo the value count, so malformed packets
 * still decode to a tool.
 */
public enum BrushTool {
    /**
     * Order is load-bearing. The ordinal is the wire id and the first nine constants are the
     * number-key slots, so new tools go at the end.
     */
    RAISE("raise", "Raise", Category.TERRAIN),
    LOWER("lower", "Lower", Category.TERRAIN),
    FLATTEN("flatten", "Flatten", Category.TERRAIN),
    SMOOTH("smooth", "Smooth", Category.TERRAIN),
    PAINT("paint", "Paint", Category.TERRAIN),
    TREES("trees", "Trees", Category.NATURE),
    PLANTS("plants", "Plants", Category.NATURE),
    BIOME("biome", "Biome", Category.NATURE),
    WATER("water", "Water", Category.NATURE),
    ERASER("eraser", "Eraser", Category.BUILD),
    SHAPE("shape", "Shape", Category.BUILD),
    LINE("line", "Line", Category.BUILD),
    SELECT("select", "Select", Category.BUILD),
    MEASURE("measure", "Measure", Category.UTILITY),
    ERODE("erode", "Erode", Category.TERRAIN),
    RESTORE("restore", "Restore", Category.TERRAIN),
    ROUGHEN("roughen", "Roughen", Category.TERRAIN),
    TERRACE("terrace", "Terrace", Category.TERRAIN),
    SNOW("snow", "Snow", Category.NATURE),
    PATH("path", "Path", Category.NATURE),
    DECAY("decay", "Decay", Category.BUILD),
    SCULPT("sculpt", "Sculpt", Category.TERRAIN),
    BOULDER("boulder", "Boulders", Category.NATURE),
    STAMP("stamp", "Stamp", Category.TERRAIN),
    INSPECT("inspect", "Inspect", Category.UTILITY),
    MOBS("mobs", "Mobs", Category.UTILITY),
    LIGHTS("lights", "Lights", Category.UTILITY),
    SLABS("slabs", "Slabs", Category.TERRAIN),
    FILL("fill", "Fill", Category.BUILD),
    AUTOPAINT("autopaint", "Auto paint", Category.TERRAIN);

    /**
     * Display grouping for the palette.
     */
    public enum Category {
        TERRAIN("terrain"),
        NATURE("nature"),
        BUILD("build"),
        UTILITY("utility");

        public final String id;

        Category(String id) {
            this.id = id;
        }

        /**
         * The key is built from the id with no fallback, unlike tool names.
         */
        public Component displayName() {
            return Component.translatable("terrabrush.category." + this.id);
        }
    }

    /**
     * Cached, because values() returns a fresh copy on every call.
     */
    private static final BrushTool[] VALUES = values();

    /**
     * Ids wrap by floorMod, so any int, negatives included, decodes to some tool.
     */
    public static final StreamCodec<ByteBuf, BrushTool> STREAM_CODEC = ByteBufCodecs.idMapper(
        id -> VALUES[Math.floorMod(id, VALUES.length)],
        Enum::ordinal
    );

    /**
     * The id forms the translation key terrabrush.tool.<id>, so renaming it drops existing
     * translations.
     */
    private final String id;
    private final String englishName;
    public final Category category;

    BrushTool(String id, String englishName, Category category) {
        this.id = id;
        this.englishName = englishName;
        this.category = category;
    }

    public String id() {
        return this.id;
    }

    public String englishName() {
        return this.englishName;
    }

    public Component displayName() {
        // Falls back to the English name when no translation has the key.
        return Component.translatableWithFallback("terrabrush.tool." + this.id, this.englishName);
    }

    /**
     * Tools that act on a clicked point rather than a dragged brush.
     */
    public boolean isClickTool() {
        return this == BrushTool.SHAPE || this == BrushTool.LINE || this == BrushTool.SELECT
            || this == BrushTool.MEASURE || this == BrushTool.PATH || this == BrushTool.INSPECT || this == BrushTool.FILL;
    }

    /**
     * The tool bound to a number-key slot, or null when the slot is outside
     * the first nine tools.
     */
    public static BrushTool bySlot(int slot) {
        // Slots 0..8 map to the first nine constants; any other slot gives null, which callers
        // must handle.
        return slot < 0 || slot >= Math.min(9, VALUES.length) ? null : VALUES[slot];
    }
}
