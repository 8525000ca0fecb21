/*
 * Checks the stamp brush's built-in profiles, its image profile and the picture brush shape by
 * applying single dabs through DabHost and measuring column tops against the untouched ground.
 * Pictures reach the server as a HeightmapPayload whose flag is false for the stamp's image and
 * true for the brush shape. Heights are read from the clicked block, so a stamp's top is the
 * click's y plus HEIGHT.
 */
package com.galnetec.terrabrush.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.galnetec.terrabrush.tool.BrushShape;
import com.galnetec.terrabrush.tool.BrushStyle;
import com.galnetec.terrabrush.tool.BrushTool;
import com.galnetec.terrabrush.tool.StampTools;

import net.minecraft.core.BlockPos;

/**
 * The stamp brush's built-in profiles and its image, and the picture brush shape, each image
 * sent first as {@code HeightmapFiles} sends it.
 */
class StampBrushTest extends DabHost {
    private static final int HEIGHT = 24; // BrushSettings' stamp height

    /** Stamps the kind at the clicked ground, radius 8, full strength. */
    private BlockPos stamp(int x, int z, int kind) {
        // The clicked block is the ground at that column; toolMode packs the kind and the height
        // into one value for the dab.
        BlockPos at = ground(x, z);
        Dab dab = new Dab(BrushTool.STAMP, at);
        dab.toolMode = StampTools.pack(kind, HEIGHT);
        apply(dab);
        return at;
    }

    /** A 4 x 4 picture, row by row (z), black in the two west columns and white in the two east ones. */
    private static byte[] westBlackEastWhite() {
        byte[] values = new byte[16];
        // Row-major: i % 4 is the column x and i / 4 the row z, so columns 0 and 1 are 0 and
        // columns 2 and 3 are 255.
        for (int i = 0; i < 16; i++) values[i] = (byte) (i % 4 < 2 ? 0 : 255);
        return values;
    }

    @Test
    void builtInStampsShapeTheGroundAroundTheClick() {
        // Five dry spots, more than a brush apart.
        BlockPos hill = stamp(54, 14, StampTools.HILL);
        // 24 above the click.
        assertEquals(hill.getY() + HEIGHT, top(54, 14), "a hill's top is the stamp height over the click");
        // Four blocks east, still inside the radius of 8, the ground rises but stays below the
        // peak.
        assertTrue(top(58, 14) > ground(58, 14).getY() && top(58, 14) < hill.getY() + HEIGHT, "its flank");
        // Ten blocks east lies past the radius of 8, so the ground is untouched.
        assertEquals(ground(64, 14).getY(), top(64, 14), "outside the brush");

        BlockPos mesa = stamp(-82, 12, StampTools.MESA);
        for (int dx = -3; dx <= 3; dx++) {
            assertEquals(mesa.getY() + HEIGHT, top(-82 + dx, 12), "a mesa's flat top");
        }

        BlockPos mountain = stamp(0, 104, StampTools.MOUNTAIN);
        int peak = top(0, 104) - mountain.getY();
        // 0.75 x 24 = 18 and 1.2 x 24 = 28.8, so the peak lies between 18 and 29 blocks above the
        // click.
        assertTrue(peak >= 18 && peak <= 29, "a ridged cone 0.75..1.2 of the height: " + peak);

        BlockPos crater = stamp(74, 132, StampTools.CRATER);
        int bowl = crater.getY() - top(74, 132);
        // 0.6 x 24 = 14.4, so the bowl is 14 or 15 deep depending on rounding.
        assertTrue(bowl == 14 || bowl == 15, "a crater's bowl is 0.6 of the height deep: " + bowl);
        // Six blocks east the rim stands above the ground.
        assertTrue(top(80, 132) > ground(80, 132).getY(), "its rim stands up");

        BlockPos volcano = stamp(-122, 86, StampTools.VOLCANO);
        int vent = top(-122, 86);
        assertTrue(vent > volcano.getY() + 8, "a volcano rises");
        // Without its dip the cone's top would reach the full height; the dip takes 0.35 of it, more than ridges add.
        assertTrue(vent < volcano.getY() + HEIGHT - 2, "a dip at the top: " + (vent - volcano.getY()));
    }

    @Test
    void imageStampFollowsThePictureSentForTheStamp() {
        Dab dab = new Dab(BrushTool.STAMP, ground(54, 14));
        dab.toolMode = StampTools.pack(StampTools.IMAGE, HEIGHT);
        apply(dab);
        // Without any picture the image stamp leaves the ground as it was.
        assertEquals(ground(54, 14).getY(), top(54, 14), "no picture sent yet: nothing is stamped");

        // Flag false: the picture is for the stamp.
        send(game.player(), new HeightmapPayload(4, westBlackEastWhite(), false));
        apply(dab);
        // The dab's centre is the clicked block the stamp heights are measured from.
        BlockPos at = dab.center;
        for (int dz = -2; dz <= 2; dz++) { // the round brush reaches the edge columns near the middle
            // x 46 and 62 are 8 blocks from the click at 54, the edges of the radius.
            assertEquals(ground(46, 14 + dz).getY(), top(46, 14 + dz), "black: the west edge stays");
            assertEquals(at.getY() + HEIGHT, top(62, 14 + dz), "white: the east edge is stamped full height");
        }
    }

    @Test
    void pictureBrushShapeWeighsTheDabAndABadSideIsRefused() {
        // Flag true: the picture is for the brush shape.
        send(game.player(), new HeightmapPayload(4, westBlackEastWhite(), true));
        // A picture whose side doesn't match its pixels is dropped; the one before stays.
        send(game.player(), new HeightmapPayload(3, new byte[16], true));
        BlockPos at = ground(54, 14);
        Dab dab = new Dab(BrushTool.RAISE, at);
        // Size 6 reaches dx and dz from -6 to 6.
        dab.size = 6;
        // The IMAGE shape weighs each column of the dab by the picture sent last.
        dab.style = new BrushStyle(BrushShape.IMAGE, 0.0F, List.of());
        apply(dab);
        for (int dz = -6; dz <= 6; dz++) {
            for (int dx = -6; dx <= 6; dx++) {
                int x = 54 + dx, z = 14 + dz;
                int raised = top(x, z) - ground(x, z).getY();
                // The picture maps -1..1 of the brush onto its 4 pixels: black up to a third west of centre.
                if (dx <= -3) assertEquals(0, raised, "black part at " + dx + "," + dz);
                // White columns are raised by at least two blocks.
                if (dx >= 3) assertTrue(raised >= 2, "white part at " + dx + "," + dz);
            }
        }
        // z 21 lies 7 blocks from the centre, one past the size of 6.
        assertEquals(ground(54, 21).getY(), top(54, 21), "outside the square");
    }
}
