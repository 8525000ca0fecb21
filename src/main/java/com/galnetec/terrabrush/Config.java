/*
 * Defines the mod's settings as one NeoForge config spec in three sections, brush, plants and
 * server, each opened with push and closed with pop so every key gets its section as a path
 * prefix. The static block fills the public value handles, and SPEC is built from the same builder
 * only afterwards. Other code reads the current numbers through these handles. The protected block
 * list is checked entry by entry against the block registry.
 */
package com.galnetec.terrabrush;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Mod settings: brush, plant and server limits. */
public class Config {
    /**
     * Shared builder: every define call below adds to it, and SPEC is built from whatever it holds
     * at that moment.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Radius limit: the default of 64 is also the top of its 1..64 range, so the default can only
     * be lowered.
     */
    public static final ModConfigSpec.IntValue MAX_BRUSH_SIZE;
    public static final ModConfigSpec.DoubleValue DEFAULT_STRENGTH;
    public static final ModConfigSpec.IntValue MAX_TREE_HEIGHT;

    public static final ModConfigSpec.IntValue REQUIRED_OP_LEVEL;
    /**
     * Per-tick budget for applying block changes, 100 to 1,000,000.
     */
    public static final ModConfigSpec.IntValue MAX_BLOCKS_PER_TICK;
    /**
     * Count of undo steps kept per player; 0 is allowed by the range.
     */
    public static final ModConfigSpec.IntValue UNDO_HISTORY_SIZE;
    /**
     * Total block and biome changes across one player's undo steps, not per step.
     */
    public static final ModConfigSpec.IntValue MAX_HISTORY_CHANGES;
    public static final ModConfigSpec.BooleanValue SAVE_HISTORY;
    public static final ModConfigSpec.IntValue MAX_SCHEMATIC_VOLUME;
    public static final ModConfigSpec.IntValue MAX_UPLOAD_KB;
    public static final ModConfigSpec.IntValue PROTECT_SPAWN_RADIUS;
    public static final ModConfigSpec.BooleanValue RESPECT_CLAIMS;
    /**
     * Limit on copy/cut selection volume, 1000 to 20,000,000 blocks.
     */
    public static final ModConfigSpec.IntValue MAX_SELECTION_VOLUME;
    /**
     * List of block id strings; each entry must pass isBlockId.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> PROTECTED_BLOCKS;

    static {
        // Every define until the matching pop lands under the "brush" section.
        BUILDER.push("brush");
        MAX_BRUSH_SIZE = BUILDER.comment("Largest brush size allowed (radius in blocks)")
                .defineInRange("maxBrushSize", 64, 1, 64);
        DEFAULT_STRENGTH = BUILDER.comment("Default brush strength")
                .defineInRange("defaultStrength", 0.5, 0.1, 1.0);
        BUILDER.pop();

        BUILDER.push("plants");
        MAX_TREE_HEIGHT = BUILDER.comment("Tallest a scaled-up tree can be, in blocks")
                .defineInRange("maxTreeHeight", 64, 8, 256);
        BUILDER.pop();

        BUILDER.push("server");
        // Permission level 0..4; 2 is the usual operator level.
        REQUIRED_OP_LEVEL = BUILDER.comment("Permission level needed to use the editor (2 = standard op)")
                .defineInRange("requiredOpLevel", 2, 0, 4);
        MAX_BLOCKS_PER_TICK = BUILDER.comment("Most block changes applied per tick; bigger edits are spread over several ticks")
                .defineInRange("maxBlocksPerTick", 20_000, 100, 1_000_000);
        UNDO_HISTORY_SIZE = BUILDER.comment("How many edits each player can undo")
                .defineInRange("undoHistorySize", 50, 0, 1000);
        MAX_HISTORY_CHANGES = BUILDER.comment(
                "Most block and biome changes each player's undo history may hold in total (memory limit);",
                "the oldest steps are dropped first, but the newest one is always kept")
                .defineInRange("maxHistoryChanges", 2_000_000, 10_000, 50_000_000);
        SAVE_HISTORY = BUILDER.comment(
                "Keep each player's undo history on disk (world/terrabrush/history), so it survives",
                "a restart or crash. Saved on logout, on world save and when the server stops.")
                .define("saveHistory", true);
        MAX_SCHEMATIC_VOLUME = BUILDER.comment(
                "Biggest schematic or structure that may be loaded, counted as blocks in its box",
                "(512 x 144 x 512 is about 38 million). Above 4 million, only the solid blocks are kept",
                "in memory (so Paste air doesn't clear the space for those).")
                .defineInRange("maxSchematicVolume", 64_000_000, 1_000_000, 512_000_000);
        MAX_UPLOAD_KB = BUILDER.comment("Biggest schematic file (in KB) an editor may upload from their computer")
                .defineInRange("maxUploadKb", 8192, 64, 262144);
        PROTECT_SPAWN_RADIUS = BUILDER.comment(
                "Blocks around the world spawn that only server owners (permission level 4) may edit;",
                "0 = off. Ops are not held back by vanilla spawn protection, so this is separate from it.")
                .defineInRange("protectSpawnRadius", 0, 0, 10_000);
        RESPECT_CLAIMS = BUILDER.comment(
                "Ask claim mods (FTB Chunks, Open Parties and Claims...) before editing: chunks where the",
                "player couldn't break blocks are left out of the edit.")
                .define("respectClaims", true);
        MAX_SELECTION_VOLUME = BUILDER.comment("Most blocks one copy/cut selection may hold")
                .defineInRange("maxSelectionVolume", 1_000_000, 1000, 20_000_000);
        // The supplier gives the starting text for an entry newly added to the list, and
        // Config::isBlockId checks each element. The list may be empty, which leaves no block
        // protected.
        PROTECTED_BLOCKS = BUILDER.comment("Blocks that Terra Brush tools never change or remove (block ids)")
                .defineListAllowEmpty("protectedBlocks", List.of(
                        "minecraft:bedrock", "minecraft:end_portal", "minecraft:end_portal_frame",
                        "minecraft:end_gateway", "minecraft:nether_portal", "minecraft:barrier",
                        "minecraft:command_block", "minecraft:chain_command_block",
                        "minecraft:repeating_command_block", "minecraft:structure_block",
                        "minecraft:jigsaw"),
                        () -> "minecraft:", Config::isBlockId);
        BUILDER.pop();
    }

    /**
     * Element check for PROTECTED_BLOCKS. A non-string is rejected. A string that tryParse can't
     * read as an identifier gives null and is rejected. A well-formed id is kept only if the block
     * registry contains it, so "minecraft:bedrock" passes and "minecraft:not_a_block" fails.
     */
    private static boolean isBlockId(Object value) {
        if (value instanceof String s) {
            Identifier id = Identifier.tryParse(s);
            return id != null && BuiltInRegistries.BLOCK.containsKey(id);
        }
        return false;
    }

    /**
     * Static fields initialise in text order, so this runs after the static block has defined
     * every value. Moved above that block, it would build an empty spec.
     */
    static final ModConfigSpec SPEC = BUILDER.build();
}
