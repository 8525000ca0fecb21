/*
 * Checks that the undo history saved in the world folder survives stopping and starting the game.
 * Before each test, the player enters editor mode and places a radius 1 stone cube at AT, which
 * finishes before the test body runs. The first test stops the game, finds the player's history
 * file, starts a new game in the same directory and undoes the cube. The second turns SAVE_HISTORY
 * off and checks that no file is written.
 */
package com.galnetec.terrabrush.edit;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.galnetec.terrabrush.Config;
import com.galnetec.terrabrush.ServerHostTest;
import com.galnetec.terrabrush.network.EditorModePayload;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** The undo history kept in the world folder across a restart. */
class HistoryRestartTest extends ServerHostTest {
    private static final BlockPos AT = EditQueueTest.spot(40, 40);

    @BeforeEach
    void buildACube() {
        ClientPacketDistributor.sendToServer(new EditorModePayload(true));
        game.tick();
        EditQueueTest.cube(AT, 1);
        settle();
    }

    @AfterEach
    void resetSettings() {
        Config.SAVE_HISTORY.set(Config.SAVE_HISTORY.getDefault());
    }

    private Iterable<BlockPos> cubeCells() {
        // The same 3 x 3 x 3 box of 27 cells that EditQueueTest.count covers for radius 1.
        return BlockPos.betweenClosed(AT.offset(-1, 1, -1), AT.offset(1, 3, 1));
    }

    private Path historyFile(UUID player) {
        return dir.resolve("world/terrabrush/history/" + player + ".dat");
    }

    @Test
    void undoAfterARestartRevertsTheEditMadeBefore() {
        UUID player = game.player().getUUID();
        // The history file is looked for only after the game has stopped.
        game.stop();
        assertTrue(Files.isRegularFile(historyFile(player)));

        game = Main.start(dir, Dist.CLIENT);
        // The old level belonged to the stopped server, so it is fetched again from the new one.
        level = game.server().overworld();
        for (BlockPos pos : cubeCells()) assertTrue(level.getBlockState(pos).is(Blocks.STONE), pos.toShortString());
        game.input("/terrabrush undo");
        settle();
        for (BlockPos pos : cubeCells()) assertTrue(level.getBlockState(pos).isAir(), pos.toShortString());
        assertTrue(game.output().contains("[Dev overlay] Undid Shape (27 blocks)"));
    }

    @Test
    void noFileIsWrittenWhenHistoryIsNotSaved() {
        // Switched off after the cube's edit and before the stop, so only writing the file is
        // affected.
        Config.SAVE_HISTORY.set(false);
        UUID player = game.player().getUUID();
        game.stop();
        assertFalse(Files.exists(historyFile(player)));
    }
}
