// Small working replacement for Brigadier's StringArgumentType: a single word argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType {
    private StringArgumentType() {
    }

    /** One word: letters, digits and _ - . + */
    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name);
    }

    public boolean accepts(String word) {
        return word.matches("[0-9A-Za-z_.+-]+");
    }
}
