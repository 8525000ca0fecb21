// Stand-in for Minecraft's CommandSourceStack (host API; the host can't be had here).
package net.minecraft.commands;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.phys.Vec3;

/** Who runs a command: a player, or the server console (op level 4, at 0 0 0). */
public class CommandSourceStack {
    private static final int CONSOLE_OP_LEVEL = 4;

    private final MinecraftServer server;
    @Nullable
    private final ServerPlayer player;

    private CommandSourceStack(MinecraftServer server, @Nullable ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** A player running a command; replies go to the player. */
    public static CommandSourceStack player(ServerPlayer player) {
        // Only the server and the player are kept; Minecraft's source also carries the level,
        // rotation, display name and result callbacks.
        return new CommandSourceStack(player.level().getServer(), player);
    }

    /** The server console; replies are shown on the console. */
    public static CommandSourceStack console(MinecraftServer server) {
        return new CommandSourceStack(server, null);
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The player's permissions, or op level 4 for the console. */
    public PermissionSet permissions() {
        return player != null ? player.permissions() : new PermissionSet(CONSOLE_OP_LEVEL);
    }

    /** The player running the command, or null for the console. */
    @Nullable
    public ServerPlayer getPlayer() {
        return player;
    }

    /** The player running the command; the console fails the command. */
    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /** Where the command runs: the player's position, or 0 0 0 for the console. */
    public Vec3 getPosition() {
        return player != null ? player.position() : new Vec3(0, 0, 0);
    }

    /** A reply saying the command worked; broadcasting to other operators is left out. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        send(message.get());
    }

    /** A reply saying the command failed. */
    public void sendFailure(Component message) {
        send(message);
    }

    private void send(Component message) {
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            server.show(message.getString());
        }
    }
}
