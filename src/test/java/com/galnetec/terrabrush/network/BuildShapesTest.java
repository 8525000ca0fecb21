/*
 * Checks the shape and line tools end to end: each test sends a BuildRequest the way the client
 * does, ticks until the edit lands, then counts blocks in boxes around the clicked positions.
 * Shapes of radius 2 are checked by exact counts, and by the rule that a built shape starts one
 * block above the click while a carved one is centred on it. Refused requests must print one
 * overlay message and leave the world unchanged. Every finished edit is also matched against the
 * undo list from the last HistoryListPayload Dev received, newest first.
 */
package com.galnetec.terrabrush.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.galnetec.terrabrush.ServerHostTest;
import com.galnetec.terrabrush.build.BuildRequest;
import com.galnetec.terrabrush.build.BuildRequest.Op;
import com.galnetec.terrabrush.build.BuildRequest.Shape;
import com.galnetec.terrabrush.edit.EditMask;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** The shape and line tools' clicks and a curve through clicked points, as the client sends them. */
class BuildShapesTest extends ServerHostTest {
    /**
     * The material for every build here; all the counts below look only for this block.
     */
    private static final BlockState BRICK = Blocks.STONE_BRICKS.defaultBlockState();
    /**
     * The prefix the host puts on lines printed to Dev's overlay; printed() is matched against the
     * full text.
     */
    private static final String OVERLAY = "[Dev overlay] ";

    @BeforeEach
    void inTheEditor() {
        enterEditor(game.player());
    }

    /** A clicked block in open air, well above the ground at x, z. */
    static BlockPos spot(int x, int z) {
        // Thirty blocks up leaves a radius-2 shape built on top of the click (it reaches at most
        // y+6) well clear of the ground.
        return new BlockPos(x, NoiseBasedChunkGenerator.surface(x, z) + 30, z);
    }

    /** Sends the request as the client's BuildPayload and ticks until the edit is in the world. */
    void build(BuildRequest request) {
        ClientPacketDistributor.sendToServer(new BuildPayload(request));
        // Without settling, the assertions would run before the queued edit is placed.
        settle();
    }

    /** What ClientBuild sends for a SHAPE click: both corners the clicked block, the brush size as radius. */
    void shape(BlockPos clicked, Shape shape, int flags, int radius, Optional<BlockState> material, int param) {
        // The param argument carries the torus sliders; every other shape passes 0.
        build(new BuildRequest(Op.SHAPE, clicked, clicked, shape, flags, radius, material, EditMask.NONE, param));
    }

