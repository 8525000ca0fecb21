/*
 * Exercises each terrain brush by dabbing it once on known ground and checking, column by column
 * or cell by cell, what moved and that nothing outside the brush footprint did. Heights are
 * snapshotted into a square grid around a centre before the dab, and assertMoved and
 * assertOutsideKept compare that grid with the heights afterwards. The sculpt tests work in three
 * dimensions instead: cube records states in BlockPos.betweenClosed order and changedInSphere
 * walks the same order to pair each cell with its old state. Several tests lay flat ground first
 * so that expected heights are exact, while the others rely on the sloping land around X, Z.
 */
package com.galnetec.terrabrush.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.IntBinaryOperator;

import org.junit.jupiter.api.Test;

import com.galnetec.terrabrush.tool.BrushRequest;
import com.galnetec.terrabrush.tool.BrushShape;
import com.galnetec.terrabrush.tool.BrushStyle;
import com.galnetec.terrabrush.tool.BrushTool;
import com.galnetec.terrabrush.tool.ErosionTools;
import com.galnetec.terrabrush.tool.SculptTools;
import com.galnetec.terrabrush.tool.TerrainTools;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;

/** The terrain brushes move the surface inside the brush only: raise, lower, flatten, smooth, paint, erode, roughen, terrace, sculpt, slabs. */
class BrushTerrainTest extends BrushDabs {
    /** Sloping grass land, y 69 to 77 around it. */
    private static final int X = 40, Z = 0;

    /**
     * Same snapshot as heightsAt, always centred on X, Z, which is what assertMoved reads against.
     */
    private int[][] heights(int r) {
        return heightsAt(X, Z, r);
    }

    private int[][] heightsAt(int x, int z, int r) {
        // The grid is (2r + 1) square and is indexed by offset plus r. For r 7 it is 15 x 15, with
        // the centre column at [7][7] and offset (-7, -7) at [0][0].
        int[][] h = new int[2 * r + 1][2 * r + 1];
        for (int dx = -r; dx <= r; dx++) {
            // Each column is read once here, so the snapshot must be taken before the dab for the
            // later comparisons to mean anything.
            for (int dz = -r; dz <= r; dz++) h[dx + r][dz + r] = top(x + dx, z + dz);
        }
        return h;
    }

