/*
 * Drives the host server through player and settings events and checks what the editor did. It
 * reads the result from EditorSessions, from the player's game mode and from the last payload of
 * each kind sent to that player. Each test puts players into the editor with enterEditor before
 * the event. Any Config value a test changes is set back in a finally block, so a failed assertion
 * cannot leave it changed for later tests.
 */
package com.galnetec.terrabrush.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import com.galnetec.terrabrush.Config;
import com.galnetec.terrabrush.ServerHostTest;
import com.galnetec.terrabrush.build.BuildRequest;
import com.galnetec.terrabrush.build.Clipboard;
import com.galnetec.terrabrush.edit.EditMask;
import com.galnetec.terrabrush.network.BuildPayload;
import com.galnetec.terrabrush.network.EditorModePayload;
import com.galnetec.terrabrush.network.EditorStatePayload;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

/** Login, logout, op changes, game-mode changes and settings reloads as the editor sees them. */
class ServerEventsTest extends ServerHostTest {

    @Test
    void loginTellsTheClientItsLimitsOrThatItMayNotEdit() {
        assertEquals(new EditorStatePayload(true, 64, 64, 20_000, 50), last(game.player(), EditorStatePayload.class));
        // Bob logs in after the brush cap drops to 12, and only the second field of his state
        // moves, from 64 to 12.
        Config.MAX_BRUSH_SIZE.set(12);
        try {
            ServerPlayer bob = game.server().login("Bob", 2);
            assertEquals(new EditorStatePayload(true, 12, 64, 20_000, 50), last(bob, EditorStatePayload.class));
        } finally {
            Config.MAX_BRUSH_SIZE.set(64);
        }
        // Op level 1 is below the required level of 2, so Carol gets DENIED rather than limits.
        ServerPlayer carol = game.server().login("Carol", 1);
        assertEquals(EditorStatePayload.DENIED, last(carol, EditorStatePayload.class));
    }

    @Test
    void gameModeCommandEndsTheSessionWithoutRestoring() {
        ServerPlayer dev = game.player();
        game.input("/gamemode survival");
        // Entering from survival lets the test tell a restored mode apart from the command's own
        // mode.
        enterEditor(dev);
        game.input("/gamemode creative");
        assertFalse(EditorSessions.isActive(dev));
        // The commanded creative mode stays, and survival, the mode held on entering, is not put
        // back.
        assertEquals(GameType.CREATIVE, dev.gameMode());
        assertEquals(new EditorModePayload(false), last(dev, EditorModePayload.class));
        // Closing the editor afterwards changes nothing.
        send(dev, new EditorModePayload(false));
        assertEquals(GameType.CREATIVE, dev.gameMode());
    }

    @Test
    void deopEndsTheSession() {
        ServerPlayer dev = game.player();
        game.input("/gamemode adventure");
        enterEditor(dev);
        game.input("console /deop Dev");
        assertFalse(EditorSessions.isActive(dev));
        // Losing op does put back the mode held on entering, adventure here, and the client is
        // sent both a close and DENIED.
        assertEquals(GameType.ADVENTURE, dev.gameMode());
        assertEquals(new EditorModePayload(false), last(dev, EditorModePayload.class));
        assertEquals(EditorStatePayload.DENIED, last(dev, EditorStatePayload.class));
    }

    @Test
    void raisingTheRequiredOpLevelEndsSessionsBelowItOnReload() throws IOException {
        ServerPlayer dev = game.player();
        ServerPlayer bob = game.server().login("Bob", 2);
        enterEditor(dev);
        enterEditor(bob);
        Path settings = dir.resolve("config/terrabrush/terrabrush.toml");
        try {
            // The plain text replace needs the file to hold exactly requiredOpLevel = 2, or
            // nothing changes and the level check below fails.
            Files.writeString(settings, Files.readString(settings).replace("requiredOpLevel = 2", "requiredOpLevel = 3"));
            // The ticks let the server pick up the edited file before the checks run.
            game.tick(21);
            assertEquals(3, Config.REQUIRED_OP_LEVEL.getAsInt());
            // Bob's op level 2 is now below 3, so his session ends; Dev's session survives, so
            // Dev's level is at least 3.
            assertFalse(EditorSessions.isActive(bob));
            assertEquals(GameType.CREATIVE, bob.gameMode());
            assertEquals(EditorStatePayload.DENIED, last(bob, EditorStatePayload.class));
            assertTrue(EditorSessions.isActive(dev));
            assertTrue(last(dev, EditorStatePayload.class).allowed());
        } finally {
            Config.REQUIRED_OP_LEVEL.set(2);
        }
    }

    @Test
    void logoutDropsTheClipboard() {
        ServerPlayer bob = game.server().login("Bob", 2);
        enterEditor(bob);
        send(bob, new BuildPayload(new BuildRequest(BuildRequest.Op.COPY, new BlockPos(0, 60, 0),
                new BlockPos(2, 62, 2), BuildRequest.Shape.SPHERE, 0, 0, Optional.empty(), EditMask.NONE)));
        // Two ticks let the server carry out the copy before the clipboard is read.
        game.tick(2);
        assertNotNull(Clipboard.get(bob.getUUID()));
        game.server().logout(bob);
        // Logout drops the clipboard entry kept under Bob's UUID.
        assertNull(Clipboard.get(bob.getUUID()));
    }
}
