/*
 * Drives the editor's click tools through the client. It aims at window pixels over a stone floor,
 * clicks, then waits for the edit queue to empty before counting blocks in the level. Tests set
 * the tool and its options through the same static setters that the side panel uses. Line and
 * measure need two clicks and select needs a press and a drag, while fill preview and paste mode
 * change what the next click does.
 */
package com.galnetec.terrabrush.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.galnetec.terrabrush.build.BuildRequest;
import com.galnetec.terrabrush.client.editor.BrushSettings;
import com.galnetec.terrabrush.client.editor.ClientBuild;
import com.galnetec.terrabrush.client.editor.ClientEditPreview;
import com.galnetec.terrabrush.client.editor.ClientGhost;
import com.galnetec.terrabrush.network.ClipboardInfoPayload;
import com.galnetec.terrabrush.tool.BrushTool;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * The click tools on a stone floor at y 150 (x and z from -15 to 15), seen from straight above.
 * The tools come from their buttons in the editor's side panel, which call {@code setTool}.
 */
class ClientBuildTest extends EditorHostTest {
    private static final int FLOOR = 150;

    @BeforeEach
    void floorAndEditor() {
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-15, FLOOR, -15), new BlockPos(15, FLOOR, 15))) {
            level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        }
        openEditor();
        // From above the centre looking down, the window centre 640, 360 hits (0, 150, 0), as the
        // measure test shows.
        lookDown(0.5, FLOOR + 20, 0.5);
        BrushSettings.setPaint(Blocks.BRICKS);
        ClientBuild.setHollow(false);
        ClientBuild.setCarve(false);
        // These options are static, so the previous test's choices would otherwise carry over.
        ClientBuild.clearSelection();
    }

    /** A left click on the block under window pixel x, y; the block clicked. */
    private BlockPos clickAt(double x, double y) {
        BlockPos at = aim(x, y);
        click(LEFT);
        return at;
    }

    private int count(BlockPos from, BlockPos to, Block block) {
        int n = 0;
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) {
            if (level.getBlockState(pos).is(block)) n++;
        }
        return n;
    }

    @Test
    void shapeBuildsOnTheClickedBlockAndLineJoinsTwoClicks() {
        BrushSettings.setTool(BrushTool.SHAPE);
        ClientBuild.setShape(BuildRequest.Shape.CUBE);
        BrushSettings.setSize(2);
        BlockPos clicked = clickAt(640, 360);
        settle();
        // The cube rests on the clicked floor block, so it runs from one to five blocks above it:
        // 5 x 5 x 5 = 125 bricks.
        assertEquals(125, count(clicked.offset(-2, 1, -2), clicked.offset(2, 5, 2), Blocks.BRICKS));

        BrushSettings.setTool(BrushTool.LINE);
        BrushSettings.setSize(1);
        BlockPos a = clickAt(1000, 300).above();
        // The first line click only stores a start and reports it.
        assertEquals(1, printed(OVERLAY + "Line start set"));
        BlockPos b = clickAt(1000, 600).above();
        settle();
        assertEquals(a.getX(), b.getX());
        // Both clicks use pixel x 1000, so they land in the same block column; the line fills
        // every block between them, both ends included.
        assertEquals(Math.abs(a.getZ() - b.getZ()) + 1, count(a, b, Blocks.BRICKS), "a brick line from " + a + " to " + b);
    }

    @Test
    void selectDragsABoxCopyBringsTheGhostAndAClickPastes() {
        BrushSettings.setTool(BrushTool.SELECT);
        BlockPos a = aim(700, 300);
        level.setBlock(a, Blocks.BRICKS.defaultBlockState(), 3);
        game.pressButton(LEFT);
        // Aiming while the button is held drags the selection to a second block.
        BlockPos b = aim(800, 400);
        game.releaseButton(LEFT);
        assertArrayEquals(new BlockPos[] {a, b}, ClientBuild.selection());
        // Pixels further right and further down hit smaller x and z, so a - b + 1 is the box's
        // width and depth.
        assertEquals(1, printed(OVERLAY + "Selected " + (a.getX() - b.getX() + 1) + " x 1 x " + (a.getZ() - b.getZ() + 1)));

        ClientBuild.copy(false);
        // Two ticks let the copy reach the server and the clipboard info and ghost blocks come
        // back.
        game.tick(2);
        BlockPos min = BlockPos.min(a, b);
        ClipboardInfoPayload info = ClientBuild.clipboard();
        assertEquals(a.getX() - b.getX() + 1, info.sizeX());
        assertTrue(ClientGhost.available(), "the ghost blocks came");

        ClientBuild.setPasteMode(true);
        BlockPos c = clickAt(900, 600);
        settle();
        // Paste places the box one above the clicked block, moved back by half its size on x and z
        // using integer division.
        BlockPos origin = c.offset(-info.sizeX() / 2, 1, -info.sizeZ() / 2);
        assertTrue(level.getBlockState(origin.offset(a.getX() - min.getX(), 0, a.getZ() - min.getZ())).is(Blocks.BRICKS), "the brick pasted");
        // Every cell of the pasted layer except the brick is stone copied from the floor.
        assertEquals(info.sizeX() * info.sizeZ(), count(origin, origin.offset(info.sizeX() - 1, 0, info.sizeZ() - 1),
                Blocks.STONE) + 1);
        // A paste also turns paste mode off.
        assertFalse(ClientBuild.pasteMode());
    }

    @Test
    void fillPreviewsOnTheFirstClickAndFillsOnTheSecond() {
        // A basin on the floor: a wall one high around 3 x 3.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-2, FLOOR + 1, -2), new BlockPos(2, FLOOR + 1, 2))) {
            if (Math.abs(pos.getX()) == 2 || Math.abs(pos.getZ()) == 2) level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        }
        // Any preview left from an earlier test is cleared, so the first click must make a new
        // one.
        ClientEditPreview.clear();
        ClientBuild.setFillWater(true);
        ClientBuild.setFillPreview(true);
        BrushSettings.setTool(BrushTool.FILL);
        clickAt(640, 360);
        game.tick();
        // The first click only previews the fill: 9 is the 3 x 3 inside at one layer, and no water
        // is placed yet.
        assertEquals(1, printed(OVERLAY + "Fill preview: 9 blocks."));
        assertEquals(0, count(new BlockPos(-1, FLOOR + 1, -1), new BlockPos(1, FLOOR + 1, 1), Blocks.WATER));

        // A second click while the preview shows applies it.
        click(LEFT);
        settle();
        // The wider, two-layer count still finds exactly 9, so the water stayed inside the wall
        // and at its height.
        assertEquals(9, count(new BlockPos(-2, FLOOR + 1, -2), new BlockPos(2, FLOOR + 2, 2), Blocks.WATER));
    }

    @Test
    void measureTellsTheDistanceBetweenTwoClicks() {
        BrushSettings.setTool(BrushTool.MEASURE);
        BlockPos a = clickAt(640, 360);
        BlockPos b = clickAt(740, 435);
        assertEquals(new BlockPos(0, FLOOR, 0), a);
        assertEquals(new BlockPos(-4, FLOOR, -3), b);
        // From (0,150,0) to (-4,150,-3), the distance is the square root of 16 + 9, which is 5.
        // The area and box count blocks with both ends included, so they are 5 x 4 and 5 x 1 x 4.
        assertEquals("Distance 5.0   X 4  Y 0  Z 3   Area 5 x 4   Box 5 x 1 x 4", ClientBuild.status(BrushTool.MEASURE, null));
    }
}
