// Small working replacement for Brigadier's CommandDispatcher: holds the command tree, parses a typed line
// (words parted by single spaces) and runs its command, and completes a partly typed line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Runs a typed line, without its leading slash. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, String> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = parse(input.split(" ", -1), source, arguments);
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Completions of the last word of a partly typed line, sorted; a provider that throws adds none. */
    public Suggestions getCompletionSuggestions(String input, S source) {
        String[] words = input.split(" ", -1);
        Map<String, String> arguments = new HashMap<>();
        Set<String> result = new TreeSet<>();
        try {
            ArgumentBuilder<S, ?> node = parse(Arrays.copyOf(words, words.length - 1), source, arguments);
            CommandContext<S> context = new CommandContext<>(source, arguments);
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                if (child.getRequirement().test(source)) {
                    try {
                        result.addAll(child.listSuggestions(context, new SuggestionsBuilder(words[words.length - 1])).join().getList());
                    } catch (Exception e) {
                        // No suggestions from this node.
                    }
                }
            }
        } catch (CommandSyntaxException e) {
            // The words before the last do not parse: nothing to complete.
        }
        return new Suggestions(List.copyOf(result));
    }

    private ArgumentBuilder<S, ?> parse(String[] words, S source, Map<String, String> arguments)
            throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = root;
        for (String word : words) {
            ArgumentBuilder<S, ?> parent = node;
            node = parent.getArguments().stream().filter(child -> child.matches(word)).findFirst()
                    .orElseThrow(() -> new CommandSyntaxException(parent == root ? "Unknown command: " + word
                            : parent.getArguments().isEmpty() ? "Trailing data: " + word
                            : "Invalid argument: " + word));
            // A node the source may not use fails here with its own message. Brigadier skips such
            // nodes, so there the line fails as unknown or incorrect instead.
            if (!node.getRequirement().test(source)) {
                throw new CommandSyntaxException("You do not have permission to use: " + word);
            }
            if (node instanceof RequiredArgumentBuilder<?> argument) {
                arguments.put(argument.getName(), word);
            }
        }
        return node;
    }
}
