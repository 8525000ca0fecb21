// Stand-in for Brigadier's CommandSyntaxException (host API; the host can't be had here).
package com.mojang.brigadier.exceptions;

/** A command line that cannot be parsed, or a command that refuses to run; the message says why. */
public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;

    private final String rawMessage;
    private final String input;
    private final int cursor;

    /** A failure with no place in the input, as a command or an argument type throws it. */
    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    /** A failure at {@code cursor} in {@code input}; the message then shows where. */
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message alone, without the place in the input. */
    public String getRawMessage() {
        return rawMessage;
    }

    /** Where in the input it failed, or -1 when not known. */
    public int getCursor() {
        return cursor;
    }

    /** The message, followed by the input up to the failing place when that is known. */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return rawMessage;
        }
        int end = Math.min(cursor, input.length());
        // Shows all the input before the cursor, unlike Brigadier, which shows at most ten
        // characters, after an ellipsis.
        return rawMessage + " at position " + cursor + ": " + input.substring(0, end) + "<--[HERE]";
    }
}
