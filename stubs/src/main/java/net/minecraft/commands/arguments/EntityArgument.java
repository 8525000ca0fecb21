// Stand-in for Minecraft's EntityArgument (host API; the host can't be had here).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * One online player: a player name, {@code @s} (the source itself) or {@code @p} (the nearest
 * player). The parsed value is the word as written; the player is found when the command runs.
 */
public final class EntityArgument implements ArgumentType<String> {
    private static final String NOT_FOUND = "No player was found";

    private EntityArgument() {
    }

    public static EntityArgument player() {
        return new EntityArgument();
    }

    /** The player the argument names, among those online now. */
    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        String target = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        ServerPlayer found = null;
        if (target.equals("@s")) {
            found = source.getPlayer();
        } else if (target.equals("@p")) {
            Vec3 position = source.getPosition();
            double nearest = Double.MAX_VALUE;
            for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
                double distance = player.position().distanceTo(position);
                if (distance < nearest) {
                    nearest = distance;
                    found = player;
                }
            }
        } else {
            // A UUID is matched only as a name here; Minecraft also finds a player by UUID.
            for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
                if (player.getName().getString().equalsIgnoreCase(target)) {
                    found = player;
                    break;
                }
            }
        }
        if (found == null) {
            throw new CommandSyntaxException(NOT_FOUND);
        }
        return found;
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        // Only @s and @p are accepted, with no bracketed selector options; Minecraft also has @a,
        // @e, @r and @n.
        if (word.startsWith("@")) {
            if (!word.equals("@s") && !word.equals("@p")) {
                reader.setCursor(start);
                throw new CommandSyntaxException("Unknown selector type '" + word + "'", reader.getString(), start);
            }
        } else if (word.isEmpty()) {
            throw new CommandSyntaxException("Invalid name or UUID", reader.getString(), start);
        }
        return word;
    }
}
