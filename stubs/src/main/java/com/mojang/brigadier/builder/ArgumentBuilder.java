// Stand-in for Brigadier's ArgumentBuilder (host API; the host can't be had here).
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Builds a command node with its children, requirement and command; each call returns the builder. */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    /** Adds a child that may follow this node's word. */
    public T then(ArgumentBuilder<S, ?> argument) {
        // Keeps the builder and builds it only with this node, unlike Brigadier, which builds the
        // child at once, so later changes to it still count here.
        arguments.add(argument);
        return getThis();
    }

    /** Hides this node, and everything below it, from sources that fail the test. */
    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    /** What runs when a line ends on this node. */
    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    protected abstract T getThis();

    /** The node with its children, built as the builders stand now. */
    public abstract CommandNode<S> build();

    /** Builds a node of this builder's requirement, command and children. */
    protected CommandNode<S> build(String name, ArgumentType<?> type) {
        CommandNode<S> node = new CommandNode<>(name, type, requirement, command);
        for (ArgumentBuilder<S, ?> argument : arguments) {
            node.addChild(argument.build());
        }
        return node;
    }
}
