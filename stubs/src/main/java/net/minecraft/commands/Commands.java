// Stand-in for Minecraft's Commands (host API; the host can't be had here).
package net.minecraft.commands;

import java.util.Locale;

import org.slf4j.Logger;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * The server's commands: the host's few own ones (/gamemode, /op, /deop, there so the mod's
 * events can be tried), then whatever mods add on {@link RegisterCommandsEvent}.
 */
public class Commands {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        registerGameMode();
        registerOp();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a command line, with or without its leading slash; a failure is told to the source. */
    public void performPrefixedCommand(CommandSourceStack source, String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            LOGGER.error("Command '{}' failed", command, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }

    /** /gamemode <mode>: the source's own player; silent when the mode stays as it was. */
    private void registerGameMode() {
        // Only the source's own player can be changed here; Minecraft's /gamemode also takes a
        // target player.
        LiteralArgumentBuilder<CommandSourceStack> gamemode = literal("gamemode")
                .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER));
        for (GameType mode : GameType.values()) {
            gamemode.then(literal(mode.getName()).executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                if (!player.setGameMode(mode)) {
                    return 0;
                }
                String name = mode.getName().substring(0, 1).toUpperCase(Locale.ROOT) + mode.getName().substring(1);
                context.getSource().sendSuccess(() -> Component.literal("Set own game mode to " + name + " Mode"), true);
                return 1;
            }));
        }
        dispatcher.register(gamemode);
    }

    /** /op <player> <level 0..4> and /deop <player>: an online player's op level. */
    private void registerOp() {
        // Minecraft's /op and /deop take player names, including offline profiles, and /op gives
        // the server's configured op level; here each takes one online player, and /op takes an
        // explicit level.
        dispatcher.register(literal("op")
                .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_ADMIN))
                .then(argument("player", EntityArgument.player())
                        .then(argument("level", IntegerArgumentType.integer(0, 4)).executes(context ->
                                setOpLevel(context.getSource(), EntityArgument.getPlayer(context, "player"),
                                        IntegerArgumentType.getInteger(context, "level"))))));
        dispatcher.register(literal("deop")
                .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_ADMIN))
                .then(argument("player", EntityArgument.player()).executes(context ->
                        setOpLevel(context.getSource(), EntityArgument.getPlayer(context, "player"), 0))));
    }

    private static int setOpLevel(CommandSourceStack source, ServerPlayer player, int level) {
        String name = player.getName().getString();
        if (player.permissions().opLevel() == level) {
            source.sendFailure(Component.literal(level == 0 ? "Nothing changed. " + name + " is not an operator"
                    : "Nothing changed. " + name + " already is an operator at level " + level));
            return 0;
        }
        player.setOpLevel(level);
        source.sendSuccess(() -> Component.literal(level == 0 ? "Made " + name + " no longer a server operator"
                : "Made " + name + " a server operator (level " + level + ")"), true);
        return 1;
    }
}
