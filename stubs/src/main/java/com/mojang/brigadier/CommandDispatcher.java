// Stand-in for Brigadier's CommandDispatcher (host API; the host can't be had here).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the command tree and runs command lines against it. Words are separated by single spaces;
 * a node whose requirement the source fails is not there for that source.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null);

    /** Adds a top-level command; a second registration of the same word is merged into the first. */
    public void register(LiteralArgumentBuilder<S> command) {
        // Returns nothing, unlike Brigadier, whose register returns the built node.
        root.addChild(command.build());
    }

    /**
     * Parses a line (without a leading slash) for the source and runs the command it ends on.
     *
     * @return the command's result
     * @throws CommandSyntaxException if the line is unknown, incomplete, has a bad argument or
     *         trailing data, or the command itself fails that way
     */
    public int execute(String line, S source) throws CommandSyntaxException {
        Parsed<S> parsed = parse(root, new StringReader(line), source, new LinkedHashMap<>());
        return parsed.node().getCommand().run(new CommandContext<>(source, parsed.arguments()));
    }

    private record Parsed<S>(CommandNode<S> node, Map<String, Object> arguments) {
    }

    /**
     * Matches the rest of the line below {@code node}, literals before arguments, going back to the
     * next child when one fails deeper down; the error reported is the one furthest into the line.
     */
    private Parsed<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        String line = reader.getString();
        if (!reader.canRead()) {
            if (node != root && node.getCommand() != null) {
                return new Parsed<>(node, arguments);
            }
            throw new CommandSyntaxException("Unknown or incomplete command", line, reader.getCursor());
        }
        if (node != root) {
            // The word before ended at a space.
            reader.skip();
        }
        int start = reader.getCursor();
        CommandSyntaxException best = null;
        boolean anyVisible = false;
        // Unlike Brigadier, where a literal that matches the word hides its argument siblings,
        // argument children are still tried here after a matching literal fails deeper down.
        for (boolean literals : new boolean[] {true, false}) {
            for (CommandNode<S> child : node.getChildren()) {
                if ((child.getType() == null) != literals || !child.canUse(source)) {
                    continue;
                }
                anyVisible = true;
                reader.setCursor(start);
                Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
                try {
                    if (child.getType() == null) {
                        if (!reader.readUnquotedString().equals(child.getName())) {
                            continue;
                        }
                    } else {
                        try {
                            childArguments.put(child.getName(), child.getType().parse(reader));
                        } catch (CommandSyntaxException e) {
                            throw e.getCursor() >= 0 ? e : new CommandSyntaxException(e.getRawMessage(), line, start);
                        }
                    }
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw new CommandSyntaxException(
                                "Expected whitespace to end one argument, but found trailing data", line, reader.getCursor());
                    }
                    return parse(child, reader, source, childArguments);
                } catch (CommandSyntaxException e) {
                    if (best == null || e.getCursor() > best.getCursor()) {
                        best = e;
                    }
                }
            }
        }
        if (best != null) {
            throw best;
        }
        reader.setCursor(start);
        if (!anyVisible && node != root) {
            String rest = reader.getRemaining();
            throw new CommandSyntaxException("Incorrect argument for command: "
                    + (rest.isEmpty() ? "trailing space" : "unexpected '" + rest + "'"), line, start);
        }
        reader.readUnquotedString();
        throw new CommandSyntaxException("Unknown or incomplete command", line, reader.getCursor());
    }
}