    /** Each column within r moved by what {@code step} says, as against {@code before}. */
    private void assertMoved(int[][] before, int r, IntBinaryOperator step) {
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                // The expected height is the old height plus the step, and the step is given
                // offsets, not grid indices. The same r must be used as for the snapshot, or the
                // indices shift.
                assertEquals(before[dx + r][dz + r] + step.applyAsInt(dx, dz), top(X + dx, Z + dz), "column " + dx + ", " + dz);
            }
        }
    }

    /** Columns outside the brush of this size kept their height. */
    private void assertOutsideKept(int[][] before, int r, int size) {
        // Inside the brush the step is taken as the current height minus the old one, so those
        // columns pass whatever they did. Outside the step is 0, so only the ring between the
        // brush and r is really checked.
        assertMoved(before, r, (dx, dz) -> inside(dx, dz, size) ? top(X + dx, Z + dz) - before[dx + r][dz + r] : 0);
    }

    @Test
    void raiseLiftsEveryColumnInsideByItsStep() {
        // Radius 7 is wider than the size-4 brush, so the assertion also covers a ring of columns
        // that must stay put.
        int[][] before = heights(7);
        // size 4 at full weight: 1 + 4 / 4 = 2 blocks
        dab(brush(BrushTool.RAISE, ground(X, Z), 4, 0));
        // Every column inside rises by exactly 2, and every column outside by 0.
        assertMoved(before, 7, (dx, dz) -> inside(dx, dz, 4) ? 2 : 0);
        BlockPos top = ground(X, Z);
        // The raised column is grass on top with dirt for at least two blocks under it, so the
        // ground grows from below the grass rather than by stacking grass.
        assertTrue(is(top, Blocks.GRASS_BLOCK) && is(top.below(), Blocks.DIRT) && is(top.offset(0, -2, 0), Blocks.DIRT));
    }

    @Test
    void raiseStopsAtThePickedHeight() {
        int[][] before = heights(7);
        // The limit sits one block above the centre column, so on this slope some columns may rise
        // the full step, some only part of it, and some not at all.
        int limit = top(X, Z) + 1;
        dab(brush(BrushTool.RAISE, ground(X, Z), 4, limit, null, HARD, 0));
        // The rise is the full step of 2, capped by the distance to the limit and never negative.
        // A column at limit - 1 rises 1, one at limit - 5 rises 2, and one at limit + 3 gets
        // min(2, -3) = -3, which max turns into 0.
        assertMoved(before, 7, (dx, dz) -> inside(dx, dz, 4) ? Math.max(0, Math.min(2, limit - before[dx + 7][dz + 7])) : 0);
    }

    @Test
    void lowerSinksEveryColumnInsideAndKeepsTheGrassOnTop() {
        int[][] before = heights(7);
        dab(brush(BrushTool.LOWER, ground(X, Z), 4, 0));
        assertMoved(before, 7, (dx, dz) -> inside(dx, dz, 4) ? -2 : 0);
        // Lowering removes ground from under the surface, so grass is still the top block.
        assertTrue(is(ground(X, Z), Blocks.GRASS_BLOCK));
    }

    @Test
    void flattenBringsTheColumnsInsideToTheCursorHeight() {
        int[][] before = heights(7);
        BlockPos center = ground(X, Z);
        // Flatten at size 5, with the cursor on the centre column's ground.
        dab(brush(BrushTool.FLATTEN, center, 5, 0));
        assertOutsideKept(before, 7, 5);
        Set<Integer> was = new HashSet<>();
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                if (!inside(dx, dz, 5)) continue;
                // The old heights are gathered to prove the ground was uneven, so that matching
                // the cursor height afterwards shows the brush actually worked.
                was.add(before[dx + 7][dz + 7]);
                assertEquals(center.getY(), top(X + dx, Z + dz));
            }
        }
        // More than two distinct heights before the dab.
        assertTrue(was.size() > 2, "the ground was uneven");
    }

    @Test
    void smoothWearsASpikeDownIntoItsNeighbours() {
        // A spike four blocks tall on level grass at 80: dirt from 80 up and a grass cap at 84, on
        // the centre column only.
        flat(X, Z, 8, 80, Blocks.GRASS_BLOCK);
        for (int y = 80; y < 84; y++) set(new BlockPos(X, y, Z), Blocks.DIRT);
        set(new BlockPos(X, 84, Z), Blocks.GRASS_BLOCK);
        int[][] before = heights(7);
        // Smooth is aimed at the spike's foot at y 80, not at its top.
        dab(brush(BrushTool.SMOOTH, new BlockPos(X, 80, Z), 3, 0));
        assertOutsideKept(before, 7, 3);
        // the 3 x 3 average around the spike is 80.4, around its neighbours 80.4 too
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                int h = top(X + dx, Z + dz);
                // Every column in the square must end at 80, and only the 3 x 3 around the former
                // spike may stay one higher, at 81.
                assertTrue(h == 80 || h == 81 && Math.abs(dx) <= 1 && Math.abs(dz) <= 1, dx + ", " + dz + ": " + h);
            }
        }
    }

    @Test
    void paintCoversTheSurfaceToItsDepthWithTheStyleLayers() {
        int[][] before = heights(7);
        // A circle style whose two block layers are what the paint tool mixes.
        BrushStyle layers = new BrushStyle(BrushShape.CIRCLE, 0,
                List.of(Blocks.COBBLESTONE.defaultBlockState(), Blocks.MOSSY_COBBLESTONE.defaultBlockState()));
        // packPaint(2, MIX_RANDOM) asks for two blocks of depth, with the layers chosen at random
        // for each block.
        dab(brush(BrushTool.PAINT, ground(X, Z), 4, BrushRequest.NO_TARGET, null, layers,
                TerrainTools.packPaint(2, TerrainTools.MIX_RANDOM)));
        // Paint replaces blocks but never changes a column's height.
        assertMoved(before, 7, (dx, dz) -> 0);
        Set<Block> used = new HashSet<>();
        for (int dx = -7; dx <= 7; dx++) {
            for (int dz = -7; dz <= 7; dz++) {
                BlockPos top = ground(X + dx, Z + dz);
                if (inside(dx, dz, 4)) {
                    // The top block and the one under it must both come from the style.
                    for (BlockPos pos : List.of(top, top.below())) {
                        assertTrue(is(pos, Blocks.COBBLESTONE) || is(pos, Blocks.MOSSY_COBBLESTONE), pos.toString());
                        used.add(at(pos).getBlock());
                    }
                    // The third block down is still the original dirt, so the paint reaches
                    // exactly two deep.
                    assertTrue(is(top.offset(0, -2, 0), Blocks.DIRT), "two blocks deep");
                } else {
                    assertTrue(is(top, Blocks.GRASS_BLOCK), top.toString());
                }
            }
        }
        // Across the painted area the random mix uses both layers, not just one.
        assertEquals(2, used.size(), "both layers in the mix");
    }

    @Test
    void paintWithNothingPickedLeavesTheGround() {
        // No style layers are passed, so there is nothing to paint with and the grass must remain.
        dab(brush(BrushTool.PAINT, ground(X, Z), 4, TerrainTools.packPaint(1, TerrainTools.MIX_RANDOM)));
        assertTrue(is(ground(X, Z), Blocks.GRASS_BLOCK));
    }

    @Test
    void erodeWeathersASpikeDownAndRainWearsTheSlopeInsideTheBrush() {
        // A spike six blocks tall, with its grass cap at 86, on level ground at 80.
        flat(X, Z, 10, 80, Blocks.GRASS_BLOCK);
        for (int y = 80; y < 86; y++) set(new BlockPos(X, y, Z), Blocks.DIRT);
        set(new BlockPos(X, 86, Z), Blocks.GRASS_BLOCK);
        int[][] spike = heights(8);
        dab(brush(BrushTool.ERODE, new BlockPos(X, 80, Z), 4, ErosionTools.WEATHER));
        assertOutsideKept(spike, 8, 4);
        // The top must fall at least three blocks, from 86 to 83 or lower.
        assertTrue(top(X, Z) < 84, "the spike slumped: " + top(X, Z));
        int risen = 0;
        for (int dx = -4; dx <= 4; dx++) {
            // The count includes the spike column itself if it is still above 80, so more than one
            // means at least one neighbour gained ground.
            for (int dz = -4; dz <= 4; dz++) if (top(X + dx, Z + dz) > 80) risen++;
        }
        assertTrue(risen > 1, "its ground slid onto the neighbours");

        // rain on the natural slope a little further on
        int[][] slope = heightsAt(X + 60, Z, 12);
        dab(brush(BrushTool.ERODE, ground(X + 60, Z), 8, ErosionTools.RAIN));
        int changed = 0;
        for (int dx = -12; dx <= 12; dx++) {
            for (int dz = -12; dz <= 12; dz++) {
                boolean moved = top(X + 60 + dx, Z + dz) != slope[dx + 12][dz + 12];
                if (moved) changed++;
                // A changed column is allowed only inside the brush. Unchanged columns pass
                // anywhere.
                assertTrue(!moved || inside(dx, dz, 8), "outside the brush: " + dx + ", " + dz);
            }
        }
        // Rain has to move at least one column, or the bounds check above would pass trivially.
        assertTrue(changed > 0, "the rain moved ground");
    }

    @Test
    void roughenBumpsLevelGroundByUpToItsAmount() {
        flat(X, Z, 10, 80, Blocks.GRASS_BLOCK);
        int[][] before = heights(8);
        dab(brush(BrushTool.ROUGHEN, new BlockPos(X, 80, Z), 6, 0));
        assertOutsideKept(before, 8, 6);
        Set<Integer> seen = new HashSet<>();
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -6; dz <= 6; dz++) {
                if (!inside(dx, dz, 6)) continue;
                int h = top(X + dx, Z + dz);
                // 1 + 6 / 6 = 2 blocks either way at most
                assertTrue(h >= 78 && h <= 82, dx + ", " + dz + ": " + h);
                seen.add(h);
            }
        }
        // At least two different heights show the bumps are not a uniform shift.
        assertTrue(seen.size() > 1, "the ground is no longer level");
    }

    @Test
    void terraceSetsEveryColumnInsideOnAStep() {
        int[][] before = heights(8);
        // The last argument, 4, is the terrace step height.
        dab(brush(BrushTool.TERRACE, ground(X, Z), 6, 4));
        assertOutsideKept(before, 8, 6);
        int moved = 0;
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -6; dz <= 6; dz++) {
                if (!inside(dx, dz, 6)) continue;
                // steps of 4 counted from y 0, when no height is picked
                assertEquals(0, top(X + dx, Z + dz) % 4, dx + ", " + dz);
                if (top(X + dx, Z + dz) != before[dx + 8][dz + 8]) moved++;
            }
        }
        // More than ten columns changed, so the slope was not already sitting on steps.
        assertTrue(moved > 10);
    }

    /** The states of the cube of half-side r around the centre. */
    private BlockState[] cube(BlockPos center, int r) {
        // For r 5 this records 11 x 11 x 11 = 1331 states in betweenClosed order, which
        // changedInSphere relies on.
        List<BlockState> states = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-r, -r, -r), center.offset(r, r, r))) states.add(at(pos));
        return states.toArray(BlockState[]::new);
    }

    /** How many cells changed, after checking that none changed outside the sphere of the brush. */
    private int changedInSphere(BlockPos center, int r, BlockState[] before, int size) {
        int i = 0, changed = 0;
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-r, -r, -r), center.offset(r, r, r))) {
            // The comparison is by reference, which works because Minecraft shares one BlockState
            // instance per distinct state.
            if (at(pos) != before[i++]) {
                changed++;
                // The brush sphere reaches size + 0.5. For size 3 the limit is 12.25, so (2, 2, 2)
                // at 12 and (3, 1, 1) at 11 are inside, while (3, 2, 0) at 13 is outside.
                assertTrue(pos.distSqr(center) <= (size + 0.5) * (size + 0.5), "outside the sphere: " + pos);
            }
        }
        return changed;
    }

    @Test
    void sculptDigsGroundAwayAndBuildsOntoIt() {
        flat(X, Z, 8, 80, Blocks.GRASS_BLOCK);
        BlockPos dig = new BlockPos(X, 80, Z);
        BlockState[] before = cube(dig, 5);
        dab(brush(BrushTool.SCULPT, dig, 3, SculptTools.DIG));
        assertTrue(changedInSphere(dig, 5, before, 3) > 10);
        for (BlockPos pos : BlockPos.betweenClosed(dig.offset(-5, -5, -5), dig.offset(5, 5, 5))) {
            // Digging may only turn ground into air. No cell above y 80 may hold anything
            // afterwards.
            assertTrue(at(pos).isAir() || pos.getY() <= 80, "only ground was dug, into air");
        }

        // building without a picked block takes the most common ground near it, never grass
        int bx = X + 30;
        // A second flat area, 30 blocks away, so building does not meet the dug hole.
        flat(bx, Z, 8, 80, Blocks.GRASS_BLOCK);
        // Build is aimed one block above the surface at 80, into the air.
        BlockPos build = new BlockPos(bx, 81, Z);
        before = cube(build, 5);
        dab(brush(BrushTool.SCULPT, build, 3, SculptTools.BUILD));
        assertTrue(changedInSphere(build, 5, before, 3) > 5);
        int i = 0;
        for (BlockPos pos : BlockPos.betweenClosed(build.offset(-5, -5, -5), build.offset(5, 5, 5))) {
            BlockState was = before[i++];
            // Every change must be air that became stone, which the comment above attributes to
            // the most common ground near it.
            if (at(pos) != was) assertTrue(was.isAir() && is(pos, Blocks.STONE), pos + " " + at(pos));
        }
        // with a picked block, that block
        dab(brush(BrushTool.SCULPT, build, 3, BrushRequest.NO_TARGET, Blocks.COBBLESTONE.defaultBlockState(),
                HARD, SculptTools.BUILD));
        int cobble = 0;
        // Cobblestone counted only within the 7 x 7 x 7 that a size-3 brush can reach.
        for (BlockPos pos : BlockPos.betweenClosed(build.offset(-3, -3, -3), build.offset(3, 3, 3))) {
            if (is(pos, Blocks.COBBLESTONE)) cobble++;
        }
        assertTrue(cobble > 0);
    }

    @Test
    void slabsStepTheFootOfALedge() {
        // Stone floor at 80, plus an extra stone layer at 81 on every column east of the centre.
        // This makes a one-block ledge whose foot runs along dx 0.
        flat(X, Z, 8, 80, Blocks.STONE);
        for (int dx = 1; dx <= 8; dx++) {
            for (int dz = -8; dz <= 8; dz++) set(new BlockPos(X + dx, 81, Z + dz), Blocks.STONE);
        }
        // Slabs at size 3, aimed at the foot of the ledge.
        dab(brush(BrushTool.SLABS, new BlockPos(X, 80, Z), 3, 0));
        BlockState slab = Blocks.STONE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.BOTTOM);
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                // The first cell above the surface: y 82 on the raised side (dx > 0) and y 81 on
                // the low side.
                BlockPos above = new BlockPos(X + dx, dx > 0 ? 82 : 81, Z + dz);
                // only the foot of the step, inside the brush
                assertEquals(dx == 0 && inside(0, dz, 3) ? slab : Blocks.AIR.defaultBlockState(), at(above), dx + ", " + dz);
            }
        }
    }
}
