/*
 * Tests the clipboard operations on a three-block build in the air. Each request is sent as a
 * BuildPayload with dirt as material and no mask, and settle lets the server answer before any
 * check runs. Results are read from the payloads last sent to the player, from ClientBuild's
 * clipboard state, from printed overlay lines, and from the blocks around a paste point, which
 * pasted reduces to offsets so that expected layouts compare as maps. The clipboard carries over
 * between requests within a test, so a copy or cut must come before mirror, paste and forget.
 * MAX_BLOCKS_PER_TICK is restored after each test.
 */
package com.galnetec.terrabrush.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.galnetec.terrabrush.Config;
import com.galnetec.terrabrush.ServerHostTest;
import com.galnetec.terrabrush.build.BuildRequest;
import com.galnetec.terrabrush.build.BuildRequest.Op;
import com.galnetec.terrabrush.build.BuildRequest.Shape;
import com.galnetec.terrabrush.build.ClipboardJobs;
import com.galnetec.terrabrush.client.editor.ClientBuild;
import com.galnetec.terrabrush.edit.EditMask;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Copy, cut, paste, mirror and forget from the select panel, on a 3 x 2 x 2 build in the air: a stair
 * facing east at the low corner, an east-west log beside it and stone at the far corner.
 */
class BuildSelectionTest extends ServerHostTest {
    private static final String OVERLAY = "[Dev overlay] ";
    private static final BlockPos LOW = new BlockPos(40, 160, 40);
    /**
     * With HIGH at LOW + (2, 1, 1), the selected box is 3 x 2 x 2.
     */
    private static final BlockPos HIGH = LOW.offset(2, 1, 1);
    private static final BlockState STAIR = Blocks.OAK_STAIRS.defaultBlockState()
            .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST);
    private static final BlockState LOG = Blocks.OAK_LOG.defaultBlockState()
            .setValue(BlockStateProperties.AXIS, Direction.Axis.X);
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();

    @BeforeEach
    void build() {
        enterEditor(game.player());
        // Stair at offset (0, 0, 0), log at (1, 0, 0) and stone at (2, 0, 1). The rest of the box
        // stays air.
        level.setBlock(LOW, STAIR, 3);
        level.setBlock(LOW.offset(1, 0, 0), LOG, 3);
        level.setBlock(LOW.offset(2, 0, 1), STONE, 3);
    }

    @AfterEach
    void resetSettings() {
        Config.MAX_BLOCKS_PER_TICK.set(Config.MAX_BLOCKS_PER_TICK.getDefault());
    }

    /** A select-panel or paste click as ClientBuild sends it; paste carries its quarter turns in the size. */
    void request(Op op, BlockPos a, BlockPos b, int flags, int size) {
        // Both corners, the flags and the size come from the caller. The dirt material and the
        // empty mask are the same for every request.
        ClientPacketDistributor.sendToServer(new BuildPayload(new BuildRequest(op, a, b, Shape.SPHERE, flags, size,
                Optional.of(Blocks.DIRT.defaultBlockState()), EditMask.NONE)));
        settle();
    }

    void paste(BlockPos clicked, int flags, int turns) {
        request(Op.PASTE, clicked, clicked, flags, turns);
    }

    /** The solid blocks in the 3 x 2 x 3 box a paste at {@code clicked} can cover, by offset from its low corner. */
    Map<BlockPos, BlockState> pasted(BlockPos clicked) {
        // The box starts one block above the clicked block and one block back in x and z. Being 3
        // x 2 x 3, it can hold the 3 x 2 x 2 copy either way round.
        BlockPos origin = clicked.offset(-1, 1, -1);
        Map<BlockPos, BlockState> out = new HashMap<>();
        for (BlockPos pos : BlockPos.betweenClosed(origin, origin.offset(2, 1, 2))) {
            BlockState state = level.getBlockState(pos);
            // Air is skipped. Keys are offsets from the origin, so for example the cell at origin
            // + (1, 0, 0) is keyed (1, 0, 0).
            if (!state.isAir()) out.put(pos.offset(-origin.getX(), -origin.getY(), -origin.getZ()), state);
        }
        return out;
    }

    @Test
    void copyThenPasteTurnedWithAir() {
        request(Op.COPY, LOW, HIGH, 0, 5);
        // The payload holds the box size and the number of solid blocks, matching the printed
        // Copied 3 blocks (3 x 2 x 2).
        assertEquals(new ClipboardInfoPayload(3, 2, 2, 3), last(game.player(), ClipboardInfoPayload.class));
        assertEquals(new ClipboardInfoPayload(3, 2, 2, 3), ClientBuild.clipboard(), "the client's select panel knows");
        ClipboardBlocksPayload ghost = last(game.player(), ClipboardBlocksPayload.class);
        assertEquals(3, ghost.sizeX());
        assertEquals(3, ghost.palette().size(), "the three blocks for the ghost");
        assertEquals(1, printed(OVERLAY + "Copied 3 blocks (3 x 2 x 2)"));
        assertEquals(STAIR, level.getBlockState(LOW), "a copy leaves the build");

        // One quarter turn clockwise: 2 wide, 3 deep; the east stair faces south, the log runs north-south.
        BlockPos clicked = new BlockPos(60, 150, 60);
        // Dirt is placed at origin + (0, 1, 0), a cell where the turned copy holds air. The paste
        // is expected to clear it because PASTE_AIR is set.
        level.setBlock(clicked.offset(-1, 2, -1), Blocks.DIRT.defaultBlockState(), 3);
        paste(clicked, BuildRequest.PASTE_AIR, 1);
        // A clockwise quarter turn maps (x, z) to (1 - z, x): the stair moves from (0, 0) to (1,
        // 0), the log from (1, 0) to (1, 1), and the stone from (2, 1) to (0, 2). No dirt remains
        // in the box.
        assertEquals(Map.of(new BlockPos(1, 0, 0), STAIR.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH),
                new BlockPos(1, 0, 1), LOG.setValue(BlockStateProperties.AXIS, Direction.Axis.Z),
                new BlockPos(0, 0, 2), STONE), pasted(clicked));
        assertEquals("Paste", last(game.player(), HistoryListPayload.class).undo().get(0).label());
    }

    @Test
    void cutMirrorAndForget() {
        // The corners are given high first, and the box and count still come out the same as for
        // copy.
        request(Op.CUT, HIGH, LOW, 0, 5);
        assertEquals(new ClipboardInfoPayload(3, 2, 2, 3), last(game.player(), ClipboardInfoPayload.class));
        assertEquals(1, printed(OVERLAY + "Cut 3 blocks (3 x 2 x 2)"));
        // The cut leaves every cell of the box as air.
        for (BlockPos pos : BlockPos.betweenClosed(LOW, HIGH)) assertTrue(level.getBlockState(pos).isAir());
        assertEquals("Cut 3", last(game.player(), HistoryListPayload.class).undo().stream()
                .map(e -> e.label() + " " + e.size()).findFirst().orElseThrow());

        int infos = received(game.player(), ClipboardInfoPayload.class).size();
        // Mirror needs no box. The check is that it sends one more ClipboardInfoPayload.
        request(Op.MIRROR, BlockPos.ZERO, BlockPos.ZERO, 0, 5);
        assertEquals(infos + 1, received(game.player(), ClipboardInfoPayload.class).size());
        BlockPos clicked = new BlockPos(60, 150, 60);
        paste(clicked, 0, 0);
        // The mirror reverses x, mapping x to 2 - x: the stair moves to (2, 0, 0) facing west, the
        // log stays at (1, 0, 0), and the stone moves to (0, 0, 1).
        assertEquals(Map.of(new BlockPos(2, 0, 0), STAIR.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST),
                new BlockPos(1, 0, 0), LOG, new BlockPos(0, 0, 1), STONE), pasted(clicked));

        request(Op.FORGET, BlockPos.ZERO, BlockPos.ZERO, 0, 5);
        assertEquals(ClipboardInfoPayload.EMPTY, last(game.player(), ClipboardInfoPayload.class));
        // After forget, the blocks payload has size 0, which clears the ghost on the client.
        assertEquals(0, last(game.player(), ClipboardBlocksPayload.class).sizeX(), "the ghost goes");
        assertTrue(ClientBuild.clipboard().isEmpty());
        paste(clicked.offset(10, 0, 0), 0, 0);
        assertEquals(1, printed(OVERLAY + "Nothing copied yet: select a box and Copy first"));
        // A paste with an empty clipboard places nothing at all.
        assertEquals(Map.of(), pasted(clicked.offset(10, 0, 0)));
    }

    @Test
    void aLargeBoxIsCopiedOverSeveralTicks() {
        // 500 reads a tick: 30 x 20 x 20 = 12,000 blocks take 24 ticks.
        Config.MAX_BLOCKS_PER_TICK.set(100);
        // 30 x 20 x 20 cells are too many to copy in one tick at this limit.
        request(Op.COPY, LOW, LOW.offset(29, 19, 19), 0, 5);
        // After settle the copy is still running and nothing has been reported yet.
        assertTrue(ClipboardJobs.isBusy(game.player().getUUID()));
        assertNull(last(game.player(), ClipboardInfoPayload.class));
        request(Op.COPY, LOW, HIGH, 0, 5);
        // A second copy sent while the first runs is refused with a message.
        assertEquals(1, printed(OVERLAY + "Still applying your last edit..."), "one copy at a time");
        // Up to 100 ticks are allowed, and the loop stops as soon as the job finishes.
        for (int i = 0; i < 100 && ClipboardJobs.isBusy(game.player().getUUID()); i++) game.tick();
        // Only the three placed blocks are solid in the large box, so the count is still 3.
        assertEquals(new ClipboardInfoPayload(30, 20, 20, 3), last(game.player(), ClipboardInfoPayload.class));
        assertEquals(1, printed(OVERLAY + "Copying... "), "progress once, after 20 ticks");
        assertEquals(1, printed(OVERLAY + "Copied 3 blocks (30 x 20 x 20)"));
    }

    @Test
    void foundationFillsDownToTheGround() {
        request(Op.COPY, LOW, HIGH, 0, 5);
        // Pasted raised four blocks over the looked-at ground block, on a hillside above the sea.
        BlockPos clicked = new BlockPos(36, NoiseBasedChunkGenerator.surface(36, 0) + 4, 0);
        paste(clicked, BuildRequest.FOUNDATION, 0);
        // The foundation flag leaves the pasted layout itself unchanged.
        assertEquals(Map.of(BlockPos.ZERO, STAIR, new BlockPos(1, 0, 0), LOG, new BlockPos(2, 0, 1), STONE),
                pasted(clicked));
        BlockPos origin = clicked.offset(-1, 1, -1);
        // Under each block down to the ground: the block itself when it is a plain full block, else cobblestone.
        Map<BlockPos, BlockState> under = Map.of(origin, Blocks.COBBLESTONE.defaultBlockState(),
                origin.offset(1, 0, 0), Blocks.OAK_LOG.defaultBlockState(), origin.offset(2, 0, 1), STONE);
        under.forEach((top, state) -> {
            int ground = NoiseBasedChunkGenerator.surface(top.getX(), top.getZ());
            // More than two cells of gap, so each foundation column has real height to fill.
            assertTrue(top.getY() - ground > 2);
            for (int y = ground + 1; y < top.getY(); y++) {
                assertEquals(state, level.getBlockState(new BlockPos(top.getX(), y, top.getZ())), "at y " + y);
            }
            // The filling stops above the surface block, which stays grass.
            assertTrue(level.getBlockState(new BlockPos(top.getX(), ground, top.getZ())).is(Blocks.GRASS_BLOCK));
        });
        // This cell is under an empty cell of the pasted box (the stone sits one z further), so it
        // must get no foundation.
        BlockPos beside = origin.offset(2, -1, 0);
        assertTrue(level.getBlockState(beside).isAir(), "only under the pasted blocks");
    }

    @Test
    void randomTurnPastesInMoreThanOneWay() {
        request(Op.COPY, LOW, HIGH, 0, 5);
        Set<Map<BlockPos, BlockState>> ways = new HashSet<>();
        for (int i = 0; i < 12; i++) {
            // Pastes are six blocks apart, more than the three-block box, so no two pastes
            // overlap.
            BlockPos clicked = new BlockPos(60 + 6 * i, 150, 100);
            paste(clicked, BuildRequest.RANDOM_TURN, 0);
            Map<BlockPos, BlockState> blocks = pasted(clicked);
            // However it is turned or flipped, each paste keeps all three blocks.
            assertEquals(3, blocks.size());
            assertTrue(blocks.containsValue(STONE));
            ways.add(blocks);
        }
        // Twelve random pastes must produce at least two different layouts.
        assertTrue(ways.size() > 1, "turned or flipped at random: " + ways.size());
    }
}
