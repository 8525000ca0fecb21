/*
 * Dabs the decay, eraser and lights brushes on small scenes built by hand, then reads the blocks
 * back to check what each mode changes. Each scene is built at its own x offset from X so that one
 * dab never reaches another scene. The wall and cube helpers make exact counts possible: 121 wall
 * cells, 66 of them stone bricks and 55 copper, inside a 13-wide cube of 2197 cells.
 */
package com.galnetec.terrabrush.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.galnetec.terrabrush.tool.BrushTool;
import com.galnetec.terrabrush.tool.DecayTools;
import com.galnetec.terrabrush.tool.EraserTools;
import com.galnetec.terrabrush.tool.LightTools;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;

/** Decay ages, crumbles and overgrows built blocks; the eraser clears its kind of block; lights go on a grid and come off. */
class BrushClearingTest extends BrushDabs {
    /**
     * The base column for every scene; the tests shift along x by 20 or 30 so their 13-wide cubes
     * and 15-wide floors never overlap.
     */
    private static final int X = 40, Z = 0;

    /** A 11 x 11 wall across x = x in open air, centred at y 120: stone bricks below the middle row, copper above. */
    private BlockPos wall(int x) {
        BlockPos center = new BlockPos(x, 120, Z);
        // A single-block-thick plane at this x, 11 by 11 in y and z, so 121 cells: rows 115 to 120
        // (the middle row included) are stone bricks, 66 cells, and rows 121 to 125 are copper, 55
        // cells.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(0, -5, -5), center.offset(0, 5, 5))) {
            set(pos, pos.getY() > 120 ? Blocks.COPPER_BLOCK : Blocks.STONE_BRICKS);
        }
        return center;
    }

    /** How many cells of each block the 13 x 13 x 13 cube around the wall holds. */
    private Map<Block, Integer> count(BlockPos center) {
        Map<Block, Integer> counts = new HashMap<>();
        // A cube of 13 * 13 * 13 = 2197 cells, one block wider than the wall on every side, so
        // blocks that fall or grow just beside the wall are still counted.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-6, -6, -6), center.offset(6, 6, 6))) {
            // Blocks that never appear get no key, which is why the checks read with getOrDefault.
            counts.merge(at(pos).getBlock(), 1, Integer::sum);
        }
        return counts;
    }

    @Test
    void decayWeathersCrumblesAndOvergrowsEachOnlyWhenTicked() {
        BlockPos aged = wall(X);
        dab(brush(BrushTool.DECAY, aged, 5, DecayTools.WEATHER));
        Map<Block, Integer> a = count(aged);
        // Weathering may turn stone bricks either mossy or cracked, so only the sum of the two has
        // to be above zero.
        assertTrue(a.getOrDefault(Blocks.MOSSY_STONE_BRICKS, 0) + a.getOrDefault(Blocks.CRACKED_STONE_BRICKS, 0) > 0, a.toString());
        assertTrue(a.getOrDefault(Blocks.EXPOSED_COPPER, 0) > 0, "copper takes one step");
        // Copper moves one step per dab, from COPPER_BLOCK to EXPOSED_COPPER, and never reaches
        // WEATHERED in a single dab.
        assertEquals(0, a.getOrDefault(Blocks.WEATHERED_COPPER, 0), "only one step a dab");
        // 2197 - 121 = 2076 air cells, the same as the untouched wall; any crumbling or growth
        // would change this count.
        assertEquals(13 * 13 * 13 - 121, a.get(Blocks.AIR), "nothing crumbled or grew");

        BlockPos crumbled = wall(X + 30);
        dab(brush(BrushTool.DECAY, crumbled, 5, DecayTools.CRUMBLE));
        Map<Block, Integer> c = count(crumbled);
        assertTrue(c.get(Blocks.AIR) > 13 * 13 * 13 - 121, "blocks fell");
        // Only the original wall blocks and air may remain; an aged or grown block would add a key
        // to the set.
        assertEquals(Set.of(Blocks.AIR, Blocks.STONE_BRICKS, Blocks.COPPER_BLOCK), c.keySet(), "nothing aged or grew");
        for (BlockPos pos : BlockPos.betweenClosed(crumbled.offset(0, -5, -5), crumbled.offset(0, 5, 5))) {
            // An air cell in the wall plane must lie within 5.5 of the centre, which is 30.25 in
            // squared distance; a corner such as (0, 5, 5) has distSqr 50, so it must still stand.
            assertTrue(!at(pos).isAir() || pos.distSqr(crumbled) <= 5.5 * 5.5, "fallen outside the sphere: " + pos);
        }

        BlockPos grown = wall(X + 60);
        dab(brush(BrushTool.DECAY, grown, 5, DecayTools.OVERGROW));
        Map<Block, Integer> g = count(grown);
        assertTrue(g.getOrDefault(Blocks.VINE, 0) > 0, g.toString());
        // The brick and copper counts equal the wall's own 66 and 55, so overgrowth only adds
        // blocks around the wall and never replaces it.
        assertEquals(66, g.get(Blocks.STONE_BRICKS), "the wall itself is untouched");
        assertEquals(55, g.get(Blocks.COPPER_BLOCK));
    }

    /**
     * Level grass at y 80 around (x, z) with, on it: planks at +1 x (two high), a poppy at -1 x, a log at +1 z,
     * water at -1 z, lava at -1 x -1 z, and planks at +5 x, outside a size-2 brush.
     */
    private BlockPos scene(int x) {
        // A 15 by 15 grass floor at y 80 with stone below and air above, wide enough for the
        // size-2 brush and the planks 5 out.
        flat(x, Z, 7, 80, Blocks.GRASS_BLOCK);
        BlockPos c = new BlockPos(x, 80, Z);
        set(c.offset(1, 1, 0), Blocks.OAK_PLANKS);
        set(c.offset(1, 2, 0), Blocks.OAK_PLANKS);
        set(c.offset(-1, 1, 0), Blocks.POPPY);
        set(c.offset(0, 1, 1), Blocks.OAK_LOG);
        set(c.offset(0, 1, -1), Blocks.WATER);
        set(c.offset(-1, 1, -1), Blocks.LAVA);
        set(c.offset(5, 1, 0), Blocks.OAK_PLANKS);
        return c;
    }

    /** Which of planks, poppy, log, water and lava are still in the scene, and the planks outside. */
    private String left(BlockPos c) {
        // The planks only count as present while both blocks of the two-high stack remain.
        return (is(c.offset(1, 1, 0), Blocks.OAK_PLANKS) && is(c.offset(1, 2, 0), Blocks.OAK_PLANKS) ? "planks " : "")
                + (is(c.offset(-1, 1, 0), Blocks.POPPY) ? "poppy " : "")
                + (is(c.offset(0, 1, 1), Blocks.OAK_LOG) ? "log " : "")
                + (is(c.offset(0, 1, -1), Blocks.WATER) ? "water " : "")
                + (is(c.offset(-1, 1, -1), Blocks.LAVA) ? "lava " : "")
                + (is(c.offset(5, 1, 0), Blocks.OAK_PLANKS) ? "outside" : "");
    }

    @Test
    void eraserClearsTheKindOfBlockItsModeNames() {
        BlockPos everything = scene(X);
        // For a size-2 brush, inside() allows dx*dx + dz*dz up to 6.25. The props at (+-1, 0), (0,
        // +1), (0, -1) and (-1, -1) are all inside, while the planks at +5 x (25) are outside.
        dab(brush(BrushTool.ERASER, everything, 2, EraserTools.EVERYTHING));
        // EVERYTHING clears planks, poppy and log, but leaves water, lava and the grass floor.
        assertEquals("water lava outside", left(everything));
        assertTrue(is(everything, Blocks.GRASS_BLOCK), "ground stays");

        BlockPos plants = scene(X + 20);
        dab(brush(BrushTool.ERASER, plants, 2, EraserTools.PLANTS));
        // The plants mode takes both the poppy and the log, and leaves the planks.
        assertEquals("planks water lava outside", left(plants));

        BlockPos buildings = scene(X + 40);
        dab(brush(BrushTool.ERASER, buildings, 2, EraserTools.BUILDINGS));
        assertEquals("poppy log water lava outside", left(buildings));

        BlockPos fluids = scene(X + 60);
        dab(brush(BrushTool.ERASER, fluids, 2, EraserTools.FLUIDS));
        // Only the fluid mode removes the water and lava.
        assertEquals("planks poppy log outside", left(fluids));

        // above a point two blocks down, the ground goes too
        BlockPos above = scene(X + 80);
        // The centre sits at y 78. Afterwards the cells at y 79 and y 80 are air while y 78 stays
        // stone, so ABOVE clears what lies above the point and keeps the point itself.
        dab(brush(BrushTool.ERASER, above.offset(0, -2, 0), 2, EraserTools.ABOVE));
        assertEquals("outside", left(above));
        assertTrue(at(above).isAir() && at(above.offset(0, -1, 0)).isAir());
        assertTrue(is(above.offset(0, -2, 0), Blocks.STONE));
        // Offset (3, 0) gives 9, which is over 6.25, so this column is outside the size-2 circle
        // and keeps its grass.
        assertTrue(is(above.offset(3, 0, 0), Blocks.GRASS_BLOCK), "outside the brush");
    }

    @Test
    void lightsGoOnTheSpacingGridAndARemoveSweepTakesThemOff() {
        flat(X, Z, 10, 80, Blocks.GRASS_BLOCK);
        BlockPos center = new BlockPos(X, 80, Z);
        // The assertions below expect light level 12, lights only on x and z that are multiples of
        // 4, and lights at y 82 alone. The same pack with the third argument true is what removes
        // them at the second dab.
        dab(brush(BrushTool.LIGHTS, center, 6, LightTools.pack(12, 4, false, 2)));
        int lights = 0;
        // The scan reaches 8 out, past the brush's 6, and covers y 81 to 84, so a light placed
        // outside the circle or at the wrong height fails the check.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-8, 1, -8), center.offset(8, 4, 8))) {
            int dx = pos.getX() - X, dz = pos.getZ() - Z;
            // on every fourth column both ways, two blocks up (the height counts the cell on the ground as 1)
            boolean want = pos.getY() == 82 && Math.floorMod(pos.getX(), 4) == 0 && Math.floorMod(pos.getZ(), 4) == 0
                    && inside(dx, dz, 6);
            assertEquals(want, is(pos, Blocks.LIGHT), pos.toString());
            if (want) {
                assertEquals(12, at(pos).getValue(LightBlock.LEVEL));
                lights++;
            }
        }
        // With the grid offsets -4, 0 and 4 on each axis, all nine points fit: (4, 4) gives 32,
        // within 42.25. A next point such as (8, 0) gives 64 and falls outside, so there are
        // exactly 9 lights.
        assertEquals(9, lights);

        dab(brush(BrushTool.LIGHTS, center, 6, LightTools.pack(12, 4, true, 2)));
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-8, 1, -8), center.offset(8, 4, 8))) {
            // After the remove sweep every cell in the box is air, so the sweep leaves no lights
            // and puts no other blocks in their place.
            assertTrue(at(pos).isAir(), pos.toString());
        }
    }
}
