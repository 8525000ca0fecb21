/*
 * Drives the server's edit queue with payloads and commands, the way the client sends them, and
 * checks the world, overlay messages and history lists the player receives. Each test first
 * switches the player into editor mode, and the shared config limits are reset afterwards. cube
 * sends a stone shape request, count counts stone in that cube's box, and history returns the last
 * HistoryListPayload received. The tests cover an edit spread over ticks under
 * MAX_BLOCKS_PER_TICK, refusals while an edit runs, undo, redo and clear, commands from the
 * console, the history size limit, and a new edit dropping redo steps.
 */
package com.galnetec.terrabrush.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.galnetec.terrabrush.Config;
import com.galnetec.terrabrush.ServerHostTest;
import com.galnetec.terrabrush.build.BuildRequest;
import com.galnetec.terrabrush.network.BuildPayload;
import com.galnetec.terrabrush.network.EditorModePayload;
import com.galnetec.terrabrush.network.HistoryListPayload;
import com.galnetec.terrabrush.network.HistoryPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** Edits spread over ticks, the busy refusal, and undo, redo and clear by payload and command. */
class EditQueueTest extends ServerHostTest {
    private static final String OVERLAY = "[Dev overlay] ";

    @BeforeEach
    void enterEditor() {
        // Every test starts with the player in editor mode, switched on the way the client does
        // it.
        ClientPacketDistributor.sendToServer(new EditorModePayload(true));
        game.tick();
    }

    @AfterEach
    void resetSettings() {
        // Config values outlive a test, so both limits go back to their defaults after each one.
        Config.MAX_BLOCKS_PER_TICK.set(Config.MAX_BLOCKS_PER_TICK.getDefault());
        Config.UNDO_HISTORY_SIZE.set(Config.UNDO_HISTORY_SIZE.getDefault());
    }

    /** A clicked block in open air at x, z, well above the ground. */
    static BlockPos spot(int x, int z) {
        // Thirty blocks above the generated surface, so the cube sits in air and its counts start
        // at zero.
        return new BlockPos(x, NoiseBasedChunkGenerator.surface(x, z) + 30, z);
    }

    /** The shape tool's stone cube on the clicked block, as the client sends it. */
    static void cube(BlockPos clicked, int radius) {
        ClientPacketDistributor.sendToServer(new BuildPayload(new BuildRequest(BuildRequest.Op.SHAPE, clicked, clicked,
                BuildRequest.Shape.CUBE, 0, radius, Optional.of(Blocks.STONE.defaultBlockState()), EditMask.NONE)));
    }

    /** How many cells of the cube of this radius on the clicked block hold the block. */
    int count(BlockPos clicked, int radius, Block block) {
        int n = 0;
        // Spans radius blocks each way in x and z, and from one above the clicked block up to 2 *
        // radius + 1. Radius 1 gives 3 x 3 x 3 = 27 cells, and radius 6 gives 13 cubed = 2197.
        for (BlockPos pos : BlockPos.betweenClosed(clicked.offset(-radius, 1, -radius),
                clicked.offset(radius, 2 * radius + 1, radius))) {
            if (level.getBlockState(pos).is(block)) n++;
        }
        return n;
    }

    HistoryListPayload history() {
        List<HistoryListPayload> lists = game.player().connection.received().stream()
                .filter(HistoryListPayload.class::isInstance).map(HistoryListPayload.class::cast).toList();
        // The latest list is the last one received. This fails if none has arrived yet.
        return lists.get(lists.size() - 1);
    }

    long historyLists() {
        return game.player().connection.received().stream().filter(HistoryListPayload.class::isInstance).count();
    }

    List<String> labels(List<HistoryListPayload.Entry> entries) {
        // Joins each entry's label and size, for example "Shape 27".
        return entries.stream().map(e -> e.label() + " " + e.size()).toList();
    }

    @Test
    void bigEditLandsOverSeveralTicksAsOneStep() {
        Config.MAX_BLOCKS_PER_TICK.set(100);
        BlockPos at = spot(40, 40);
        cube(at, 6); // 13 x 13 x 13 = 2197 blocks: 22 ticks at 100 a tick
        game.tick();
        // After one tick, exactly one tick's budget of the 2197 is placed.
        assertEquals(100, count(at, 6, Blocks.STONE), "one tick's budget");
        assertTrue(EditQueue.isBusy(game.player().getUUID()));
        settle();
        assertEquals(2197, count(at, 6, Blocks.STONE));
        // After 20 ticks, 2000 of the 2197 blocks are placed, which rounds down to 91%.
        assertTrue(game.output().contains(OVERLAY + "Applying Shape... 91%"), "progress after 20 ticks");
        assertTrue(game.output().contains(OVERLAY + "Shape: changed 2197 blocks"));
        // All 22 ticks of the edit make up a single undo step.
        assertEquals(List.of("Shape 2197"), labels(history().undo()));
        assertEquals(List.of(), history().redo());
    }

