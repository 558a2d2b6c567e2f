/*
 * Checks the rules that the boss config and the pokeislesboss command rely on. Each test loads
 * bosses JSON through TestConfig.use, which replaces IxbeNiaBossEngine.CONFIG, and then reads
 * profiles, skill bindings, the rewritten bosses.json or the server log. The command tests run
 * commands on an ExampleHost and steer permission answers through the static
 * IxbeNiaRanksMod.RANKS.decisions map. That map is shared by every test in the run, so it is
 * emptied after each one.
 */
package com.ixbenia.bossengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixbenia.bossengine.config.BossConfig;
import com.ixbenia.bossengine.config.BossProfile;
import com.ixbenia.bossengine.config.BossSkillBinding;
import com.ixbenia.ranks.IxbeNiaRanksMod;

import example.ExampleHost;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.class_2168;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The rules the config and the command rest on: id sanitizing, fallback profiles, config normalising, permission fallbacks. */
class ConfigRulesTest {
    /**
     * The last test stores a false decision for every command node, and any later test would
     * inherit those denials unless the map is cleared here.
     */
    @AfterEach
    void reset() {
        IxbeNiaRanksMod.RANKS.decisions.clear();
    }

    @Test
    void idsAreSanitizedAndUnknownIdsGetNamedFallbackProfiles() throws Exception {
        TestConfig.use(null, null);
        // A path is cut at the last backslash or slash, and the extension is removed regardless of
        // case. The rest is lowercased with spaces turned into underscores, so "Bosses\\Fire
        // Golem.BBMODEL" becomes "fire_golem".
        assertEquals("fire_golem", BossProfile.sanitizeId("Bosses\\Fire Golem.BBMODEL"));
        assertEquals("storm_drake", BossProfile.sanitizeId("a/b/Storm.Drake.bbmodel"));
        assertEquals("ice-queen_2", BossProfile.sanitizeId("Ice-Queen_2"));
        // Null input and a path ending in a separator both leave nothing to keep, so both fall
        // back to "custom_boss".
        for (String empty : new String[] {null, "dir/"}) assertEquals("custom_boss", BossProfile.sanitizeId(empty));
        // The first pass removes only the last ".bbmodel" and turns the remaining dot into an
        // underscore, giving "x_bbmodel". The second pass leaves that unchanged, so sanitizing is
        // idempotent on its own output.
        assertEquals("x_bbmodel", BossProfile.sanitizeId(BossProfile.sanitizeId("X.bbmodel.bbmodel")));

        // An unknown name gets a generated profile: the sanitized id, a title-cased display name,
        // the id plus ".bbmodel" as its blueprint, 250 health and no sentinel skill set.
        BossProfile knight = IxbeNiaBossEngine.CONFIG.getProfile("Dark Knight.bbmodel");
        assertEquals(List.of("dark_knight", "Dark Knight", "dark_knight.bbmodel"), List.of(knight.id, knight.displayName, knight.blueprint));
        assertEquals(250.0, knight.maxHealth);
        assertFalse(knight.useSentinelSkillSet);
        // Runs of dashes and underscores act as one word break and are dropped at both ends, so
        // "-fire--golem__" displays as "Fire Golem".
        assertEquals("Fire Golem", IxbeNiaBossEngine.CONFIG.getProfile("-fire--golem__").displayName);
        // "___" survives sanitizing as a non-empty id, so it keeps that id and blueprint, but with
        // no letters it has no words and falls back to "Custom Boss" as its display name.
        BossProfile unnamed = IxbeNiaBossEngine.CONFIG.getProfile("___");
        assertEquals(List.of("___", "Custom Boss", "___.bbmodel"), List.of(unnamed.id, unnamed.displayName, unnamed.blueprint));
        // Lookup ignores case and hands back the very same built-in profile object for both
        // spellings.
        assertSame(IxbeNiaBossEngine.CONFIG.getProfile("gilded_sentinel"), IxbeNiaBossEngine.CONFIG.getProfile("GILDED_SENTINEL"));
        assertTrue(IxbeNiaBossEngine.CONFIG.getProfile("gilded_sentinel").useSentinelSkillSet);
    }

