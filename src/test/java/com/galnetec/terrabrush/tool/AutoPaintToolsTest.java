/*
 * Builds a row of dirt terrain over x 0 to 30 and z -4 to 4, paints its z 0 row with
 * AutoPaintTools, and checks which block each column got. Going by the results, the first rule
 * slot lands at the wall's foot, the second on the plateau, the third beside the pool and the
 * fourth everywhere else. The last number in the rules, 2, is the paint depth that the assertion
 * message names.
 */
package com.galnetec.terrabrush.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.galnetec.terrabrush.HostTest;
import com.galnetec.terrabrush.edit.BlockChange;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Auto paint's rules on a row of made terrain: flat ground at y 70 with a wall, a plateau and a pool. */
class AutoPaintToolsTest extends HostTest {

    @BeforeEach
    void buildTerrain() {
        for (int x = 0; x <= 30; x++) {
            for (int z = -4; z <= 4; z++) {
                // A wall east of x 10, a plateau around x 16 and a pool at x 26.
                int top = x == 11 && z == 0 ? 80 : x >= 15 && x <= 17 && Math.abs(z) <= 1 ? 76 : 70;
                // Filling every y up to 100, with air above the top, overwrites whatever the level
                // held there before.
                for (int y = 50; y <= 100; y++) {
                    // The pool is a single water block at (26, 70, 0), the top of its column.
                    Block block = y > top ? Blocks.AIR : x == 26 && z == 0 && y == top ? Blocks.WATER : Blocks.DIRT;
                    level.setBlock(new BlockPos(x, y, z), block.defaultBlockState(), 3);
                }
            }
        }
    }

    private static AutoPaintTools.Rules rules(boolean steepOn) {
        return new AutoPaintTools.Rules(List.of(
                steepOn ? Optional.of(Blocks.STONE.defaultBlockState()) : Optional.empty(),
                Optional.of(Blocks.SNOW_BLOCK.defaultBlockState()), Optional.of(Blocks.SAND.defaultBlockState()),
                Optional.of(Blocks.GRASS_BLOCK.defaultBlockState())), 50, 75, 3, 2);
    }

    private Map<BlockPos, BlockState> paintRow(AutoPaintTools.Rules rules) {
        Map<BlockPos, BlockState> painted = new HashMap<>();
        // The box is given high corner first and spans only z 0, so only that row is painted. A
        // later change to the same position replaces an earlier one in the map.
        for (BlockChange change : AutoPaintTools.box(level, new BlockPos(30, 90, 0), new BlockPos(0, 60, 0), rules)) {
            painted.put(change.pos(), change.state());
        }
        return painted;
    }

    @Test
    void eachColumnTakesTheBlockOfItsRule() {
        Map<BlockPos, BlockState> painted = paintRow(rules(true));
        assertEquals(Blocks.GRASS_BLOCK.defaultBlockState(), painted.get(new BlockPos(5, 70, 0)));
        assertEquals(Blocks.GRASS_BLOCK.defaultBlockState(), painted.get(new BlockPos(5, 69, 0)));
        assertFalse(painted.containsKey(new BlockPos(5, 68, 0)), "painted deeper than depth 2");
        // x 10 sits beside the y 80 wall at x 11, so the steep slot's stone wins there.
        assertEquals(Blocks.STONE.defaultBlockState(), painted.get(new BlockPos(10, 70, 0)));
        assertEquals(Blocks.SNOW_BLOCK.defaultBlockState(), painted.get(new BlockPos(16, 76, 0)));
        // x 24 is two blocks from the pool at x 26.
        assertEquals(Blocks.SAND.defaultBlockState(), painted.get(new BlockPos(24, 70, 0)));
    }

    @Test
    void aSwitchedOffRuleFallsThrough() {
        // With the steep slot empty, the wall's foot gets grass from the last slot.
        assertEquals(Blocks.GRASS_BLOCK.defaultBlockState(), paintRow(rules(false)).get(new BlockPos(10, 70, 0)));
    }

    @Test
    void theBrushPaintsTheColumnsItReaches() {
        // The brush is centred at (5, 70, 0), far from the wall and the pool, so every column it
        // reaches is plain ground; the seeded random keeps the result fixed.
        List<BlockChange> changes = AutoPaintTools.brush(level, new BlockPos(5, 70, 0), 1, 1.0, rules(true),
                new BrushStyle(BrushShape.CIRCLE, 0, List.of()), 0, RandomSource.create(1));
        assertEquals(18, changes.size(), "3 x 3 columns, 2 blocks deep");
        changes.forEach(change -> assertEquals(Blocks.GRASS_BLOCK.defaultBlockState(), change.state()));
    }

    @Test
    void rulesSurviveTheirCodec() {
        // The empty first slot and the negative -20 check that both survive encoding.
        AutoPaintTools.Rules rules = new AutoPaintTools.Rules(List.of(Optional.empty(),
                Optional.of(Blocks.SNOW_BLOCK.defaultBlockState()), Optional.of(Blocks.SAND.defaultBlockState()),
                Optional.of(Blocks.STONE.defaultBlockState())), 30, -20, 5, 3);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        AutoPaintTools.Rules.STREAM_CODEC.encode(buf, rules);
        assertEquals(rules, AutoPaintTools.Rules.STREAM_CODEC.decode(buf));
    }
}
