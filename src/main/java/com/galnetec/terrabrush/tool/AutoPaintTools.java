/*
 * Keeps one set of auto-paint rules per player and turns them into block changes without writing
 * to the level. setRules stores the rules a client sends, rules reads them back and forget drops
 * them. brush and box each find a column's surface and hand it to paint. paint checks that the top
 * block is ground, asks pick for the block of the first enabled rule that applies, and collects
 * changes down to the rule depth. pick tests the rules through applies in list order, and the
 * shore test uses nearWater.
 */
package com.galnetec.terrabrush.tool;

import com.galnetec.terrabrush.edit.BlockChange;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jetbrains.annotations.Nullable;

/**
 * Auto paint: each column's surface takes the block of the first rule that applies to it, so
 * steep faces, high ground, shores and the rest are painted in one pass. The rules are sent by
 * each player's client and kept here per player.
 */
public final class AutoPaintTools {

    /** Rule indices in {@link Rules#states}; the index after SHORE is the rest rule. */
    private static final int STEEP = 0;
    private static final int HIGH = 1;
    private static final int SHORE = 2;
    /**
     * RULE_COUNT also caps the decoded list, so the largest index is 3, which reaches the default
     * branch of applies and acts as the rest rule.
     */
    private static final int RULE_COUNT = 4;

    /**
     * One rule set per player UUID, and setRules replaces any earlier set. This is a plain
     * HashMap, so setRules, rules and forget must not run concurrently.
     */
    private static final Map<UUID, Rules> RULES = new HashMap<>();

    /**
     * @param states        one block per rule in the order steep, high, shore, rest; an empty
     *                      entry switches that rule off
     * @param steepDegrees  slope from which a column is steep, as {@link SlopeFilter#degrees}
     *                      measures it
     * @param highY         surface Y from which a column is high
     * @param shoreDistance how many blocks away water may be for a column to be shore
     * @param depth         how many blocks deep the surface is painted
     */
    public record Rules(List<Optional<BlockState>> states, int steepDegrees, int highY,
            int shoreDistance, int depth) {
        /**
         * Field order here is the wire layout. highY goes as a fixed INT, so negative heights take
         * four bytes. A list of more than four rules fails to decode.
         */
        public static final StreamCodec<ByteBuf, Rules> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.optional(ByteBufCodecs.idMapper(Block.BLOCK_STATE_REGISTRY))
                    .apply(ByteBufCodecs.list(RULE_COUNT)), Rules::states,
            ByteBufCodecs.VAR_INT, Rules::steepDegrees,
            ByteBufCodecs.INT, Rules::highY,
            ByteBufCodecs.VAR_INT, Rules::shoreDistance,
            ByteBufCodecs.VAR_INT, Rules::depth,
            Rules::new
        );

