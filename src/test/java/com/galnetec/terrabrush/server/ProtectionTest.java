/*
 * Checks that edits made in the editor leave out protected blocks, each kind with its own overlay
 * message counting what was left out: another player's area, the land around spawn, chunks a
 * break-event listener refuses, and blocks on the protected list. Counts come from cubes built by
 * cube() and counted by bricks(), whose bounds match, so each expected count is worked out from
 * the cube's cells.
 */
package com.galnetec.terrabrush.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.galnetec.terrabrush.Config;
import com.galnetec.terrabrush.ServerHostTest;
import com.galnetec.terrabrush.build.BuildRequest;
import com.galnetec.terrabrush.edit.EditMask;
import com.galnetec.terrabrush.network.BuildPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

/**
 * Edits made in the editor leave out protected blocks: other players' areas, the land around
 * spawn, claimed chunks and blocks on the protected list. Cubes are built in open air, where
 * every placed cell shows.
 */
class ProtectionTest extends ServerHostTest {
    /**
     * Block states are shared instances, so bricks() compares them with ==.
     */
    private static final BlockState BRICK = Blocks.STONE_BRICKS.defaultBlockState();
    private ServerPlayer bob;

    @BeforeEach
    void bobInTheEditor() {
        // Bob, who doesn't own the areas, and Dev both start in the editor.
        bob = game.server().login("Bob", 2);
        enterEditor(bob);
        enterEditor(game.player());
    }

    /** A filled cube of bricks standing on {@code clicked}: x and z within radius, y from 1 to 2 * radius + 1 above. */
    private void cube(ServerPlayer player, BlockPos clicked, int radius) {
        send(player, new BuildPayload(new BuildRequest(BuildRequest.Op.SHAPE, clicked, clicked, BuildRequest.Shape.CUBE,
                0, radius, Optional.of(BRICK), EditMask.NONE)));
        // Three ticks let the edit land before bricks() counts.
        game.tick(3);
    }

    /** Bricks in the cube that {@link #cube} builds. */
    private int bricks(BlockPos clicked, int radius) {
        int count = 0;
        // y runs from 1 to 2 * radius + 1 above the click, 2 * radius + 1 layers: radius 1 gives 3
        // x 3 x 3 = 27 cells.
        for (BlockPos pos : BlockPos.betweenClosed(clicked.offset(-radius, 1, -radius),
                clicked.offset(radius, 2 * radius + 1, radius))) {
            if (level.getBlockState(pos) == BRICK) count++;
        }
        return count;
    }

    @Test
    void someoneElsesAreaIsLeftOutUnlessTheOwnerAllowsIt() {
        game.input("/terrabrush protect add home 0 150 0 10 160 10");
        // The cube covers x and z -1..1 and y 151..153, all inside home's y range.
        cube(bob, new BlockPos(0, 150, 0), 1);
        // x and z 0..1 of the 3 x 3 x 3 cube lie in the area.
        assertEquals(27 - 12, bricks(new BlockPos(0, 150, 0), 1));
        assertEquals(1, printed("[Bob overlay] Left out 12 blocks: protected area home"));

        cube(game.player(), new BlockPos(5, 150, 5), 1);
        assertEquals(27, bricks(new BlockPos(5, 150, 5), 1), "the owner builds in it");
        game.input("/terrabrush protect allow home Bob");
        // y 155..157 stays inside the area's 150..160.
        cube(bob, new BlockPos(5, 154, 5), 1);
        assertEquals(27, bricks(new BlockPos(5, 154, 5), 1), "an allowed player builds in it");
        // Still one "Left out" line: the allowed build added none.
        assertEquals(1, printed("[Bob overlay] Left out"));
    }

    @Test
    void theLandAroundSpawnIsLeftOutForAllButServerOwners() {
        BlockPos spawn = level.getRespawnData().pos();
        BlockPos clicked = new BlockPos(spawn.getX() + 4, 150, spawn.getZ());
        // Spawn protection reaches 4 blocks from spawn.
        Config.PROTECT_SPAWN_RADIUS.set(4);
        try {
            cube(bob, clicked, 2);
            // x from spawn + 2 to spawn + 6: the three columns up to spawn + 4 are left out.
            assertEquals(125 - 75, bricks(clicked, 2));
            assertEquals(1, printed("[Bob overlay] Left out 75 blocks: spawn"));
            cube(game.player(), clicked.offset(0, 10, 0), 2);
            // Dev, the server owner, builds all 125.
            assertEquals(125, bricks(clicked.offset(0, 10, 0), 2));
        } finally {
            // Reset in finally, so later tests build with no protection at spawn.
            Config.PROTECT_SPAWN_RADIUS.set(0);
        }
    }

    @Test
    void claimedChunksAreAskedOnceEachAndLeftOut() {
        AtomicInteger asked = new AtomicInteger();
        // Counts every question and refuses chunk x 1, blocks 16 to 31.
        NeoForge.EVENT_BUS.addListener(BreakBlockEvent.class, event -> {
            asked.incrementAndGet();
            if (SectionPos.blockToSectionCoord(event.getPos().getX()) == 1) event.setCanceled(true);
        });
        // x 15..17 and z -1..1: chunk x 0 and 1, chunk z -1 and 0.
        cube(bob, new BlockPos(16, 150, 0), 1);
        // Four chunks, asked once each rather than once for each of the 27 blocks.
        assertEquals(4, asked.get());
        // x 16 and 17 lie in chunk 1: 2 x 3 x 3 = 18 left out, leaving the 9 at x 15.
        assertEquals(9, bricks(new BlockPos(16, 150, 0), 1));
        assertEquals(1, printed("[Bob overlay] Left out 18 blocks: claimed land"));

        // With claims ignored the whole cube is built; the flag is set back in finally.
        Config.RESPECT_CLAIMS.set(false);
        try {
            cube(bob, new BlockPos(16, 160, 0), 1);
            assertEquals(27, bricks(new BlockPos(16, 160, 0), 1));
        } finally {
            Config.RESPECT_CLAIMS.set(true);
        }
    }

    @Test
    void blocksOnTheProtectedListStay() {
        // Stone, bedrock and stone in a row along x, all inside the REPLACE box.
        BlockPos a = new BlockPos(0, 150, 0);
        level.setBlock(a, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(a.offset(1, 0, 0), Blocks.BEDROCK.defaultBlockState(), 3);
        level.setBlock(a.offset(2, 0, 0), Blocks.STONE.defaultBlockState(), 3);
        send(game.player(), new BuildPayload(new BuildRequest(BuildRequest.Op.REPLACE, a, a.offset(2, 0, 0),
                BuildRequest.Shape.CUBE, 0, 0, Optional.of(Blocks.DIRT.defaultBlockState()), EditMask.NONE)));
        game.tick(3);
        assertEquals(Blocks.DIRT, level.getBlockState(a).getBlock());
        // The bedrock between the two replaced stones stays.
        assertEquals(Blocks.BEDROCK, level.getBlockState(a.offset(1, 0, 0)).getBlock());
        assertEquals(Blocks.DIRT, level.getBlockState(a.offset(2, 0, 0)).getBlock());
    }
}
