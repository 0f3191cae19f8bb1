// Stand-in for Brigadier's command nodes, their builders and Command: a literal (no type) or argument node.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.ToIntFunction;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private ToIntFunction<CommandContext<S>> command;
    private CommandNode<S> redirect;

    public CommandNode(String name, ArgumentType<?> type) {
        this.name = name;
        this.type = type;
    }

    public CommandNode<S> then(CommandNode<S> child) {
        // A child with the same name replaces the old one here; Brigadier merges the two instead.
        children.put(child.name, child);
        return this;
    }

    public CommandNode<S> executes(ToIntFunction<CommandContext<S>> command) {
        this.command = command;
        return this;
    }

    public CommandNode<S> redirect(CommandNode<S> target) {
        this.redirect = target;
        return this;
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    public ToIntFunction<CommandContext<S>> getCommand() {
        return command;
    }

    // the child taking this word, a literal of that name else an argument, following a redirect
    public CommandNode<S> parse(String word, Map<String, Object> arguments) throws CommandSyntaxException {
        if (redirect != null) {
            return redirect.parse(word, arguments);
        }
        CommandNode<S> literal = children.get(word);
        if (literal != null && literal.type == null) {
            return literal;
        }
        // Only the first argument child is tried; Brigadier tries each one and keeps the best
        // parse.
        for (CommandNode<S> child : children.values()) {
            if (child.type != null) {
                arguments.put(child.name, child.type.parse(word));
                return child;
            }
        }
        throw new CommandSyntaxException("Unknown or incomplete command, at: " + word);
    }
}