    /**
     * betweenClosed includes both corners, so a box from -2 to +2 is 5 blocks wide.
     */
    int count(BlockPos from, BlockPos to, Block block) {
        int n = 0;
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) {
            if (level.getBlockState(pos).is(block)) n++;
        }
        return n;
    }

    List<String> history() {
        // Entries come out as label plus size, for example "Shape 81".
        return last(game.player(), HistoryListPayload.class).undo().stream().map(e -> e.label() + " " + e.size()).toList();
    }

    @Test
    void eachShapeIsBuiltOnTheClickedBlock() {
        // Radius 2 (a footprint of 5 x 5): a ball, its upper half, a column 5 high, a cube, a stepped pyramid.
        Map<Shape, Integer> blocks = Map.of(Shape.SPHERE, 81, Shape.DOME, 51, Shape.CYLINDER, 105,
                Shape.CUBE, 125, Shape.PYRAMID, 35);
        // x is raised by 10 before each use, so the shapes stand at x 50 to 90 and the torus at
        // 100; 10 apart keeps 5-wide footprints from touching.
        int x = 40;
        for (Shape shape : List.of(Shape.SPHERE, Shape.DOME, Shape.CYLINDER, Shape.CUBE, Shape.PYRAMID)) {
            BlockPos clicked = spot(x += 10, 40);
            shape(clicked, shape, 0, 2, Optional.of(BRICK), 0);
            // The box runs from 2 below the click to 6 above it, covering any of these shapes.
            // Cube: 5 x 5 x 5 = 125. Cylinder: a radius-2 disc of 5+5+5+3+3 = 21 columns, 5 high =
            // 105. Pyramid: 25 + 9 + 1 = 35.
            assertEquals(blocks.get(shape), count(clicked.offset(-2, -2, -2), clicked.offset(2, 6, 2), Blocks.STONE_BRICKS),
                    shape.id);
            // This box stops at the click's own level, so 0 proves the shape starts one block
            // higher.
            assertEquals(0, count(clicked.offset(-2, -2, -2), clicked, Blocks.STONE_BRICKS), shape.id + " rests on the block");
            assertTrue(level.getBlockState(clicked.above()).is(Blocks.STONE_BRICKS), shape.id);
        }
        // The torus: radius 3 with a hole 3 across, one block high, from the client's torus sliders.
        BlockPos clicked = spot(x + 10, 40);
        // torus(3, 1) packs the hole and height into the param; the expected counts use the same
        // values.
        shape(clicked, Shape.TORUS, 0, 3, Optional.of(BRICK), BuildRequest.torus(3, 1));
        // All 28 blocks lie in the single layer just above the click.
        assertEquals(28, count(clicked.offset(-3, 1, -3), clicked.offset(3, 1, 3), Blocks.STONE_BRICKS));
        // The same 28 in the taller box proves the torus has no second layer.
        assertEquals(28, count(clicked.offset(-3, 0, -3), clicked.offset(3, 8, 3), Blocks.STONE_BRICKS));
        assertTrue(level.getBlockState(clicked.offset(0, 1, 0)).isAir(), "the hole");
        // The torus was built last, so it leads the list.
        assertEquals(List.of("Shape 28", "Shape 35", "Shape 125", "Shape 105", "Shape 51", "Shape 81"), history(), "newest first");
    }

    @Test
    void hollowLeavesTheInsideAndCarveDigsIntoTheGround() {
        BlockPos clicked = spot(60, 60);
        // The HOLLOW flag is passed in the flags argument with radius 2.
        shape(clicked, Shape.CUBE, BuildRequest.HOLLOW, 2, Optional.of(BRICK), 0);
        // A hollow radius-2 cube keeps its 5 x 5 x 5 shell and empties the 3 x 3 x 3 inside: 125 -
        // 27 = 98.
        assertEquals(125 - 27, count(clicked.offset(-2, 1, -2), clicked.offset(2, 5, 2), Blocks.STONE_BRICKS));
        // Layers 1 to 5 above the click, so offset 3 is the very centre.
        assertTrue(level.getBlockState(clicked.offset(0, 3, 0)).isAir());

        // Carving needs no block: a ball of radius 2 around a clicked block deep in the ground.
        BlockPos deep = new BlockPos(80, NoiseBasedChunkGenerator.surface(80, 80) - 8, 80);
        shape(deep, Shape.SPHERE, BuildRequest.CARVE, 2, Optional.empty(), 0);
        int air = 0;
        for (BlockPos pos : BlockPos.betweenClosed(deep.offset(-2, -2, -2), deep.offset(2, 2, 2))) {
            if (level.getBlockState(pos).isAir()) air++;
        }
        // The carved ball is 81 blocks, the same count as the built sphere.
        assertEquals(81, air);
        assertTrue(level.getBlockState(deep).isAir());
        // A carved ball is centred on the click: it reaches 2 below it, and 3 below is still
        // stone.
        assertTrue(level.getBlockState(deep.offset(0, -3, 0)).is(Blocks.STONE), "the ball ends below the clicked block");
        // The carve is recorded with the size it removed, ahead of the hollow cube's 98.
        assertEquals(List.of("Shape 81", "Shape 98"), history());
    }

    @Test
    void aShapeWithoutABlockIsRefused() {
        BlockPos clicked = spot(40, -40);
        // An empty material and plain air are refused alike, so the message is printed twice.
        shape(clicked, Shape.CUBE, 0, 1, Optional.empty(), 0);
        shape(clicked, Shape.CUBE, 0, 1, Optional.of(Blocks.AIR.defaultBlockState()), 0);
        assertEquals(2, printed(OVERLAY + "Middle-click a block (or choose one in Blocks) to build with"));
        assertTrue(level.getBlockState(clicked.above()).isAir());
    }

    @Test
    void aLineRunsBetweenItsEnds() {
        BlockPos start = spot(40, 40);
        BlockPos end = start.offset(10, 0, 0);
        // With thickness 1, ends 10 apart on x give 11 blocks, both ends included.
        build(new BuildRequest(Op.LINE, start, end, Shape.SPHERE, 0, 1, Optional.of(BRICK), EditMask.NONE));
        // The wider box finds no more than the 11, so nothing lies off the line.
        assertEquals(11, count(start.offset(-2, -2, -2), end.offset(2, 2, 2), Blocks.STONE_BRICKS));
        assertEquals(11, count(start, end, Blocks.STONE_BRICKS));

        // Thickness 3: a ball of radius 1 swept along, so the cross-section is a plus sign.
        BlockPos up = start.offset(0, 0, 10);
        build(new BuildRequest(Op.LINE, up, up.offset(0, 10, 0), Shape.SPHERE, 0, 3, Optional.of(BRICK), EditMask.NONE));
        // A radius-1 ball swept up 11 layers: a centre column from -1 to 11 (13 blocks) plus 4
        // arms on each of the 11 layers = 57.
        assertEquals(13 + 4 * 11, count(up.offset(-1, -1, -1), up.offset(1, 11, 1), Blocks.STONE_BRICKS));
        assertTrue(level.getBlockState(up.offset(1, 5, 0)).is(Blocks.STONE_BRICKS));
        assertTrue(level.getBlockState(up.offset(1, 5, 1)).isAir());

        // Carving the first line away again.
        build(new BuildRequest(Op.LINE, start, end, Shape.SPHERE, BuildRequest.CARVE, 1, Optional.empty(), EditMask.NONE));
        assertEquals(0, count(start, end, Blocks.STONE_BRICKS));
        assertEquals(List.of("Line 11", "Line 57", "Line 11"), history());
    }

    @Test
    void aLineLongerThan1024IsRefused() {
        // Both ends within reach of Dev at spawn, 1032 blocks apart.
        int y = (int) game.player().getY();
        // From -512 to 520 is 1032 blocks, over the limit of 1024.
        build(new BuildRequest(Op.LINE, new BlockPos(-512, y, 0), new BlockPos(520, y, 0), Shape.SPHERE, 0, 1,
                Optional.of(BRICK), EditMask.NONE));
        assertEquals(1, printed(OVERLAY + "That line is too long (max 1024 blocks)"));
        // Nothing was placed near the line's middle.
        assertEquals(0, count(new BlockPos(-5, y, 0), new BlockPos(5, y, 0), Blocks.STONE_BRICKS));
    }
}
