/*
 * Tests the boss engine's server entrypoint and its pokeislesboss command on a fresh example host
 * per test, started as an op-level-4 player. Each test writes bosses.json or blueprint files in
 * the shared config folder, runs commands through the host, and reads the text printed to the
 * server log. A reply strips the echoed input and the closing result line. The first test instead
 * runs the example in a separate JVM in a temporary folder, so start-up and default-file writing
 * happen from nothing. Cleanup removes the named blueprint files and any permission answers given
 * to the ranks mod.
 */
package com.ixbenia.bossengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixbenia.bossengine.config.BossConfig;
import com.ixbenia.bossengine.entity.BossEntity;
import com.ixbenia.ranks.IxbeNiaRanksMod;

import example.ExampleHost;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_1297;
import net.minecraft.class_5134;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server entrypoint and the command's jobs, run through the example host's start, dispatcher and config folder. */
class CommandTest {
    /**
     * Covers a space with capitals, an upper-case extension, a plain name and a non-.bbmodel file.
     * The list test shows how each is cleaned or skipped.
     */
    private static final String[] BLUEPRINTS = {"Fire Golem.bbmodel", "ALPHA.BBMODEL", "zeta.bbmodel", "readme.txt"};
    private ExampleHost host;

    @BeforeEach
    void start() throws Exception {
        TestConfig.use(null, null);
        host = ExampleHost.start("Tester", 4);
    }

    @AfterEach
    void reset() throws Exception {
        // The ranks answers are shared static state. Left in place, one test's grants and refusals
        // would decide the next test's commands.
        IxbeNiaRanksMod.RANKS.decisions.clear();
        for (String name : BLUEPRINTS) Files.deleteIfExists(BossConfig.blueprintsDir().resolve(name));
    }

    @Test
    void startWritesDefaultConfigRegistersTypesAttributesEggAndReplacesUnreadableConfig(@TempDir Path dir) throws Exception {
        // A fresh process in an empty folder, exactly as the README starts it (without the test classes).
        assertTrue(runExample(dir, "pokeislesboss list").lines().toList().contains("gilded_sentinel"));
        Path config = dir.resolve("config/ixbenia-boss-engine");
        JsonObject bosses = JsonParser.parseString(Files.readString(config.resolve("bosses.json"))).getAsJsonObject();
        JsonObject sentinel = bosses.getAsJsonArray("bosses").get(0).getAsJsonObject();
        assertEquals("gilded_sentinel", sentinel.get("id").getAsString());
        assertEquals(1000.0, sentinel.get("maxHealth").getAsDouble());
        JsonObject skills = JsonParser.parseString(Files.readString(config.resolve("skills.json"))).getAsJsonObject();
        assertFalse(skills.getAsJsonObject("skills").getAsJsonObject("example_power_strike").get("enabled").getAsBoolean());
        assertTrue(Files.isDirectory(config.resolve("blueprints")));

        // An unreadable bosses.json at start is replaced by the defaults; an unreadable skills.json is kept.
        Path broken = Files.createDirectories(dir.resolve("broken/config/ixbenia-boss-engine"));
        Files.writeString(broken.resolve("bosses.json"), "{ \"bosses\": [ {\"id\": ");
        Files.writeString(broken.resolve("skills.json"), "{ \"skills\": {\"mine\": ");
        assertTrue(runExample(broken.getParent().getParent(), "pokeislesboss list").lines().toList().contains("gilded_sentinel"));
        // The replaced file matches byte for byte the default written by the first run.
        assertEquals(Files.readString(config.resolve("bosses.json")), Files.readString(broken.resolve("bosses.json")));
        // The broken skills.json is left exactly as written.
        assertEquals("{ \"skills\": {\"mine\": ", Files.readString(broken.resolve("skills.json")));

        // Registrations made by onInitialize in this process.
        assertSame(IxbeNiaBossEngine.CUSTOM_BOSS, class_7923.field_41177.get(IxbeNiaBossEngine.id("custom_boss")));
        assertSame(IxbeNiaBossEngine.BOSS_VFX, class_7923.field_41177.get(IxbeNiaBossEngine.id("boss_vfx")));
        assertSame(IxbeNiaBossEngine.CUSTOM_BOSS_SPAWN_EGG, class_7923.field_41178.get(IxbeNiaBossEngine.id("custom_boss_spawn_egg")));
        assertEquals(1000.0, FabricDefaultAttributeRegistry.get(IxbeNiaBossEngine.CUSTOM_BOSS).getBaseValues().get(class_5134.field_23716));
        FabricItemGroupEntries spawnEggs = new FabricItemGroupEntries();
        // Firing the event for the group into a new entries object collects what the mod
        // registered for that group.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40205).invoker().modifyEntries(spawnEggs);
        assertTrue(spawnEggs.getItems().contains(IxbeNiaBossEngine.CUSTOM_BOSS_SPAWN_EGG));
    }

