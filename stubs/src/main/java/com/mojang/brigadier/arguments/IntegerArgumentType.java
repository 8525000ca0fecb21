// Stand-in for Brigadier's IntegerArgumentType (host API; the host can't be had here).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A whole-number argument within bounds. */
public final class IntegerArgumentType implements ArgumentType<Integer> {
    private final int min;
    private final int max;

    private IntegerArgumentType(int min, int max) {
        this.min = min;
        this.max = max;
    }

    /** An integer from {@code min} to {@code max}, both included. */
    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int value = reader.readInt();
        if (value < min || value > max) {
            reader.setCursor(start);
            // One message for both bounds, unlike Brigadier, which reports a value that is too
            // small and one that is too big apart.
            throw new CommandSyntaxException("Integer must be between " + min + " and " + max + ", found " + value);
        }
        return value;
    }
}
