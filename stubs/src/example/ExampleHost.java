// Example host for the mod (not part of it): plays the game like single-player, on the host stand-ins in stubs/.
package example;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Start options: --name NAME (default Player), --op LEVEL (default 4). Each console line runs as that
 * player's command, with or without a leading "/"; a line ending in a space lists the suggestions for
 * the next word. The world ticks 20 times a second; end of input stops the host.
 */
public final class ExampleHost {
    /** The mod's entrypoints run once per process, as the game runs them once. */
    private static boolean initialized;
    private static JsonObject modJson;

    private final MinecraftServer server = new MinecraftServer();
    private final class_3222 player;
    private final ExampleClient client;
    private final ConcurrentLinkedQueue<String> pending = new ConcurrentLinkedQueue<>();
    private volatile boolean inputClosed;

    private ExampleHost(String name, int opLevel) throws Exception {
        boolean firstStart = !initialized;
        initialized = true;
        if (firstStart) {
            modJson = readModJson();
            for (String className : entrypoints(modJson, "main")) {
                ((ModInitializer) newInstance(className)).onInitialize();
            }
        }
        class_2170 commands = server.method_3734();
        CommandRegistrationCallback.EVENT.invoker().register(commands.getDispatcher(), null, class_2170.class_5364.ALL);

        class_3218 world = server.getOverworld();
        player = new class_3222(world, name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), opLevel);
        player.setPosition(0.0, 0.0, 0.0);
        world.addPlayer(player);

        client = new ExampleClient(server, player);
        if (firstStart) {
            for (String className : entrypoints(modJson, "client")) {
                ((ClientModInitializer) newInstance(className)).onInitializeClient();
            }
        }
        server.say("Started: " + name + " (op level " + opLevel + ") at (0, 0, 0) in minecraft:overworld.");
    }

    public static void main(String[] args) throws Exception {
        String name = "Player";
        int opLevel = 4;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--name" -> name = args[i + 1];
                case "--op" -> opLevel = Integer.parseInt(args[i + 1]);
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        start(name, opLevel).run();
    }

    /** A fresh server, world and player; the first start in a process also initializes the mod. */
    public static ExampleHost start(String name, int opLevel) throws Exception {
        return new ExampleHost(name, opLevel);
    }

    public MinecraftServer server() {
        return server;
    }

    public class_3218 world() {
        return server.getOverworld();
    }

    public class_3222 player() {
        return player;
    }

    public ExampleClient client() {
        return client;
    }

    /** One server tick followed by one client frame. */
    public void tick() {
        server.tick();
        client.frame();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    private void run() throws Exception {
        Thread input = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) pending.add(line);
            } catch (Exception exception) {
                server.say("Console closed: " + exception.getMessage());
            }
            inputClosed = true;
        }, "console");
        input.setDaemon(true);
        input.start();

        long next = System.nanoTime();
        while (true) {
            boolean closing = inputClosed;
            String line;
            while ((line = pending.poll()) != null) handle(line);
            if (closing && pending.isEmpty()) break;
            tick();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
        server.say("End of input: stopping.");
    }

    private void handle(String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        if (command.endsWith(" ") || command.isEmpty()) {
            server.say("Suggestions: " + String.join(", ", suggestions(command)));
        } else {
            command(command);
        }
    }

    /** Runs a console line as the player's command; the result, or -1 when the dispatcher refused it. */
    public int command(String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        server.say("> /" + command);
        try {
            int result = server.method_3734().getDispatcher().execute(command, player.method_5671());
            server.say("(result " + result + ")");
            return result;
        } catch (CommandSyntaxException exception) {
            server.say("[error] " + exception.getMessage());
            return -1;
        } catch (RuntimeException exception) {
            // As a server does, a command that throws is reported and the game goes on.
            server.say("[error] An unexpected error occurred trying to execute that command: " + exception);
            return -1;
        }
    }

    /** Completions for the last word of a partly typed command. */
    public List<String> suggestions(String partial) {
        class_2168 source = player.method_5671();
        return server.method_3734().getDispatcher().getCompletionSuggestions(partial, source).join().getList()
                .stream().map(Suggestion::getText).toList();
    }

    private static JsonObject readModJson() throws Exception {
        try (InputStream in = ExampleHost.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("fabric.mod.json is not on the classpath");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static List<String> entrypoints(JsonObject mod, String kind) {
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        JsonArray list = entrypoints == null ? null : entrypoints.getAsJsonArray(kind);
        return list == null ? List.of() : list.asList().stream().map(element -> element.getAsString()).toList();
    }

    private static Object newInstance(String className) throws Exception {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }
}
