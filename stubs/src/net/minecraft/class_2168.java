// Stand-in for the host's ServerCommandSource: who runs a command (server, world, player or none, permission level).
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3218 world;
    private final class_3222 player;
    private final int permissionLevel;
    private final String name;

    public class_2168(MinecraftServer server, class_3218 world, class_3222 player, int permissionLevel, String name) {
        this.server = server;
        this.world = world;
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.name = name;
    }

    public boolean method_9259(int level) {
        return permissionLevel >= level;
    }

    public class_3222 method_44023() {
        return player;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException(() -> "A player is required to run this command here (source: " + name + ")");
        }
        return player;
    }

    public class_3218 method_9225() {
        return world;
    }

    public void method_9226(Supplier<class_2561> message, boolean broadcastToOps) {
        // The broadcastToOps flag is ignored, while Minecraft would also relay the feedback to
        // other operators.
        say(message.get().getString());
    }

    public void method_9213(class_2561 message) {
        say("[error] " + message.getString());
    }

    private void say(String line) {
        if (server != null) {
            server.say(line);
        } else {
            System.out.println(line);
        }
    }
}
