/*
 * Shows rules shared by every brush using DabHost's Dab and apply: mirroring, masks by block,
 * height and slope, refusing dabs outside the build height, out of reach or in unloaded chunks,
 * and history steps per stroke. The paint dab shows masks and mirrors through red sand on the
 * ground's top. The boulder dab shows refusals through rock counted above the ground.
 */
package com.galnetec.terrabrush.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.galnetec.terrabrush.edit.EditMask;
import com.galnetec.terrabrush.tool.BrushTool;
import com.galnetec.terrabrush.tool.Mirror;
import com.galnetec.terrabrush.tool.TerrainTools;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

/**
 * What every brush shares, shown with the paint brush (red sand, one deep) and the boulder brush
 * (it finds the ground by the heightmap, whatever the clicked height): mirror, mask, the refused
 * dabs, and one history step per stroke.
 */
class BrushRulesTest extends DabHost {
    /**
     * With Integer.MAX_VALUE as the top, this lower bound means the mask sets no height limit.
     */
    private static final int ANY_Y = Integer.MIN_VALUE;

    private Dab paint(BlockPos at, int size) {
        Dab dab = new Dab(BrushTool.PAINT, at);
        dab.size = size;
        dab.paint = Blocks.RED_SAND.defaultBlockState();
        // Per the class comment, this is red sand one block deep.
        dab.toolMode = TerrainTools.packPaint(1, TerrainTools.MIX_RANDOM);
        return dab;
    }

    private boolean painted(int x, int z) {
        return level.getBlockState(ground(x, z)).is(Blocks.RED_SAND);
    }

