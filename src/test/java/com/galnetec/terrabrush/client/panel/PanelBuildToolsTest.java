/*
 * Drives the click-and-button tools through the side panel: shapes, lines and curves, paths, fill,
 * selection copy and paste, replace and restore, and protected areas. Each test checks the payload
 * the server read and the blocks it changed. ClientBuild and ClientPath keep their options and
 * points in static state across tests, so a reset before each test turns every toggle off. After
 * that, each press in a test turns an option on. Tests that need a selection drag one out with
 * selectBox first, and their later buttons act on it.
 */
package com.galnetec.terrabrush.client.panel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import com.galnetec.terrabrush.build.BuildRequest;
import com.galnetec.terrabrush.client.editor.BrushSettings;
import com.galnetec.terrabrush.client.editor.ClientBuild;
import com.galnetec.terrabrush.client.editor.ClientPath;
import com.galnetec.terrabrush.client.editor.ClientProtection;
import com.galnetec.terrabrush.network.BuildPayload;
import com.galnetec.terrabrush.network.CurvePayload;
import com.galnetec.terrabrush.network.PathPayload;
import com.galnetec.terrabrush.network.ProtectPayload;
import com.galnetec.terrabrush.tool.BrushTool;

import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

/** The click tools' options on the side panel, each reaching the server in the next click or button. */
class PanelBuildToolsTest extends PanelHostTest {

    /**
     * JUnit runs the superclass's newPanel first, so this reset and the stone floor come after the
     * editor is open.
     */
    @BeforeEach
    void plainBuildTools() {
        ClientBuild.setShape(BuildRequest.Shape.SPHERE);
        ClientBuild.setHollow(false);
        ClientBuild.setCarve(false);
        ClientBuild.setPasteAir(false);
        ClientBuild.setFoundation(false);
        ClientBuild.setRandomTurn(false);
        ClientBuild.setLineCurve(false);
        ClientBuild.clearLine();
        ClientBuild.clearSelection();
        ClientPath.clear();
        floor(Blocks.STONE);
    }

    @Test
    void shapeOptionsAndMaterialBuildATorusAndTheCurveButtonsBuildItsPoints() {
        pickTool(BrushTool.SHAPE);
        press("Torus");
        slide(null, "Hole", 0, 7, 3);
        slide(null, "Ring height", 1, 9, 2);
        press("Hollow");
        type(null, "Search...", "minecraft:bricks");
        assertEquals(name(Blocks.BRICKS), pickCell(null, "minecraft:bricks", 0));
        BlockPos at = stroke(900, 200);
        BuildRequest torus = sent(BuildPayload.class).request();
        // HOLLOW is the only flag, so the Carve press later is what adds CARVE. The param packs
        // hole 3 and ring height 2.
        assertEquals(List.of(BuildRequest.Op.SHAPE, BuildRequest.Shape.TORUS, BuildRequest.HOLLOW, BuildRequest.torus(3, 2)),
                List.of(torus.op(), torus.shape(), torus.flags(), torus.param()));
        assertEquals(Optional.of(Blocks.BRICKS.defaultBlockState()), torus.material());
        // An 11 by 7 by 11 box around the stroke must hold more than 10 bricks.
        assertTrue(count(at.offset(-5, 0, -5), at.offset(5, 6, 5), Blocks.BRICKS) > 10, "a brick ring");
        press("Carve");
        BlockPos carved = stroke(900, 560);
        assertTrue(sent(BuildPayload.class).request().has(BuildRequest.CARVE));
        // The carve is checked at floor level and the layer below it, where air means the ring was
        // cut out.
        assertTrue(count(carved.offset(-5, -1, -5), carved.offset(5, 0, 5), Blocks.AIR) > 10, "a ring cut in the floor");

        pickTool(BrushTool.LINE);
        press("Curve");
        // In Place mode each click on the world adds a curve point. Three are placed, and one is
        // removed, which leaves two.
        press("Place");
        for (int y : new int[] {150, 300, 450}) stroke(1000, y);
        press("Remove last point");
        press("Build curve");
        settle();
        CurvePayload curve = sent(CurvePayload.class);
        assertEquals(2, curve.points().size());
        assertTrue(count(curve.points().get(0), curve.points().get(1), Blocks.BRICKS) > 3, "bricks along the curve");
        // A new point is placed after the build so Clear points has something to clear. A count of
        // 0 proves it also drops pending points.
        stroke(1000, 500);
        press("Clear points");
        assertEquals(0, ClientBuild.curvePointCount());
    }

