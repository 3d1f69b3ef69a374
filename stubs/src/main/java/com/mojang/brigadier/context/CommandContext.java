// Small working replacement for Brigadier's CommandContext: the source and the parsed arguments of a typed line.
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, String> arguments;

    public CommandContext(S source, Map<String, String> arguments) {
        this.source = source;
        this.arguments = arguments;
    }

    public S getSource() {
        return source;
    }

    public String getArgument(String name) {
        // An unknown name gives null here. Brigadier throws.
        return arguments.get(name);
    }
}