        /**
         * The compact constructor runs for decoded and locally built rules alike, so every Rules
         * instance holds clamped values. The states list is not checked, and a shorter list simply
         * has fewer rules because pick iterates its actual size.
         */
        public Rules {
            // The values come from the client, so they are pinned to the ranges its settings
            // offer: 90 degrees stores 85, a depth of 100 stores 8.
            steepDegrees = Mth.clamp(steepDegrees, 10, 85);
            // For example, a highY of -100 stores -64 and one of 400 stores 320.
            highY = Mth.clamp(highY, -64, 320);
            // The minimum of 1 means nearWater always scans at least this column and its four
            // direct neighbours.
            shoreDistance = Mth.clamp(shoreDistance, 1, 8);
            // The minimum of 1 makes paint's loop always reach the surface block itself.
            depth = Mth.clamp(depth, 1, 8);
        }
    }

    private AutoPaintTools() {}

    public static void setRules(UUID player, Rules rules) {
        RULES.put(player, rules);
    }

    @Nullable
    public static Rules rules(UUID player) {
        // Null for a player who never sent rules or was forgotten, so callers must check before
        // calling brush or box.
        return RULES.get(player);
    }

    public static void forget(UUID player) {
        RULES.remove(player);
    }

    /** Paints the columns the brush reaches, with the falloff power as the chance per column. */
    public static List<BlockChange> brush(ServerLevel level, BlockPos center, int size,
            double strength, Rules rules, BrushStyle style, long seed, RandomSource random) {
        List<BlockChange> out = new ArrayList<>();
        // The callback runs once per column that forColumns selects, and each column gets its own
        // surface search.
        WaterTools.forColumns(center, size, strength, style, seed, random, (x, z) -> {
            int ground = WaterTools.surface(level, x, z, center, size);
            if (ground != TerrainColumns.NO_SURFACE) {
                // The brush has no box bottom, so the world's minimum Y is the floor and only
                // depth or non-ground limits the painting.
                paint(level, x, z, ground, level.getMinY(), rules, out);
            }
        });
        return out;
    }

    /** Paints every column of the box whose surface lies inside it; corners may come in any order. */
    public static List<BlockChange> box(ServerLevel level, BlockPos a, BlockPos b, Rules rules) {
        // For example, corners (5,70,2) and (1,60,8) give min (1,60,2) and max (5,70,8), so the
        // loops always run upward.
        BlockPos min = BlockPos.min(a, b);
        BlockPos max = BlockPos.max(a, b);
        List<BlockChange> out = new ArrayList<>();
        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int z = min.getZ(); z <= max.getZ(); z++) {
                // Loaded state is checked at the box top, and unloaded columns are skipped before
                // any block is read.
                if (!level.isLoaded(new BlockPos(x, max.getY(), z))) {
                    continue;
                }
                // The surface search is bounded by the box top and bottom, not by the whole world
                // height.
                int ground = TerrainColumns.surface(level, x, z, max.getY(), min.getY());
                // A box top inside the ground makes surface() climb to the top of that ground,
                // which lies above the box, so the column is left alone.
                if (ground != TerrainColumns.NO_SURFACE && ground <= max.getY()) {
                    // Using the box bottom as the floor keeps every change inside the box.
                    paint(level, x, z, ground, min.getY(), rules, out);
                }
            }
        }
        return out;
    }

    /**
     * Paints one column with the block of the first rule that applies, from the surface down
     * {@code depth} blocks but not below {@code floor}.
     */
    private static void paint(ServerLevel level, int x, int z, int ground, int floor, Rules rules,
            List<BlockChange> out) {
        // Only ground is painted, so a column topped by a built block is left alone before the
        // rules are tested.
        if (!NaturalBlocks.isGround(level.getBlockState(new BlockPos(x, ground, z)))) {
            return;
        }
        BlockState block = pick(level, x, z, ground, rules);
        if (block == null) {
            return;
        }
        // With ground 64, depth 3 and a low floor, y runs 64, 63, 62; with a floor of 63 it runs
        // only 64 and 63.
        for (int y = ground; y > ground - rules.depth() && y >= floor; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState now = level.getBlockState(pos);
            // Painting stops at the first block below the surface that isn't ground.
            if (!NaturalBlocks.isGround(now)) {
                break;
            }
            // Block states are shared instances, so identity comparison skips blocks that
            // already match.
            if (now != block) {
                out.add(new BlockChange(pos, block));
            }
        }
    }

    /** The block of the first rule that is on and applies, or null when none does. */
    @Nullable
    private static BlockState pick(ServerLevel level, int x, int z, int ground, Rules rules) {
        // The rule index doubles as the rule kind, so a steep column is painted steep even when it
        // is also high or near water.
        for (int rule = 0; rule < rules.states().size(); rule++) {
            Optional<BlockState> state = rules.states().get(rule);
            // A rule that is off falls through to the next one; tests run only for rules that
            // are on.
            if (state.isPresent() && applies(level, x, z, ground, rule, rules)) {
                return state.get();
            }
        }
        // This happens only when no enabled rule matches, for example when all four entries are
        // empty or only the steep rule is on and the slope is gentle.
        return null;
    }

    private static boolean applies(ServerLevel level, int x, int z, int ground, int rule,
            Rules rules) {
        return switch (rule) {
            case STEEP -> SlopeFilter.degrees(level, x, z) >= rules.steepDegrees();
            // This compares the painted column's own surface Y, not anything around it.
            case HIGH -> ground >= rules.highY();
            case SHORE -> nearWater(level, x, z, ground, rules.shoreDistance());
            // The rest rule applies to any column.
            default -> true;
        };
    }

    /**
     * Whether a column within {@code distance} blocks, this one included, is topped by water no
     * more than {@code distance} blocks below this column's surface. A cliff high above a lake
     * is not a shore; ground under water is.
     */
    private static boolean nearWater(ServerLevel level, int x, int z, int ground, int distance) {
        // The scan covers a square of side 2 times distance plus 1, trimmed to a disc by the check
        // below.
        for (int dx = -distance; dx <= distance; dx++) {
            for (int dz = -distance; dz <= distance; dz++) {
                // With distance 2, offset (2,1) gives 5 > 4 and is skipped while (2,0) gives 4 and
                // is kept, which leaves 13 columns.
                if (dx * dx + dz * dz > distance * distance) {
                    continue;
                }
                // Water blocks motion, so the motion-blocking heightmap tops a pool at its water.
                int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x + dx, z + dz) - 1;
                // With ground 70 and distance 3, water topping out at 67 or higher qualifies, and
                // water above the ground, such as a flooded column, always does.
                if (top >= ground - distance
                        && NaturalBlocks.isWater(level.getBlockState(new BlockPos(x + dx, top, z + dz)))) {
                    return true;
                }
            }
        }
        return false;
    }
}