    @Test
    void listShowsConfiguredIdsAndBlueprintFilesSanitizedAndSorted() throws Exception {
        TestConfig.use("{\"bosses\":[{\"id\":\"zeta\"},{\"id\":\"Gilded Sentinel\"}]}", null);
        for (String name : BLUEPRINTS) Files.writeString(BossConfig.blueprintsDir().resolve(name), "{}");
        // Config ids and blueprint file names merge into one list. "Gilded Sentinel" and "Fire
        // Golem" become lowercase with underscores, ".BBMODEL" is matched in any case, readme.txt
        // is left out, and the result is sorted.
        assertEquals("alpha, fire_golem, gilded_sentinel, zeta", reply("pokeislesboss list"));
    }

    @Test
    void spawnUsesConfiguredOrFallbackProfileSuggestsListedIdsAndNeedsAPlayer() throws Exception {
        TestConfig.use("{\"bosses\":[{\"id\":\"ice_queen\",\"displayName\":\"Ice Queen\",\"blueprint\":\"frost/queen.bbmodel\","
                + "\"maxHealth\":500}]}", null);
        Files.writeString(BossConfig.blueprintsDir().resolve("Fire Golem.bbmodel"), "{}");
        // Spawn suggestions must equal exactly what list prints, in the same order.
        assertEquals(List.of(reply("pokeislesboss list").split(", ")), host.suggestions("pokeislesboss spawn "));

        host.player().setPosition(4.0, 0.0, -7.5);
        assertEquals("Spawned Ice Queen using frost/queen.bbmodel.", reply("pokeislesboss spawn ice_queen"));
        BossEntity queen = bosses().getFirst();
        assertEquals("ice_queen", queen.getBossId());
        assertEquals(500.0F, queen.method_6063());
        // The boss takes maxHealth 500 from the profile and stands where the player stood.
        assertEquals(host.player().method_19538(), queen.method_19538());

        // "Fire-Golem" has no profile, so a fallback is built. Its id is fire-golem, its blueprint
        // is fire-golem.bbmodel and its display name is "Fire Golem".
        assertEquals("Spawned Fire Golem using fire-golem.bbmodel.", reply("pokeislesboss spawn Fire-Golem"));
        assertEquals("fire-golem", bosses().get(1).getBossId());

        int before = host.server().log.size();
        // The server's own command source is not a player. It gets the error line, and no third
        // boss appears.
        host.server().method_3734().method_44252(host.server().method_3739(), "pokeislesboss spawn ice_queen");
        assertEquals(List.of("[error] This command must be run by a player."), host.server().log.subList(before, host.server().log.size()));
        assertEquals(2, bosses().size());
    }

    @Test
    void clearNearRemovesBossesWithin96BlocksAndClearRemovesAllBosses() {
        for (int i = 0; i < 3; i++) reply("pokeislesboss spawn gilded_sentinel");
        bosses().get(1).setPosition(200.0, 0.0, 0.0);
        bosses().get(2).setPosition(200.0, 0.0, 0.0);
        // A non-boss entity checks that neither clear touches entities other than bosses.
        class_1297 vfx = IxbeNiaBossEngine.BOSS_VFX.method_5883(host.world());
        host.world().method_8649(vfx);

        // Only the boss left near the player is within 96 blocks. The two at x 200 remain.
        assertEquals("Removed 1 boss entities.", reply("pokeislesboss clear_near"));
        assertEquals(200.0, bosses().getFirst().method_23317());
        assertEquals("Removed 2 boss entities.", reply("pokeislesboss clear"));
        assertTrue(bosses().isEmpty());
        assertTrue(host.world().getEntities().contains(vfx));
    }

