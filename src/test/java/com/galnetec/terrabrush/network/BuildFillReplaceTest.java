/*
 * Drives the fill and replace build operations end to end. Each request is wrapped in a
 * BuildPayload and sent as the client would send it, then settle lets the server process it before
 * any check runs. A stone basin rebuilt before every test encloses an 18-cell space that inside
 * counts. Results are read from the last EditPreviewPayload and HistoryListPayload sent to the
 * player and from the printed overlay lines, and resetSettings restores the selection-volume limit
 * that one test lowers.
 */
package com.galnetec.terrabrush.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.galnetec.terrabrush.Config;
import com.galnetec.terrabrush.ServerHostTest;
import com.galnetec.terrabrush.build.BuildRequest;
import com.galnetec.terrabrush.build.BuildRequest.Op;
import com.galnetec.terrabrush.build.BuildRequest.Shape;
import com.galnetec.terrabrush.client.editor.ClientEditPreview;
import com.galnetec.terrabrush.edit.EditMask;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * The paint bucket (preview, then fill) on a stone basin in the air, and replace in a selected box.
 * The basin: a 5 x 5 stone floor at y 150, walls two blocks higher, so 3 x 3 x 2 inside.
 */
class BuildFillReplaceTest extends ServerHostTest {
    private static final String OVERLAY = "[Dev overlay] ";
    /**
     * The basin's low corner. The basin spans four blocks more in x and z and two more in y.
     */
    private static final BlockPos LOW = new BlockPos(40, 150, 40);
    /** The fill tool's start: the air beside the clicked face, inside the basin at the rim's height. */
    private static final BlockPos START = LOW.offset(2, 2, 2);

    @BeforeEach
    void basin() {
        enterEditor(game.player());
        for (BlockPos pos : BlockPos.betweenClosed(LOW, LOW.offset(4, 2, 4))) {
            // A cell belongs to the wall when it lies on an outer x or z edge of the 5 x 5.
            boolean wall = pos.getX() == LOW.getX() || pos.getX() == LOW.getX() + 4
                    || pos.getZ() == LOW.getZ() || pos.getZ() == LOW.getZ() + 4;
            // The stone goes on the floor at y 150 and on the wall cells from 150 to 152, so the
            // interior cells keep whatever was there before. Flag 3 makes the game update
            // neighbours and send the change to clients.
            if (wall || pos.getY() == LOW.getY()) level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        }
    }

    @AfterEach
    void resetSettings() {
        Config.MAX_SELECTION_VOLUME.set(Config.MAX_SELECTION_VOLUME.getDefault());
    }

    void build(BuildRequest request) {
        ClientPacketDistributor.sendToServer(new BuildPayload(request));
        // Without settling, the assertions would run before the server had handled the payload.
        settle();
    }

    /** A fill click as ClientBuild sends it: flags 32 with the water toggle, 64 for the preview click. */
    void fill(BlockPos start, int flags, Optional<BlockState> material) {
        // The start is both corners of the request. The flags select the water, preview and carve
        // behaviour, and the material may be empty.
        build(new BuildRequest(Op.FILL, start, start, Shape.SPHERE, flags, 5, material, EditMask.NONE));
    }

    int inside(Block block) {
        int n = 0;
        // Counts over the 3 x 3 x 2 interior, from offset (1, 1, 1) to (3, 2, 3), which is 18
        // cells.
        for (BlockPos pos : BlockPos.betweenClosed(LOW.offset(1, 1, 1), LOW.offset(3, 2, 3))) {
            if (level.getBlockState(pos).is(block)) n++;
        }
        return n;
    }

    @Test
    void thePreviewShowsTheFillAndTheSecondClickFillsWithWater() {
        fill(START, BuildRequest.FILL_WATER | BuildRequest.PREVIEW, Optional.empty());
        EditPreviewPayload preview = last(game.player(), EditPreviewPayload.class);
        assertEquals(Op.FILL.ordinal(), preview.op());
        assertEquals(START, preview.anchor());
        // Starting in the top interior layer, the fill reaches both layers: 9 + 9 = 18 cells, all
        // of them shown.
        assertEquals(18, preview.total());
        assertEquals(18, preview.shown().size());
        // A corner cell on the lower layer is part of the preview, so the fill spreads down and
        // sideways from the start.
        assertTrue(preview.shown().contains(LOW.offset(1, 1, 3)));
        assertTrue(ClientEditPreview.isFor(Op.FILL, START), "the client holds the preview for the next click");
        // The preview leaves the world unchanged.
        assertEquals(0, inside(Blocks.WATER), "a preview changes nothing");

        fill(START, BuildRequest.FILL_WATER, Optional.of(Blocks.GLASS.defaultBlockState()));
        assertEquals(1, printed(OVERLAY + "Filling 18 blocks"));
        assertEquals(18, inside(Blocks.WATER), "the water flag fills water whatever block is held");
        // The cell above START is at the rim's height plus one and outside the basin, so it must
        // stay air.
        assertTrue(level.getBlockState(START.above()).isAir(), "never above the start");
        // The fill is recorded in the undo history under the label Fill.
        assertEquals("Fill", last(game.player(), HistoryListPayload.class).undo().get(0).label());
    }

