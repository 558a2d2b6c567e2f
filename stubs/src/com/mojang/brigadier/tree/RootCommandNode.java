// Stand-in for Brigadier's RootCommandNode: the nameless top of a dispatcher's tree; its children are the commands.
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super("", source -> true, null);
    }
}
