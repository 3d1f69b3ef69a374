// Small working replacement for Brigadier's CommandSyntaxException: a typed line that does not parse, or a source that may not run it.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
