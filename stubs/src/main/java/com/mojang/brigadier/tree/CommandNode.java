// Stand-in for Brigadier's CommandNode (host API; the host can't be had here).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/**
 * One word of a command tree: a literal (no argument type: the word must equal the name) or an
 * argument (its type parses the word into a value stored under the name).
 */
public final class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    /** A node; {@code type} is null for a literal, {@code command} null if the line may not end here. */
    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
    }

    public String getName() {
        return name;
    }

    /** The argument type, or null for a literal. */
    public ArgumentType<?> getType() {
        return type;
    }

    /** What runs when a line ends here, or null. */
    public Command<S> getCommand() {
        return command;
    }

    /** Whether the source may see this node (and so anything below it). */
    public boolean canUse(S source) {
        return requirement.test(source);
    }

    /** The children in the order they were added. */
    public Collection<CommandNode<S>> getChildren() {
        return Collections.unmodifiableCollection(children.values());
    }

    /**
     * Adds a child. A child of the same name already there takes the new one's children (merged
     * the same way) and its command if it has one; it keeps its own requirement.
     */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.name);
        if (existing == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) {
            existing.command = node.command;
        }
        for (CommandNode<S> child : node.children.values()) {
            existing.addChild(child);
        }
    }
}