    @Test
    void editAndUndoWhileAnEditRunsAreRefused() {
        Config.MAX_BLOCKS_PER_TICK.set(100);
        BlockPos first = spot(40, 40);
        BlockPos second = spot(-40, 40);
        cube(first, 4);
        game.tick();
        // The first cube, 9 cubed = 729 blocks, needs 8 ticks at 100 a tick, so it is still
        // running when this edit and the undo arrive.
        cube(second, 1);
        ClientPacketDistributor.sendToServer(new HistoryPayload(false));
        game.tick();
        // Both the second cube and the undo get the busy message, and neither is queued.
        assertEquals(2, game.output().stream().filter((OVERLAY + "Still applying your last edit...")::equals).count());
        settle();
        assertEquals(729, count(first, 4, Blocks.STONE));
        assertEquals(0, count(second, 1, Blocks.STONE));
        assertEquals(List.of("Shape 729"), labels(history().undo()));
    }

    @Test
    void historyPayloadUndoesRedoesStepsAndClears() {
        BlockPos a = spot(40, 40);
        BlockPos b = spot(40, -40);
        BlockPos c = spot(-40, 40);
        for (BlockPos at : List.of(a, b, c)) {
            cube(at, 1);
            settle();
        }
        assertEquals(List.of("Shape 27", "Shape 27", "Shape 27"), labels(history().undo()));

        long lists = historyLists();
        // Count 2 undoes the two newest steps, c and then b, and leaves a.
        ClientPacketDistributor.sendToServer(new HistoryPayload(false, 2));
        settle();
        assertTrue(historyLists() > lists);
        assertEquals(27, count(a, 1, Blocks.STONE));
        assertEquals(0, count(b, 1, Blocks.STONE) + count(c, 1, Blocks.STONE));
        assertEquals(1, history().undo().size());
        assertEquals(2, history().redo().size());
        assertTrue(game.output().contains(OVERLAY + "Undid Shape (27 blocks)"));

        lists = historyLists();
        ClientPacketDistributor.sendToServer(new HistoryPayload(true));
        settle();
        assertTrue(historyLists() > lists);
        assertEquals(27, count(b, 1, Blocks.STONE), "redo brings back the last one undone");
        assertEquals(0, count(c, 1, Blocks.STONE));
        assertEquals(2, history().undo().size());
        assertEquals(1, history().redo().size());

        lists = historyLists();
        ClientPacketDistributor.sendToServer(new HistoryPayload(false, HistoryPayload.CLEAR));
        settle();
        assertTrue(historyLists() > lists);
        assertEquals(List.of(), history().undo());
        assertEquals(List.of(), history().redo());
        assertTrue(game.output().contains(OVERLAY + "History cleared: nothing to undo or redo"));
        // After a clear there is nothing to undo, and the world keeps the redone b.
        ClientPacketDistributor.sendToServer(new HistoryPayload(false));
        settle();
        assertTrue(game.output().contains(OVERLAY + "Nothing to undo"));
        assertEquals(27, count(b, 1, Blocks.STONE), "the world stays as it was");
    }

    @Test
    void commandsUndoAndRedoForThePlayerButNotTheConsole() {
        BlockPos at = spot(40, 40);
        cube(at, 1);
        settle();
        game.input("/terrabrush undo");
        settle();
        assertEquals(0, count(at, 1, Blocks.STONE));
        assertEquals(List.of("Shape 27"), labels(history().redo()));
        game.input("/terrabrush redo");
        settle();
        assertEquals(27, count(at, 1, Blocks.STONE));
        assertTrue(game.output().contains(OVERLAY + "Redid Shape (27 blocks)"));

        int before = game.output().size();
        // The "console " prefix runs the command from the server console, which has no player, so
        // it is refused and the cube stays.
        game.input("console /terrabrush undo");
        settle();
        assertTrue(game.output().subList(before, game.output().size())
                .contains("A player is required to run this command here"));
        assertEquals(27, count(at, 1, Blocks.STONE));
        assertEquals(List.of("Shape 27"), labels(history().undo()));
    }

    @Test
    void oldestStepsDropPastTheHistorySize() {
        // Only two steps are kept, so the third edit pushes out the first.
        Config.UNDO_HISTORY_SIZE.set(2);
        BlockPos a = spot(40, 40);
        BlockPos b = spot(40, -40);
        BlockPos c = spot(-40, 40);
        for (BlockPos at : List.of(a, b, c)) {
            cube(at, 1);
            settle();
        }
        assertEquals(2, history().undo().size());
        // Asks for three undos, but only the two kept steps can run.
        ClientPacketDistributor.sendToServer(new HistoryPayload(false, 3));
        settle();
        assertEquals(27, count(a, 1, Blocks.STONE), "the oldest edit can't be undone any more");
        assertEquals(0, count(b, 1, Blocks.STONE) + count(c, 1, Blocks.STONE));
    }

    @Test
    void aNewEditDropsTheRedoSteps() {
        BlockPos a = spot(40, 40);
        BlockPos b = spot(40, -40);
        cube(a, 1);
        settle();
        ClientPacketDistributor.sendToServer(new HistoryPayload(false));
        settle();
        // A new edit after an undo drops the redo step, so a stays undone.
        cube(b, 1);
        settle();
        assertEquals(List.of("Shape 27"), labels(history().undo()));
        assertEquals(List.of(), history().redo());
        ClientPacketDistributor.sendToServer(new HistoryPayload(true));
        settle();
        assertTrue(game.output().contains(OVERLAY + "Nothing to redo"));
        assertEquals(0, count(a, 1, Blocks.STONE));
    }
}
