/*
 * Checks that entering the editor makes the player a spectator and sends three opening payloads in
 * a fixed order, that leaving gives the earlier game mode back, that a player without access is
 * refused with two payloads and no mode change, and that editors receive the other editors'
 * cursors as OtherEditorsPayload brushes until one leaves.
 */
package com.galnetec.terrabrush.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.galnetec.terrabrush.ServerHostTest;
import com.galnetec.terrabrush.network.CursorPayload;
import com.galnetec.terrabrush.network.EditorModePayload;
import com.galnetec.terrabrush.network.EditorStatePayload;
import com.galnetec.terrabrush.network.HistoryListPayload;
import com.galnetec.terrabrush.network.OtherEditorsPayload;
import com.galnetec.terrabrush.network.ProtectedAreasPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

/** Opening and closing the editor, and seeing the other editors' brushes. */
class EditorSessionsTest extends ServerHostTest {

    @Test
    void theEditorMakesASpectatorAndClosingItGivesTheEarlierModeBack() {
        ServerPlayer dev = game.player();
        game.input("/gamemode survival");
        // Counting first lets the test take exactly the payloads the editor sent in answer.
        int before = dev.connection.received().size();
        enterEditor(dev);
        assertEquals(GameType.SPECTATOR, dev.gameMode());
        assertTrue(EditorSessions.isActive(dev));
        List<CustomPacketPayload> answer = dev.connection.received().subList(before, dev.connection.received().size());
        // The answer opens with mode on, then an empty history, then an empty list of protected
        // areas.
        assertEquals(new EditorModePayload(true), answer.get(0));
        assertEquals(new HistoryListPayload(List.of(), List.of()), answer.get(1));
        assertEquals(new ProtectedAreasPayload(List.of()), answer.get(2));

        send(dev, new EditorModePayload(false));
        // Leaving restores the mode from before, here survival, not the spectator mode of the
        // editor.
        assertEquals(GameType.SURVIVAL, dev.gameMode());
        assertFalse(EditorSessions.isActive(dev));
        assertEquals(new EditorModePayload(false), last(dev, EditorModePayload.class));
    }

    @Test
    void aPlayerWithoutAccessIsRefused() {
        ServerPlayer bob = game.server().login("Bob", 1);
        int before = bob.connection.received().size();
        enterEditor(bob);
        // A refused player's game mode stays creative.
        assertEquals(GameType.CREATIVE, bob.gameMode());
        assertFalse(EditorSessions.isActive(bob));
        // Exactly two payloads, DENIED then mode off, and nothing else.
        assertEquals(List.of(EditorStatePayload.DENIED, new EditorModePayload(false)),
                bob.connection.received().subList(before, bob.connection.received().size()));
    }

    @Test
    void editorsSeeEachOthersBrushUntilOneLeaves() {
        // Two players other than Dev, whose own client sends its cursor by itself.
        ServerPlayer carol = game.server().login("Carol", 2);
        ServerPlayer bob = game.server().login("Bob", 2);
        enterEditor(carol);
        enterEditor(bob);
        send(carol, new CursorPayload(true, new BlockPos(3, 70, 3), 5, 1));
        send(bob, new CursorPayload(true, new BlockPos(-4, 71, 2), 7, 2));
        // Each editor's list holds only the other editor's brush, with its name, position and both
        // numbers, never its own.
        game.tick(5);
        assertEquals(List.of(new OtherEditorsPayload.Brush("Bob", new BlockPos(-4, 71, 2), 7, 2)),
                last(carol, OtherEditorsPayload.class).brushes());
        assertEquals(List.of(new OtherEditorsPayload.Brush("Carol", new BlockPos(3, 70, 3), 5, 1)),
                last(bob, OtherEditorsPayload.class).brushes());

        // Leaving the editor takes Bob's brush off Carol's screen.
        send(bob, new EditorModePayload(false));
        game.tick(5);
        // Carol still gets lists, now empty.
        assertEquals(List.of(), last(carol, OtherEditorsPayload.class).brushes());
    }
}
