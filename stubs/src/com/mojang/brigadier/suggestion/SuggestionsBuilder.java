// Stand-in for Brigadier's SuggestionsBuilder: collects completions for the partly typed word, keeping those that start with it.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String remaining;
    private final List<Suggestion> suggestions = new ArrayList<>();

    public SuggestionsBuilder(String remaining) {
        this.remaining = remaining;
    }

    public SuggestionsBuilder suggest(String text) {
        // Filters by prefix and drops duplicates; Brigadier's suggest skips only text equal to the
        // typed word.
        if (text.startsWith(remaining) && suggestions.stream().noneMatch(s -> s.getText().equals(text))) {
            suggestions.add(new Suggestion(text));
        }
        return this;
    }

    public Suggestions build() {
        return new Suggestions(suggestions);
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