    @Test
    void pathModeDepthAndPointsBuildARiverFromTwoPoints() {
        pickTool(BrushTool.PATH);
        press("River");
        // The River button is expected to give mode 0, and the slider gives depth 3.
        slide(null, "River depth", 1, 12, 3);
        // A single point is not enough, so "Build path" sends no PathPayload.
        stroke(1000, 150);
        press("Build path");
        assertEquals(0, sentCount(PathPayload.class), "one point builds nothing");
        stroke(1000, 350);
        stroke(1000, 550);
        press("Remove last point");
        press("Build path");
        settle();
        PathPayload path = sent(PathPayload.class);
        assertEquals(List.of(2, 0, 3), List.of(path.points().size(), path.mode(), path.depth()));
        // Water is counted from 3 blocks below the first point, the river depth, up to the second
        // point.
        assertTrue(count(path.points().get(0).offset(0, -3, 0), path.points().get(1), Blocks.WATER) > 3, "a river");
        stroke(1000, 550);
        press("Clear points");
        assertEquals(0, ClientPath.pointCount());
    }

    @Test
    void fillTakesWaterOrTheMaterialAndPreviewsFirstWhenAsked() {
        // Fill starts on water with preview off, so the "Block" and "Preview first" presses below
        // switch to the material and turn preview on.
        ClientBuild.setFillWater(true);
        ClientBuild.setFillPreview(false);
        // Two stone rings, one block high and 5 by 5, centred at x 0 and x -8, each leaving a 3 by
        // 3 hole of 9 blocks to fill.
        for (int cx : new int[] {0, -8}) {
            for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(cx - 2, FLOOR + 1, -2), new BlockPos(cx + 2, FLOOR + 1, 2))) {
                if (Math.abs(pos.getX() - cx) == 2 || Math.abs(pos.getZ()) == 2) level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
            }
        }
        pickTool(BrushTool.FILL);
        press("Block");
        type(null, "Search...", "minecraft:bricks");
        pickCell(null, "minecraft:bricks", 0);
        press("Preview first");
        // The first click only previews the 9 blocks. The second click on the same place builds
        // them.
        stroke(640, 360);
        assertTrue(sent(BuildPayload.class).request().has(BuildRequest.PREVIEW));
        assertEquals(1, printed(OVERLAY + "Fill preview: 9 blocks."));
        stroke(640, 360);
        assertEquals(9, count(new BlockPos(-1, FLOOR + 1, -1), new BlockPos(1, FLOOR + 1, 1), Blocks.BRICKS));

        press("Fill", "Water");
        press("Preview first");
        // Window x 840 is expected to land in the second ring, around x -8, which is where the
        // water is counted.
        stroke(840, 360);
        BuildRequest water = sent(BuildPayload.class).request();
        assertTrue(water.has(BuildRequest.FILL_WATER) && !water.has(BuildRequest.PREVIEW));
        assertEquals(9, count(new BlockPos(-9, FLOOR + 1, -1), new BlockPos(-7, FLOOR + 1, 1), Blocks.WATER));
    }

    @Test
    void selectionButtonsCopyTurnMirrorPasteWithTheTogglesCutAndClear() {
        BlockPos[] box = selectBox(600, 320, 700, 400);
        level.setBlock(box[0], Blocks.BRICKS.defaultBlockState(), 3);
        press("Copy");
        settle();
        assertEquals(BuildRequest.Op.COPY, sent(BuildPayload.class).request().op());
        // A box dragged from window 600 to 700 is expected to copy as 5 blocks along x.
        assertEquals(5, ClientBuild.clipboard().sizeX());
        press("Rotate");
        press("Mirror");
        settle();
        // Rotate and Mirror each send their own request, so the last one sent is MIRROR.
        assertEquals(BuildRequest.Op.MIRROR, sent(BuildPayload.class).request().op());
        press("Paste air");
        press("Foundation");
        press("Random turn");
        press("Paste");
        BlockPos at = stroke(900, 560);
        BuildRequest paste = sent(BuildPayload.class).request();
        // All three toggles started off, so each press adds its flag.
        assertEquals(List.of(BuildRequest.Op.PASTE, BuildRequest.PASTE_AIR | BuildRequest.FOUNDATION | BuildRequest.RANDOM_TURN, 1),
                List.of(paste.op(), paste.flags(), paste.size()));
        // Only the one brick copied from the box corner exists in the paste, with Paste air and
        // Random turn applied.
        assertEquals(1, count(at.offset(-4, 0, -4), at.offset(4, 2, 4), Blocks.BRICKS), "the pasted brick");

        press("Cut");
        settle();
        // After the cut, neither the box's stone nor its brick remains.
        assertEquals(0, count(box[0], box[1], Blocks.STONE) + count(box[0], box[1], Blocks.BRICKS), "the box cut out");
        // The first Clear drops the selection but keeps the clipboard. The second one sends FORGET
        // and empties the clipboard.
        press("Rotate", "Clear");
        assertTrue(!ClientBuild.hasSelection() && !ClientBuild.clipboard().isEmpty());
        press("Rotate", "Clear");
        game.tick();
        assertEquals(BuildRequest.Op.FORGET, sent(BuildPayload.class).request().op());
        assertTrue(ClientBuild.clipboard().isEmpty());
    }

    @Test
    void replaceFromTypedAndSuggestedNamesThenRestoreTheBoxAndProtectIt() {
        BlockPos[] box = selectBox(600, 320, 700, 400);
        // The stone in the box is counted before any change. Both the preview text and the replace
        // must match this number.
        int blocks = count(box[0], box[1], Blocks.STONE);
        type(null, "Blocks to replace", "sto");
        // The suggestions are drawn under the field, with the first one 20 units below the typed
        // text.
        DrawnText find = show(null, "sto", 20);
        assertEquals(name(Blocks.STONE), hover(find.x() + 6, find.y() + 20), "the first suggestion");
        click(LEFT);
        type(null, "Replace with", "bricks");
        press("Preview");
        settle();
        assertTrue(sent(BuildPayload.class).request().has(BuildRequest.PREVIEW));
        // The preview only reports the count and places no bricks.
        assertNotNull(locate(null, blocks + " blocks would be replaced"));
        assertEquals(0, count(box[0], box[1], Blocks.BRICKS));
        press("Replace");
        settle();
        assertEquals(Optional.of(Blocks.BRICKS.defaultBlockState()), sent(BuildPayload.class).request().material());
        assertEquals(blocks, count(box[0], box[1], Blocks.BRICKS));

        press("Restore the selection", "Everything");
        press("Restore the selection", "Restore");
        // A restore runs as jobs across ticks, so settleAll waits until they are done.
        settleAll();
        assertEquals(BuildRequest.Op.RESTORE, sent(BuildPayload.class).request().op());
        assertEquals(0, count(box[0], box[1], Blocks.BRICKS), "the generator's air again");

        type(null, "Area name", "yard");
        press("Protect");
        game.tick();
        // The selection is cleared so that pressing the area's entry can be shown to bring it
        // back.
        press("Rotate", "Clear");
        press("\u2714 yard");
        // The area's entry restores the selection as its lowest and highest corners, whatever
        // order the drag used.
        assertArrayEquals(new BlockPos[] {BlockPos.min(box[0], box[1]), BlockPos.max(box[0], box[1])}, ClientBuild.selection());
        // Shift held while pressing the entry removes the area instead of selecting it.
        game.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        press("\u2714 yard");
        game.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        game.tick();
        assertTrue(sent(ProtectPayload.class).remove());
        assertEquals(List.of(), ClientProtection.areas());
    }
}
