// Stand-in for Brigadier's StringReader (host API; the host can't be had here).
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A cursor over a command line, with readers for the pieces arguments are made of. */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    /** The whole line. */
    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    /** Whether a character is left. */
    public boolean canRead() {
        return cursor < string.length();
    }

    /** The next character, not consumed. */
    public char peek() {
        return string.charAt(cursor);
    }

    /** The next character, consumed. */
    public char read() {
        return string.charAt(cursor++);
    }

    /** Moves past the next character. */
    public void skip() {
        cursor++;
    }

    /** The rest of the line from the cursor. */
    public String getRemaining() {
        return string.substring(cursor);
    }

    /** Everything up to the next space or the end; may be empty. */
    public String readUnquotedString() {
        int start = cursor;
        // Stops only at a space, unlike Brigadier, which also stops at any character other than a
        // letter, a digit or one of _ - . +.
        while (canRead() && peek() != ' ') {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    /**
     * A quoted string (in {@code "} or {@code '}, with backslash escaping the quote or a backslash)
     * if the next character is a quote, else an unquoted word.
     */
    public String readString() throws CommandSyntaxException {
        if (!canRead()) {
            return "";
        }
        char quote = peek();
        if (quote != '"' && quote != '\'') {
            return readUnquotedString();
        }
        int start = cursor;
        skip();
        StringBuilder result = new StringBuilder();
        while (canRead()) {
            char c = read();
            if (c == '\\') {
                if (!canRead() || (peek() != quote && peek() != '\\')) {
                    cursor = start;
                    throw error("Invalid escape sequence in quoted string");
                }
                result.append(read());
            } else if (c == quote) {
                return result.toString();
            } else {
                result.append(c);
            }
        }
        cursor = start;
        throw error("Unclosed quoted string");
    }

    /** A whole number, such as {@code -12}; the cursor stays put if there is none. */
    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String number = readNumber(false);
        if (number.isEmpty()) {
            throw error("Expected integer");
        }
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw error("Invalid integer '" + number + "'");
        }
    }

    /** A decimal number, such as {@code -1.5}; the cursor stays put if there is none. */
    public double readDouble() throws CommandSyntaxException {
        int start = cursor;
        String number = readNumber(true);
        if (number.isEmpty()) {
            throw error("Expected double");
        }
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw error("Invalid double '" + number + "'");
        }
    }

    /** A failure at the cursor, so the message shows where the reader stopped. */
    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message, string, cursor);
    }

    private String readNumber(boolean decimal) {
        int start = cursor;
        // Whole numbers take no '.' here, unlike Brigadier, whose readInt also reads dots and then
        // fails on the whole run, as on 1.5.
        while (canRead() && (Character.isDigit(peek()) || peek() == '-' || (decimal && peek() == '.'))) {
            cursor++;
        }
        return string.substring(start, cursor);
    }
}
