// Stand-in for Brigadier's CommandDispatcher: holds the command tree, runs typed commands word by word and lists completions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds the command under the root; a command with the same name replaces the earlier one. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Walks the tree one word (split on single spaces) at a time, skipping nodes the source may not use,
     * then runs the last node's command and returns its result.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        // Each argument takes exactly one space-separated word. Brigadier reads input with a
        // StringReader, so quoted or greedy arguments there can span spaces.
        for (String word : input.split(" ", -1)) {
            node = step(node, word, source, arguments, input);
        }
        Command<S> command = node.getCommand();
        if (command == null) {
            throw new CommandSyntaxException(() -> "Incomplete command: '" + input + "'");
        }
        return command.run(new CommandContext<>(source, arguments));
    }

    /**
     * Completions for the last (possibly empty) word: the permitted literal children starting with it, and what
     * the permitted argument children's suggestion providers offer for it. Unparsable input before it gives none.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        // Takes raw input and a source, whereas Brigadier's getCompletionSuggestions takes the
        // ParseResults from parse().
        String[] words = input.split(" ", -1);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        try {
            for (int i = 0; i < words.length - 1; i++) {
                node = step(node, words[i], source, arguments, input);
            }
        } catch (CommandSyntaxException exception) {
            return CompletableFuture.completedFuture(new Suggestions(List.of()));
        }

        String partial = words[words.length - 1];
        CommandContext<S> context = new CommandContext<>(source, arguments);
        SuggestionsBuilder literals = new SuggestionsBuilder(partial);
        List<Suggestion> found = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            if (child instanceof LiteralCommandNode<S>) {
                literals.suggest(child.getName());
            } else if (child instanceof ArgumentCommandNode<S, ?> argument && argument.getCustomSuggestions() != null) {
                SuggestionProvider<S> provider = argument.getCustomSuggestions();
                try {
                    found.addAll(provider.getSuggestions(context, new SuggestionsBuilder(partial)).join().getList());
                } catch (CommandSyntaxException exception) {
                    // A provider that cannot suggest anything here adds nothing.
                }
            }
        }
        List<Suggestion> all = new ArrayList<>(literals.build().getList());
        for (Suggestion suggestion : found) {
            if (all.stream().noneMatch(s -> s.getText().equals(suggestion.getText()))) {
                all.add(suggestion);
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(all));
    }

    /** The permitted child that the word matches: a literal of that name first, else an argument that parses it. */
    private CommandNode<S> step(CommandNode<S> node, String word, S source, Map<String, Object> arguments, String input)
            throws CommandSyntaxException {
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S> && child.canUse(source) && child.getName().equals(word)) {
                return child;
            }
        }
        CommandSyntaxException parseError = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof ArgumentCommandNode<S, ?> argument && child.canUse(source)) {
                try {
                    // The first argument child that parses wins; Brigadier parses every relevant
                    // child and chooses among the results.
                    arguments.put(argument.getName(), argument.getType().parse(word));
                    return child;
                } catch (CommandSyntaxException exception) {
                    if (parseError == null) {
                        parseError = exception;
                    }
                }
            }
        }
        if (parseError != null) {
            CommandSyntaxException cause = parseError;
            throw new CommandSyntaxException(() -> cause.getMessage() + " in '" + input + "'");
        }
        throw new CommandSyntaxException(() -> "Unknown or incomplete command at '" + word + "': '" + input + "'");
    }
}
