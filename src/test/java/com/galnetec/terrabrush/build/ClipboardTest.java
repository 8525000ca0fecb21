/*
 * Builds a small three-block structure before each test and runs the clipboard operations on it.
 * Copy stores the box as per-player data, mirror and rotate replace that data, and paste returns
 * block changes that the test writes into the level itself. Positions in the data are offsets from
 * the box's low corner, and the solid helper drops air so that assertions compare only real
 * blocks. The two tests pass the copy corners in opposite orders, so copy must accept either.
 */
package com.galnetec.terrabrush.build;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.galnetec.terrabrush.HostTest;
import com.galnetec.terrabrush.edit.BlockChange;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.StairsShape;

/**
 * Copy, mirror, rotate and paste of a 3 x 2 x 2 build at y 160: a stair facing east (inner left)
 * at (0,0,0), an east-west log at (1,0,0) and stone at (2,0,1); the rest is air.
 */
class ClipboardTest extends HostTest {
    private static final BlockPos LOW = new BlockPos(40, 160, 40);
    private static final BlockState STAIR = Blocks.OAK_STAIRS.defaultBlockState()
            .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST)
            .setValue(BlockStateProperties.STAIRS_SHAPE, StairsShape.INNER_LEFT);
    private static final BlockState LOG = Blocks.OAK_LOG.defaultBlockState()
            .setValue(BlockStateProperties.AXIS, Direction.Axis.X);
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    /**
     * Clipboards are stored by player id; mirror, rotate and get all act on what was last stored
     * for this id.
     */
    private final UUID player = UUID.randomUUID();

    @BeforeEach
    void build() {
        level.setBlock(LOW, STAIR, 3);
        level.setBlock(LOW.offset(1, 0, 0), LOG, 3);
        level.setBlock(LOW.offset(2, 0, 1), STONE, 3);
    }

    /** The clipboard's solid blocks by their place in the box. */
    static Map<BlockPos, BlockState> solid(Clipboard.Data data) {
        Map<BlockPos, BlockState> out = new HashMap<>();
        for (Clipboard.Entry e : data.entries()) {
            // Air entries are skipped, and each solid entry is keyed by its offset inside the box.
            if (!e.state().isAir()) out.put(new BlockPos(e.x(), e.y(), e.z()), e.state());
        }
        return out;
    }

    @Test
    void mirrorAndRotateMoveBlocksAndTurnTheirStates() {
        Clipboard.Data copied = Clipboard.copy(level, player, LOW.offset(2, 1, 1), LOW);
        // 3 x 2 x 2 is 12 cells, so copy stores every cell of the box, air included.
        assertEquals(12, copied.entries().size());
        assertEquals(Map.of(BlockPos.ZERO, STAIR, new BlockPos(1, 0, 0), LOG, new BlockPos(2, 0, 1), STONE),
                solid(copied));

        // Flipped across x: east faces west, and a left corner becomes a right one.
        Clipboard.Data mirrored = Clipboard.mirror(player);
        BlockState westStair = STAIR.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST)
                .setValue(BlockStateProperties.STAIRS_SHAPE, StairsShape.INNER_RIGHT);
        // Mirroring across x maps x to sizeX - 1 - x, so 0 goes to 2 and 2 goes to 0, while the
        // log at x 1 stays put with its axis unchanged.
        assertEquals(Map.of(new BlockPos(2, 0, 0), westStair, new BlockPos(1, 0, 0), LOG, new BlockPos(0, 0, 1), STONE),
                solid(mirrored));
        // flipped applied to the original copy must give the same data that mirror stored.
        assertEquals(Clipboard.flipped(copied), mirrored, "the random-turn paste flips the same way");

        // A quarter turn clockwise: the box becomes 2 wide and 3 deep, west faces north, x logs run z.
        Clipboard.Data rotated = Clipboard.rotate(player);
        // A quarter turn swaps the x and z sizes, so 3 wide and 2 deep becomes 2 wide and 3 deep.
        assertEquals(2, rotated.sizeX());
        assertEquals(3, rotated.sizeZ());
        // The turn maps (x, z) to (1 - z, x), using the old depth of 2. The stair at (2,0,0) goes
        // to (1,0,2), the log at (1,0,0) goes to (1,0,1), and the stone at (0,0,1) goes to
        // (0,0,0).
        assertEquals(Map.of(new BlockPos(1, 0, 2), westStair.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH),
                new BlockPos(1, 0, 1), LOG.setValue(BlockStateProperties.AXIS, Direction.Axis.Z),
                BlockPos.ZERO, STONE), solid(rotated));
        // rotate stores its result as the player's clipboard, the same object that get returns.
        assertSame(rotated, Clipboard.get(player));
    }

    @Test
    void pasteSitsOnTheClickedBlockAndCarvesOnlyWithAir() {
        Clipboard.Data copied = Clipboard.copy(level, player, LOW, LOW.offset(2, 1, 1));
        BlockPos clicked = new BlockPos(0, 170, 0);
        // 3 wide and 2 deep: the box starts one west of the centre column and one up.
        BlockPos origin = clicked.offset(-1, 1, -1);
        // The dirt sits where the box holds air at offset (0,1,0), so it shows whether air was
        // pasted over it.
        level.setBlock(origin.above(), Blocks.DIRT.defaultBlockState(), 3);

        // Without air, only the 3 solid blocks come back as changes.
        apply(Clipboard.paste(copied, clicked, false), 3);
        assertEquals(STAIR, level.getBlockState(origin));
        assertEquals(LOG, level.getBlockState(origin.offset(1, 0, 0)));
        assertEquals(STONE, level.getBlockState(origin.offset(2, 0, 1)));
        assertEquals(Blocks.DIRT, level.getBlockState(origin.above()).getBlock(), "air left out");

        // With air, all 12 cells come back, and the air cell replaces the dirt.
        apply(Clipboard.paste(copied, clicked, true), 12);
        assertEquals(Blocks.AIR, level.getBlockState(origin.above()).getBlock(), "air pasted");
        assertEquals(STAIR, level.getBlockState(origin));
    }

    /**
     * Checks how many changes a paste produced, then writes them into the level as placement
     * would.
     */
    private void apply(List<BlockChange> changes, int expected) {
        assertEquals(expected, changes.size());
        for (BlockChange change : changes) level.setBlock(change.pos(), change.state(), 3);
    }
}
