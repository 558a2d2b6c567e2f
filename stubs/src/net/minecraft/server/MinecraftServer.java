// Stand-in for the host's MinecraftServer: owns the command manager and the overworld, and says what the host prints.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3218;

public class MinecraftServer {
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final class_2170 commandManager;
    private final class_3218 overworld;

    public MinecraftServer() {
        this.commandManager = new class_2170();
        this.overworld = new class_3218(this);
    }

    public class_2170 method_3734() {
        return commandManager;
    }

    public class_2168 method_3739() {
        return new class_2168(this, getOverworld(), null, 4, "Server");
    }

    public class_3218 getOverworld() {
        return overworld;
    }

    public void say(String line) {
        log.add(line);
        System.out.println(line);
    }

    /**
     * Ticks only the overworld, unlike the host server, whose tick also runs every other world.
     */
    public void tick() {
        overworld.tick();
    }
}