    /** Red sand tops within the square radius round (x, z). */
    private int paintedAround(int x, int z, int radius) {
        int n = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (painted(x + dx, z + dz)) n++;
            }
        }
        return n;
    }

    /** Boulder blocks above the generated ground within the square radius 12 round the column. */
    private int rock(BlockPos center) {
        int n = 0;
        for (int dx = -12; dx <= 12; dx++) {
            for (int dz = -12; dz <= 12; dz++) {
                BlockPos top = ground(center.getX() + dx, center.getZ() + dz);
                for (int dy = 1; dy <= 12; dy++) {
                    // Rock is any of four stone kinds up to 12 blocks above ground, across a 25 by
                    // 25 square of columns.
                    var state = level.getBlockState(top.above(dy));
                    if (state.is(Blocks.STONE) || state.is(Blocks.ANDESITE) || state.is(Blocks.COBBLESTONE)
                            || state.is(Blocks.MOSSY_COBBLESTONE)) n++;
                }
            }
        }
        return n;
    }

    @Test
    void mirrorRepeatsTheDabAcrossEachTickedAxis() {
        // Origin, then the dab 10 east and 6 south of it; each case at its own origin.
        int[][] cases = {{Mirror.X, 54, 14}, {Mirror.Z, -82, 12}, {Mirror.X | Mirror.Z, 0, 104}};
        for (int[] c : cases) {
            int ox = c[1], oz = c[2];
            // A size-1 dab covers the whole 3 by 3 square, since the corners give 2 against 2.25,
            // so each copy shows as 9 painted columns.
            Dab dab = paint(ground(ox + 10, oz + 6), 1);
            dab.mirror = new Mirror(c[0], ground(ox, oz));
            apply(dab);
            boolean x = (c[0] & Mirror.X) != 0, z = (c[0] & Mirror.Z) != 0;
            assertEquals(9, paintedAround(ox + 10, oz + 6, 1), "the dab itself");
            // Mirroring reflects through the origin column: east 10 becomes west 10, and south 6
            // becomes north 6.
            assertEquals(x ? 9 : 0, paintedAround(ox - 10, oz + 6, 1), "mirrored in x, axes " + c[0]);
            assertEquals(z ? 9 : 0, paintedAround(ox + 10, oz - 6, 1), "mirrored in z, axes " + c[0]);
            assertEquals(x && z ? 9 : 0, paintedAround(ox - 10, oz - 6, 1), "mirrored in both, axes " + c[0]);
        }
    }

    @Test
    void maskLeavesOutBlocksAndHeights() {
        // Only grass, then never stone: two stone tops in the brush stay stone.
        BlockPos a = ground(54, 14);
        // From the usage, the arguments are: blocks to include, blocks to exclude, lowest y,
        // highest y, smallest slope and largest slope in degrees.
        EditMask only = new EditMask(List.of(Blocks.GRASS_BLOCK), List.of(), ANY_Y, Integer.MAX_VALUE, 0, 90);
        EditMask never = new EditMask(List.of(), List.of(Blocks.STONE), ANY_Y, Integer.MAX_VALUE, 0, 90);
        for (EditMask mask : List.of(only, never)) {
            level.setBlock(ground(55, 14), Blocks.STONE.defaultBlockState(), 3);
            // Both stone columns, (+1, 0) and (-1, +1), lie inside the size-2 circle, so only the
            // mask keeps them unpainted.
            level.setBlock(ground(53, 15), Blocks.STONE.defaultBlockState(), 3);
            Dab dab = paint(a, 2);
            dab.mask = mask;
            apply(dab);
            assertTrue(level.getBlockState(ground(55, 14)).is(Blocks.STONE));
            assertTrue(level.getBlockState(ground(53, 15)).is(Blocks.STONE));
            assertEquals(21 - 2, paintedAround(54, 14, 2), "the rest of the round brush of 21 columns");
            // Undoing the dab returns the grass, so the second mask starts from the same ground as
            // the first.
            send(game.player(), new HistoryPayload(false));
            settle();
            assertEquals(0, paintedAround(54, 14, 2));
        }

        // Heights 73 and 74 only, on ground from 71 to 75.
        Dab dab = paint(ground(-100, -112), 5);
        dab.mask = new EditMask(List.of(), List.of(), 73, 74, 0, 90);
        apply(dab);
        int in = 0;
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                // This keeps the 81 columns with distance squared up to 25; brush columns between
                // 25 and 30.25, such as (5, 1), are left unchecked.
                if (dx * dx + dz * dz > 25) continue;
                int y = ground(-100 + dx, -112 + dz).getY();
                assertEquals(y >= 73 && y <= 74, painted(-100 + dx, -112 + dz), "top at " + y);
                if (y >= 73 && y <= 74) in++;
            }
        }
        assertTrue(in > 0 && in < 81, "some columns in the band: " + in);
    }

    @Test
    void maskSlopeLimitsKeepToTheirSlopes() {
        // A 3-high stone post makes its four side neighbours steep (over 56 degrees); the
        // ground round it is near flat.
        for (int[] spot : new int[][] {{54, 14}, {-82, 12}}) {
            BlockPos post = ground(spot[0], spot[1]);
            // The three stone blocks are stacked on the post's own ground block, so its top moves
            // 3 higher.
            for (int y = 1; y <= 3; y++) level.setBlock(post.above(y), Blocks.STONE.defaultBlockState(), 3);
        }
        Dab gentle = paint(ground(54, 14), 3);
        gentle.mask = new EditMask(List.of(), List.of(), ANY_Y, Integer.MAX_VALUE, 0, 45);
        apply(gentle);
        Dab steep = paint(ground(-82, 12), 3);
        steep.mask = new EditMask(List.of(), List.of(), ANY_Y, Integer.MAX_VALUE, 45, 90);
        apply(steep);
        for (int[] side : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            assertFalse(painted(54 + side[0], 14 + side[1]), "max 45: steep side left out");
            assertTrue(painted(-82 + side[0], 12 + side[1]), "min 45: steep side painted");
        }
        // A size-3 circle covers 37 columns. The post's own top is stone, and its four steep sides
        // are masked out, leaving 32.
        assertEquals(37 - 1 - 4, paintedAround(54, 14, 3), "the round brush's 37 columns but the post's and its sides");
        // The gentle ground round the post falls below the 45-degree minimum, so only the four
        // sides qualify.
        assertEquals(4, paintedAround(-82, 12, 3), "only the steep sides");
    }

    @Test
    void dabsBeyondReachInUnloadedChunksOrOutsideTheBuildHeightAreRefused() {
        // Dev at the east side of chunk (0, 7). 531 east is in reach (528) but 33 chunks out, past
        // the 32 loaded round a player; 424, 484 is loaded but 552 away.
        game.player().snapTo(15.5, 100, 112.5, 0, 0);
        BlockPos near = ground(54, 112);
        // From x 15.5, z 112.5 this point is 408.5 east and 371.5 south, about 552 away, beyond
        // the 528 reach.
        BlockPos far = ground(424, 484);
        BlockPos unloaded = ground(531, 112);
        Dab boulder = new Dab(BrushTool.BOULDER, near);
        boulder.toolMode = 3;
        // Centres at y 320 and y -65 sit outside the build height, and the last two are beyond
        // reach and unloaded, so none of these four dabs should land.
        for (BlockPos center : List.of(new BlockPos(54, 320, 112), new BlockPos(54, -65, 112), far, unloaded)) {
            boulder.center = center;
            apply(boulder);
        }
        // No history list with undo entries may have arrived, so a refused dab adds no history
        // step.
        assertEquals(0, received(game.player(), HistoryListPayload.class).stream()
                .filter(list -> !list.undo().isEmpty()).count(), "no history step");
        assertEquals(0, rock(near), "nothing above the build height or below");
        assertEquals(0, rock(far), "nothing out of reach");
        assertEquals(0, rock(unloaded), "nothing in the unloaded chunk");

        boulder.center = new BlockPos(54, 319, 112); // the top of the build height is in
        apply(boulder);
        assertTrue(rock(near) > 0, "a dab inside lands");
        // From x 400 both points are in reach, about 372 and 131 away, and their chunks load.
        game.player().snapTo(400, 100, 112.5, 0, 0); // Dev flies on: the chunks there load
        for (BlockPos center : List.of(far, unloaded)) {
            boulder.center = center;
            apply(boulder);
            assertTrue(rock(center) > 0, "the same dab lands in reach and loaded: " + center);
        }
    }

    @Test
    void aStrokeIsOneHistoryStepThatUndoReverts() {
        Dab dab = paint(ground(54, 14), 2);
        // Both dabs carry stroke id 7, which is what merges them into one history step.
        dab.strokeId = 7;
        apply(dab);
        dab.center = ground(60, 14);
        apply(dab);
        assertEquals(21, paintedAround(54, 14, 2));
        assertEquals(21, paintedAround(60, 14, 2));
        List<HistoryListPayload.Entry> undo = last(game.player(), HistoryListPayload.class).undo();
        assertEquals(1, undo.size(), "two dabs of one stroke");
        assertEquals("Paint", undo.get(0).label());
        // 21 columns for each dab, one block deep, gives 42.
        assertEquals(42, undo.get(0).size());

        dab.strokeId = 8;
        dab.center = ground(54, 24);
        apply(dab);
        // A different stroke id opens a second history step.
        assertEquals(2, last(game.player(), HistoryListPayload.class).undo().size(), "a new stroke, a new step");

        // Undoes two steps, which reverts all three dabs, because the first two share one step.
        send(game.player(), new HistoryPayload(false, 2));
        settle();
        assertEquals(0, paintedAround(54, 14, 2) + paintedAround(60, 14, 2) + paintedAround(54, 24, 2));
        assertTrue(level.getBlockState(ground(54, 14)).is(Blocks.GRASS_BLOCK), "the grass is back");
    }
}
