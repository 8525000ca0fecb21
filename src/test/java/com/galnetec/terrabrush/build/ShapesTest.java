/*
 * Asks the shape builder for the changes that a shape-tool click would make at a point high above
 * the ground, then checks their counts and positions. When placing, a shape rests on top of the
 * clicked block; when carving, it is centred on it. Placing takes only cells that are free or hold
 * a plant, and carving clears only cells that hold a block.
 */
package com.galnetec.terrabrush.build;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.galnetec.terrabrush.HostTest;
import com.galnetec.terrabrush.build.BuildRequest.Shape;
import com.galnetec.terrabrush.edit.BlockChange;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** The shape tool's cells, in open air high above the ground. */
class ShapesTest extends HostTest {
    private static final BlockPos CLICKED = new BlockPos(0, 180, 0);
    private static final BlockState BRICK = Blocks.STONE_BRICKS.defaultBlockState();

    private List<BlockChange> place(Shape shape, int radius, boolean hollow, int param) {
        // Always places stone bricks without carving. param carries extra shape data, such as the
        // value BuildRequest.torus gives.
        return Shapes.shape(level, CLICKED, shape, radius, hollow, false, BRICK, param);
    }

    private static Map<BlockPos, BlockState> byPos(List<BlockChange> changes) {
        // toMap throws on a repeated position, so this also checks that no cell comes out twice.
        return changes.stream().collect(Collectors.toMap(BlockChange::pos, BlockChange::state));
    }

    @Test
    void shapesHaveTheirBlockCountsAndRestOnTheClickedBlock() {
        // Radius 2: cells whose centre lies within 2.5 of the centre; hollow drops those within 1.5.
        List<BlockChange> sphere = place(Shape.SPHERE, 2, false, 0);
        assertEquals(81, sphere.size());
        assertEquals(62, place(Shape.SPHERE, 2, true, 0).size());
        // Radius 2 spans 5 cells, and the lowest sits one above the clicked y of 180, so y runs
        // from 181 to 185.
        assertEquals(181, sphere.stream().mapToInt(c -> c.pos().getY()).min().orElseThrow());
        assertEquals(185, sphere.stream().mapToInt(c -> c.pos().getY()).max().orElseThrow());
        sphere.forEach(change -> assertEquals(BRICK, change.state()));

        // A radius-2 cube is 5 x 5 x 5 = 125 cells; hollow removes the inner 3 x 3 x 3 = 27.
        assertEquals(125, place(Shape.CUBE, 2, false, 0).size());
        Map<BlockPos, BlockState> hollowCube = byPos(place(Shape.CUBE, 2, true, 0));
        assertEquals(125 - 27, hollowCube.size());
        assertFalse(hollowCube.containsKey(CLICKED.offset(0, 3, 0)), "the middle of a hollow cube is left open");
        assertTrue(hollowCube.containsKey(CLICKED.offset(2, 3, 0)), "the shell stays");

        // A one-high ring: 7 x 7 footprint, less the 3 x 3 hole and the 12 cells beyond radius 3.5.
        Map<BlockPos, BlockState> torus = byPos(place(Shape.TORUS, 3, false, BuildRequest.torus(3, 1)));
        // 49 cells, minus the 9-cell hole and the 12 corner cells, leaves 28.
        assertEquals(28, torus.size());
        assertFalse(torus.containsKey(CLICKED.offset(1, 1, 1)));
        assertTrue(torus.containsKey(CLICKED.offset(2, 1, 0)));
        assertTrue(torus.keySet().stream().allMatch(pos -> pos.getY() == 181));
    }

    @Test
    void placingFillsOnlyFreeCells() {
        // Stone fills the cell just above the click, and the grass in the cell above that can be
        // built over.
        level.setBlock(CLICKED.above(), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(CLICKED.offset(0, 2, 0), Blocks.SHORT_GRASS.defaultBlockState(), 3);
        Map<BlockPos, BlockState> cube = byPos(place(Shape.CUBE, 1, false, 0));
        // 3 x 3 x 3 is 27; the stone cell is skipped, leaving 26, while the grass cell becomes
        // brick.
        assertEquals(26, cube.size());
        assertFalse(cube.containsKey(CLICKED.above()));
        assertEquals(BRICK, cube.get(CLICKED.offset(0, 2, 0)));
    }

    @Test
    void carvingClearsOnlyBlocksThatAreThere() {
        // A carved sphere is centred on the clicked block.
        level.setBlock(CLICKED, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(CLICKED.offset(0, -2, 0), Blocks.DIRT.defaultBlockState(), 3);
        // This dirt lies about 2.83 from the centre, outside the 2.5 limit, while the dirt 2
        // straight down is inside it.
        level.setBlock(CLICKED.offset(2, 2, 0), Blocks.DIRT.defaultBlockState(), 3);
        Map<BlockPos, BlockState> carved = byPos(Shapes.shape(level, CLICKED, Shape.SPHERE, 2, false, true, BRICK, 0));
        // Only cells that held a block come back, each set to air.
        assertEquals(Map.of(CLICKED, Blocks.AIR.defaultBlockState(),
                CLICKED.offset(0, -2, 0), Blocks.AIR.defaultBlockState()), carved);
    }
}
