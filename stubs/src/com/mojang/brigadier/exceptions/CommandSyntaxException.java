// Stand-in for Brigadier's CommandSyntaxException: a command that could not be parsed or run; the message says why.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    /**
     * Brigadier's constructor also needs a CommandExceptionType; this one takes only the message.
     */
    public CommandSyntaxException(Message message) {
        super(message.getString());
    }
}