    @Test
    void reloadRereadsBossesJson() throws Exception {
        Files.writeString(BossConfig.configDir().resolve("bosses.json"), "{\"bosses\":[{\"id\":\"gilded_sentinel\"},"
                + "{\"id\":\"frost_wyrm\",\"displayName\":\"Frost Wyrm\",\"blueprint\":\"wyrm.bbmodel\"}]}");
        // The new file is not read until reload runs.
        assertEquals("gilded_sentinel", reply("pokeislesboss list"));
        assertEquals("Reloaded Poke Isles boss profiles.", reply("pokeislesboss reload"));
        assertEquals("frost_wyrm, gilded_sentinel", reply("pokeislesboss list"));
        assertEquals(List.of("frost_wyrm", "gilded_sentinel"), host.suggestions("pokeislesboss spawn "));
        assertEquals("Spawned Frost Wyrm using wyrm.bbmodel.", reply("pokeislesboss spawn frost_wyrm"));
    }

    @Test
    void opLevelTwoAllowsEverySubcommandBelowIsRefusedAndRanksDecidePerNode() throws Exception {
        List<String> all = List.of("reload", "list", "spawn gilded_sentinel", "clear_near", "clear");
        ExampleHost two = ExampleHost.start("Two", 2);
        // -1 marks a refused command. At op level 2 every subcommand passes.
        for (String sub : all) assertNotEquals(-1, two.command("pokeislesboss " + sub), sub);
        ExampleHost one = ExampleHost.start("One", 1);
        for (String sub : all) assertEquals(-1, one.command("pokeislesboss " + sub), sub);
        // Below level 2 the subcommands are hidden from suggestions, and the root itself is
        // hidden.
        assertEquals(List.of(), one.suggestions("pokeislesboss "));
        assertFalse(one.suggestions("").contains("pokeislesboss"));

        // With the ranks mod present its answer wins over the op level; nodes it has no answer for fall back.
        IxbeNiaRanksMod.RANKS.decisions.put("command.pokeislesboss.spawn", true);
        IxbeNiaRanksMod.RANKS.decisions.put("command.pokeislesboss.clear", false);
        ExampleHost zero = ExampleHost.start("Zero", 0);
        // The ranks grant lets op level 0 see and run spawn. list has no rank answer, so it falls
        // back to op level 0 and is refused.
        assertEquals(List.of("spawn"), zero.suggestions("pokeislesboss "));
        assertEquals(1, zero.command("pokeislesboss spawn gilded_sentinel"));
        assertEquals(-1, zero.command("pokeislesboss list"));
        // The refusal for clear beats the op level 4 of the main host. Its list, with no rank
        // answer, still passes.
        assertEquals(-1, host.command("pokeislesboss clear"));
        assertEquals(1, host.command("pokeislesboss list"));
    }

    private List<BossEntity> bosses() {
        // Bosses come in the world's entity order, which the tests use to pick the first or later
        // spawns.
        return host.world().getEntities().stream().filter(BossEntity.class::isInstance).map(BossEntity.class::cast).toList();
    }

    /** What the command printed, without the echoed input and the result line. */
    private String reply(String command) {
        int before = host.server().log.size();
        assertNotEquals(-1, host.command(command), command);
        // Skips the first new line, the echo, and the last, the result. A command printing nothing
        // gives an empty string.
        List<String> lines = host.server().log.subList(before + 1, host.server().log.size() - 1);
        return String.join("\n", lines);
    }

    /** Runs the example in its own JVM in the given folder, with the lines as console input; returns what it printed. */
    private static String runExample(Path dir, String... lines) throws Exception {
        // Dropping test-classes from the classpath means the child runs with the main classes
        // only, without TestConfig.
        String classpath = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .filter(entry -> !entry.endsWith("test-classes")).collect(Collectors.joining(File.pathSeparator));
        // The working folder is dir, so the child's config/ixbenia-boss-engine is created under
        // it. Errors are merged into the same output.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classpath, "example.ExampleHost").directory(dir.toFile()).redirectErrorStream(true).start();
        // Closing stdin after the lines ends the console input.
        try (var stdin = process.getOutputStream()) {
            stdin.write((String.join("\n", lines) + "\n").getBytes());
        }
        // All output is read before waiting, so a full pipe cannot stall the child. The wait then
        // asserts it exits within 60 seconds.
        String output = new String(process.getInputStream().readAllBytes());
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        return output;
    }
}
