// Stand-in for Brigadier's StringArgumentType (host API; the host can't be had here).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A string argument: one word, or a quoted string that may hold spaces. */
public final class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {
    }

    /** A word, or a "quoted string" with {@code \"} and {@code \\} escapes. */
    public static StringArgumentType string() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        // Throws on an empty word, unlike Brigadier, whose quotable string reads it as an empty
        // string.
        if (!reader.canRead() || reader.peek() == ' ') {
            throw new CommandSyntaxException("Expected string");
        }
        return reader.readString();
    }
}
