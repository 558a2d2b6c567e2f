// Stand-in for Brigadier's ArgumentCommandNode: a node that parses one word into a named argument.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final ArgumentType<T> type;
    private final SuggestionProvider<S> suggestionsProvider;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Predicate<S> requirement, Command<S> command,
                               SuggestionProvider<S> suggestionsProvider) {
        super(name, requirement, command);
        this.type = type;
        this.suggestionsProvider = suggestionsProvider;
    }

    public ArgumentType<T> getType() {
        return type;
    }

    /** The provider given to suggests(...), or null when there is none. */
    public SuggestionProvider<S> getCustomSuggestions() {
        return suggestionsProvider;
    }
}
