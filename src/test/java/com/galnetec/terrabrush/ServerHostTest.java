/*
 * Drives the server the way a player's client would, so tests can check what the server then does.
 * Payloads from the game's own player go through the client's packet channel, and those from any
 * other player go straight into that player's connection handler. Each send is followed by one
 * tick, so the server has handled it before the caller asserts anything. Tests read back what a
 * client got by filtering the connection's recorded payloads by type, and they count output lines
 * by their start.
 */
package com.galnetec.terrabrush;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import com.galnetec.terrabrush.edit.EditQueue;
import com.galnetec.terrabrush.network.EditorModePayload;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** The host with what a player's client does: send a payload, type a command, open the editor. */
public abstract class ServerHostTest extends HostTest {

    /** The player's client sends the payload; the server handles it at the next tick. */
    protected void send(ServerPlayer player, CustomPacketPayload payload) {
        // Only the game's own player has a client to send from; any other player's payload is
        // handed to the server handler directly.
        if (player == game.player()) {
            ClientPacketDistributor.sendToServer(payload);
        } else {
            player.connection.handleCustomPayload(payload);
        }
        // One tick is enough for the payload to be handled, so callers can assert right after
        // sending.
        game.tick();
    }

    /** Ticks until Dev's queued edits are all in the world (a payload sent is handled on the first tick). */
    protected void settle() {
        game.tick();
        // The first tick above covers a payload just sent. The cap of 200 ticks stops a queue that
        // never empties from hanging the test, and the assertion below turns that case into a
        // failure.
        for (int i = 0; i < 200 && EditQueue.isBusy(game.player().getUUID()); i++) game.tick();
        assertFalse(EditQueue.isBusy(game.player().getUUID()), "the edit queue ran dry");
    }

    /** Presses the editor key. */
    protected void enterEditor(ServerPlayer player) {
        send(player, new EditorModePayload(true));
    }

    /** A command typed by another player than Dev. */
    protected void command(ServerPlayer player, String line) {
        game.server().getCommands().performPrefixedCommand(CommandSourceStack.player(player), line);
    }

    /** The payloads of this type the player's client got, in order. */
    protected static <T> List<T> received(ServerPlayer player, Class<T> type) {
        return player.connection.received().stream().filter(type::isInstance).map(type::cast).toList();
    }

    protected static <T> T last(ServerPlayer player, Class<T> type) {
        List<T> all = received(player, type);
        // Gives null, not an exception, when nothing of this type arrived.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** How many printed lines start with this text. */
    protected long printed(String start) {
        return game.output().stream().filter(line -> line.startsWith(start)).count();
    }
}
