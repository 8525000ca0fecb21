// Stand-in for Minecraft's BlockPosArgument (host API; the host can't be had here).
package net.minecraft.commands.arguments.coordinates;

import java.util.function.Function;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * A block position {@code x y z}: each a whole number, or {@code ~} / {@code ~n} for the source's
 * own coordinate plus n. The parsed value works the position out from the source's position.
 */
public final class BlockPosArgument implements ArgumentType<Function<Vec3, BlockPos>> {
    private BlockPosArgument() {
    }

    public static BlockPosArgument blockPos() {
        return new BlockPosArgument();
    }

    /** The position, with {@code ~} taken from the source's position (the console's is 0 0 0). */
    @SuppressWarnings("unchecked")
    public static BlockPos getBlockPos(CommandContext<CommandSourceStack> context, String name) {
        Function<Vec3, BlockPos> coordinates = context.getArgument(name, Function.class);
        return coordinates.apply(context.getSource().getPosition());
    }

    @Override
    public Function<Vec3, BlockPos> parse(StringReader reader) throws CommandSyntaxException {
        int[] values = new int[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    throw new CommandSyntaxException("Incomplete (expected 3 coordinates)",
                            reader.getString(), reader.getCursor());
                }
                reader.skip();
            }
            // Local ^ coordinates are not read here, unlike Minecraft's argument, which also
            // accepts them.
            if (reader.canRead() && reader.peek() == '~') {
                reader.skip();
                relative[i] = true;
                values[i] = reader.canRead() && reader.peek() != ' ' ? reader.readInt() : 0;
            } else {
                values[i] = reader.readInt();
            }
        }
        return origin -> new BlockPos(
                coordinate(values[0], relative[0], origin.x),
                coordinate(values[1], relative[1], origin.y),
                coordinate(values[2], relative[2], origin.z));
    }

    private static int coordinate(int value, boolean relative, double origin) {
        return relative ? (int) Math.floor(origin) + value : value;
    }
}
