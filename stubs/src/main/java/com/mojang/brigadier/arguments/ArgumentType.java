// Stand-in for Brigadier's ArgumentType (host API; the host can't be had here).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Reads one argument's value from the line. It starts at the argument's first character and must
 * leave the reader just after the argument (at a space or the end).
 */
public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;
}