    @Test
    void withoutTheWaterFlagItFillsTheHeldBlock() {
        // Starting one layer lower fills only that layer's 9 cells and leaves START, on the layer
        // above, as air.
        fill(START.below(), 0, Optional.of(Blocks.GLASS.defaultBlockState()));
        assertEquals(1, printed(OVERLAY + "Filling 9 blocks"));
        assertEquals(9, inside(Blocks.GLASS));
        assertTrue(level.getBlockState(START).isAir());
        // With no water flag and no material, nothing is filled and the player is asked to pick a
        // block.
        fill(START, 0, Optional.empty());
        assertEquals(1, printed(OVERLAY + "Middle-click a block (or choose one in Blocks) to build with"));
    }

    @Test
    void theCarveFlagLeftOnFromShapeDoesNotWaiveTheFillMaterial() {
        // CARVE without a material is still refused, and nothing is filled.
        fill(START.below(), BuildRequest.CARVE, Optional.empty());
        assertEquals(1, printed(OVERLAY + "Middle-click a block (or choose one in Blocks) to build with"));
        assertEquals(0, printed(OVERLAY + "Filling 9 blocks"));
        fill(START.below(), BuildRequest.CARVE, Optional.of(Blocks.GLASS.defaultBlockState()));
        // The next request with a material fills normally, so the refused one left the server free
        // to go on.
        assertEquals(9, inside(Blocks.GLASS), "the server tick goes on");
    }

    @Test
    void anOpenSpaceAndASolidStartAreReported() {
        Config.MAX_SELECTION_VOLUME.set(1000);
        // A hole is opened in the east wall at the same layer as START, so water could run out of
        // the basin into open air.
        level.setBlock(LOW.offset(4, 2, 2), Blocks.AIR.defaultBlockState(), 3);
        // The search is limited to the 1000 set above, so the open space is reported rather than
        // filled.
        fill(START, BuildRequest.FILL_WATER, Optional.empty());
        assertEquals(1, printed(OVERLAY + "Not filled: that space isn't closed in (it runs past 1000 blocks)."
                + " Click lower, or close the gap first"));
        assertEquals(0, inside(Blocks.WATER));

        // This start is the stone floor itself, a solid block with nothing to fill.
        fill(LOW.offset(2, 0, 2), BuildRequest.FILL_WATER | BuildRequest.PREVIEW, Optional.empty());
        assertEquals(1, printed(OVERLAY + "Nothing to fill there: click the side of a hole, pond or room"));
        // A refused preview sends no preview payload at all.
        assertNull(last(game.player(), EditPreviewPayload.class));
    }

    @Test
    void replaceTurnsOneKindIntoAnotherKeepingItsProperties() {
        BlockState stair = Blocks.OAK_STAIRS.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST)
                .setValue(BlockStateProperties.HALF, Half.TOP);
        // A west-facing, top-half oak stair, so the replace has non-default properties to carry
        // over.
        level.setBlock(LOW.offset(1, 1, 1), stair, 3);
        level.setBlock(LOW.offset(3, 1, 3), Blocks.OAK_STAIRS.defaultBlockState(), 3);
        level.setBlock(LOW.offset(2, 1, 2), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        // As ClientBuild.replace("oak stairs", "stone brick stairs") sends it over the selected box.
        EditMask onlyStairs = new EditMask(List.of(Blocks.OAK_STAIRS), List.of(), EditMask.NONE.minY(),
                EditMask.NONE.maxY(), 0, 90);
        // The preview spans the whole basin box, with the stairs-only mask deciding which cells
        // count.
        BuildRequest preview = new BuildRequest(Op.REPLACE, LOW, LOW.offset(4, 2, 4), Shape.SPHERE, BuildRequest.PREVIEW, 0,
                Optional.of(Blocks.STONE_BRICK_STAIRS.defaultBlockState()), onlyStairs);
        build(preview);
        EditPreviewPayload shown = last(game.player(), EditPreviewPayload.class);
        assertEquals(Op.REPLACE.ordinal(), shown.op());
        // The planks and the stone walls fall outside the mask.
        assertEquals(2, shown.total(), "only the stairs");
        // As with fill, a replace preview changes no blocks.
        assertTrue(level.getBlockState(LOW.offset(1, 1, 1)).is(Blocks.OAK_STAIRS));

        // The same request again, with the PREVIEW flag cleared.
        build(new BuildRequest(Op.REPLACE, preview.a(), preview.b(), preview.shape(), 0, 0, preview.material(), onlyStairs));
        // The new block keeps the old one's facing and half.
        assertEquals(Blocks.STONE_BRICK_STAIRS.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST)
                .setValue(BlockStateProperties.HALF, Half.TOP), level.getBlockState(LOW.offset(1, 1, 1)));
        // A stair in its default state becomes the replacement in its default state.
        assertEquals(Blocks.STONE_BRICK_STAIRS.defaultBlockState(), level.getBlockState(LOW.offset(3, 1, 3)));
        assertTrue(level.getBlockState(LOW.offset(2, 1, 2)).is(Blocks.OAK_PLANKS), "other blocks stay");
        assertTrue(level.getBlockState(LOW).is(Blocks.STONE));
        // The undo entry counts only the two replaced blocks.
        assertEquals(2, last(game.player(), HistoryListPayload.class).undo().get(0).size());
        assertEquals("Replace", last(game.player(), HistoryListPayload.class).undo().get(0).label());
    }
}