    @Test
    void loadingNormalisesProfilesAndBindingsAndWritesThemBack() throws Exception {
        // The first profile has a path-like id, a blank blueprint, a null skill entry and
        // out-of-range numbers; the second profile sanitizes to the same id.
        TestConfig.use("""
                {"bosses":[
                  {"id":"Models/Lava Lord.bbmodel","blueprint":" ","skills":[null,
                    {"id":"","trigger":"onDamaged","skill":"Power-Strike","intervalTicks":0,"cooldownTicks":-5,"chance":2.5,
                     "minHealthPercent":75,"maxHealthPercent":0.25,"minPhase":0,"maxPhase":-3,"signal":null,"conditions":null,"steps":null},
                    {"id":"Big Slam","trigger":" ","chance":-1,"minHealthPercent":150,"maxHealthPercent":-2,"signal":"~MySignal",
                     "minPhase":3,"maxPhase":2}]},
                  {"id":"lava_lord","displayName":"Second"}]}""", null);
        BossConfig config = IxbeNiaBossEngine.CONFIG;
        // Both entries share one id, so it is listed once. getProfile answers with the later entry
        // ("Second"), while bosses still starts with the normalised first entry.
        assertEquals(List.of("lava_lord"), config.availableBossIds());
        assertEquals("Second", config.getProfile("lava_lord").displayName);
        BossProfile lord = config.bosses.getFirst();
        assertEquals(List.of("lava_lord", "lava_lord.bbmodel"), List.of(lord.id, lord.blueprint));
        // A null binding stays in the list as null, yet it still counts: the blank-id binding
        // after it is named by its 1-based position, giving "skill_binding_2".
        assertNull(lord.skills.getFirst());

        BossSkillBinding damaged = lord.skills.get(1);
        assertEquals(List.of("skill_binding_2", "damaged", "power_strike", ""), List.of(damaged.id, damaged.trigger, damaged.skill, damaged.signal));
        // intervalTicks 0 is raised to 1 and cooldown -5 to 0, minPhase 0 becomes 1, and maxPhase
        // -3 is lifted to that minPhase.
        assertEquals(List.of(1, 0, 1, 1), List.of(damaged.intervalTicks, damaged.cooldownTicks, damaged.minPhase, damaged.maxPhase));
        // Chance 2.5 is capped at 1.0. The health bounds end as 0.75 and 0.25; because the minimum
        // then exceeds the maximum, the two are swapped.
        assertEquals(List.of(1.0, 0.25, 0.75), List.of(damaged.chance, damaged.minHealthPercent, damaged.maxHealthPercent));
        assertTrue(damaged.conditions.isEmpty() && damaged.steps.isEmpty());

        BossSkillBinding slam = lord.skills.get(2);
        // A blank trigger defaults to "timer", and "~MySignal" loses its leading symbol and splits
        // at the case change into "my_signal".
        assertEquals(List.of("big_slam", "timer", "my_signal"), List.of(slam.id, slam.trigger, slam.signal));
        assertEquals(List.of(0.0, 0.0, 1.0), List.of(slam.chance, slam.minHealthPercent, slam.maxHealthPercent));
        // Unlike the health bounds, a phase range of 3 to 2 is not swapped: the maximum is raised
        // to the minimum.
        assertEquals(List.of(3, 3), List.of(slam.minPhase, slam.maxPhase));

        // Loading writes the normalised values back, so the file now holds the generated
        // blueprint, binding id and trigger.
        String written = Files.readString(BossConfig.configDir().resolve("bosses.json"));
        assertTrue(written.contains("\"lava_lord.bbmodel\"") && written.contains("\"skill_binding_2\"") && written.contains("\"damaged\""));

        // Empty text, an empty list and a null list all leave only the built-in gilded_sentinel.
        for (String empty : new String[] {"", "{\"bosses\":[]}", "{\"bosses\":null}"}) {
            TestConfig.use(empty, null);
            assertEquals(List.of("gilded_sentinel"), IxbeNiaBossEngine.CONFIG.availableBossIds(), empty);
        }
    }

    @Test
    void nullProfileEntriesAreSkippedAndAListWithNoIdsSaysSo() throws Exception {
        ExampleHost host = ExampleHost.start("Lister", 4);
        TestConfig.use("{\"bosses\":[null,{\"id\":\"ice_queen\"}]}", null);
        assertEquals(1, host.command("pokeislesboss list"));
        // The id sits on the line before the last one in the log.
        assertEquals("ice_queen", host.server().log.get(host.server().log.size() - 2));
        TestConfig.use("{\"bosses\":[null]}", null);
        assertEquals(1, host.command("pokeislesboss list"));
        // When every entry is null, no ids remain and the listing says so instead of printing an
        // empty line.
        assertEquals("No boss blueprints found.", host.server().log.get(host.server().log.size() - 2));
    }

    @Test
    void nonPlayerSourcesSkipTheRanksModAndUseTheirLevel() throws Exception {
        // Every op-level check in CommandTest already runs through a ranks answer of null (no decision recorded).
        TestConfig.use(null, null);
        ExampleHost host = ExampleHost.start("Ranked", 4);
        // With no decision recorded the spawn succeeds, which leaves one boss for the clear run
        // further down.
        assertEquals(1, host.command("pokeislesboss spawn gilded_sentinel"));
        for (String node : new String[] {"", ".reload", ".list", ".spawn", ".clear_near", ".clear"}) {
            IxbeNiaRanksMod.RANKS.decisions.put("command.pokeislesboss" + node, false);
        }
        // A player source is denied (-1) once the ranks answer is false, whatever its level.
        assertEquals(-1, host.command("pokeislesboss list"));

        MinecraftServer server = host.server();
        // The source from server.method_3739 is not a player, so the false decisions do not apply
        // to it. clear removes the boss spawned above, while clear_near still refuses because it
        // requires a player.
        assertEquals(List.of("Removed 1 boss entities."), said(server, server.method_3739(), "pokeislesboss clear"));
        assertEquals(List.of("[error] clear_near must be run by a player."), said(server, server.method_3739(), "pokeislesboss clear_near"));
        // This non-player source is built with 1 in place of a level. The command fails to parse
        // at its first word, so for such sources their own level decides access, not the ranks
        // mod.
        class_2168 block = new class_2168(server, server.getOverworld(), null, 1, "Block");
        assertEquals(List.of("[error] Unknown or incomplete command at 'pokeislesboss': 'pokeislesboss clear'"),
                said(server, block, "pokeislesboss clear"));
    }

    /**
     * Runs a command and returns only the log lines it added. The copy is needed because subList
     * is a live view over the log, which the next command would grow.
     */
    private static List<String> said(MinecraftServer server, class_2168 source, String command) {
        int before = server.log.size();
        server.method_3734().method_44252(source, command);
        return List.copyOf(server.log.subList(before, server.log.size()));
    }
}
