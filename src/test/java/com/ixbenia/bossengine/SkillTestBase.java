/*
 * Builds the test configs from compact pieces: st() makes a step, w() puts step fields in front of
 * it, and on() wraps steps in a binding. use() writes both files through TestConfig and reloads
 * them. spawn() runs the host's spawn command and takes the newest entity. signal(), checks() and
 * verdicts() drive it, and var() reads results back from its saved NBT.
 */
package com.ixbenia.bossengine;

import com.ixbenia.bossengine.entity.BossEntity;
import com.ixbenia.bossengine.skill.BossSkillEngine;

import example.ExampleHost;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2487;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeEach;

/** The skill test classes' setup: a fresh host, and builders for bosses.json and skills.json (JSON here uses ' for "). */
abstract class SkillTestBase {
    ExampleHost host;
    /**
     * The boss under test; signal() and verdicts() act on whatever the test last assigned here
     * from spawn().
     */
    BossEntity a;

    @BeforeEach
    void start() throws Exception {
        host = ExampleHost.start("Player", 4);
    }

    /**
     * Turns every ' into ", so no text inside these JSON strings can hold an apostrophe.
     */
    static String q(String json) {
        return json.replace('\'', '"');
    }

    /** bosses.json: a still probe profile "skiller" with these bindings plus an idle "dummy"; skills.json: settings and skills. */
    static void use(String bindings, String settings, String skills) {
        // Shared profile prefix ending in 'id': so the name follows directly; dummy closes right
        // after its id, with no skills.
        String p = "{'useSentinelSkillSet':false,'movementSpeed':0,'maxHealth':100,'id':";
        TestConfig.use(q("{'bosses':[" + p + "'skiller','skills':[" + bindings + "]}," + p + "'dummy'}]}"),
                q("{'settings':{" + settings + "},'skills':{" + skills + "}}"));
    }

    static String st(String mechanic, String targeter, String options) {
        return "{'mechanic':'" + mechanic + "','targeter':'" + targeter + "','options':{" + options + "}}";
    }

    /** The step with more step fields (delayTicks, repeat, conditions) in front. */
    static String w(String fields, String step) {
        // Splices fields in after the step's opening brace: w("'delayTicks':2",
        // "{'mechanic':...}") gives "{'delayTicks':2,'mechanic':...}"; empty fields would leave a
        // stray comma.
        return "{" + fields + "," + step.substring(1);
    }

    /** A binding; extra holds more binding fields, each ending in a comma. */
    static String on(String trigger, String extra, String... steps) {
        // For example, on("signal", "'signal':'g',", s) gives
        // {'trigger':'signal','signal':'g','steps':[s]}.
        return "{'trigger':'" + trigger + "'," + extra + "'steps':[" + String.join(",", steps) + "]}";
    }

    static String m(String text) {
        return st("message", "nearest_player", "'includeCreative':true,'message':'" + text + "'");
    }

    static String set(String key, String value) {
        // Targets self, so the value lands on the boss that var() reads.
        return st("set_variable", "self", "'key':'" + key + "','value':'" + value + "'");
    }

    static String c(String condition, String options) {
        return "{'condition':'" + condition + "','options':{" + options + "}}";
    }

    /** Signal "c": a step per condition (on the given targeter, or "targeter|condition") sets variable c<i> to T when it passes. */
    static String checks(String targeter, String... conditions) {
        List<String> steps = new ArrayList<>();
        for (int i = 0; i < conditions.length; i++) {
            // A bare condition gets targeter + "|" in front, and the split keeps only the first |
            // as separator. So "nearest_player|{...}" gives targeter nearest_player and condition
            // {...}.
            String[] row = (conditions[i].startsWith("{") ? targeter + "|" : "").concat(conditions[i]).split("\\|", 2);
            // Emptied first, so a T from an earlier signal cannot carry over; verdicts() reads
            // empty as F.
            steps.add(set("c" + i, ""));
            steps.add(w("'conditions':[" + row[1] + "]", st("set_variable", row[0], "'key':'c" + i + "','value':'T'")));
        }
        return on("signal", "'signal':'c',", steps.toArray(String[]::new));
    }

    String verdicts(int rows, class_1297 source) {
        signal("c", source);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows; i++) out.append(var(a, "c" + i).isEmpty() ? 'F' : 'T');
        return out.toString();
    }

    BossEntity spawn(String id) {
        host.command("pokeislesboss spawn " + id);
        BossEntity boss = (BossEntity) host.world().getEntities().getLast();
        // Seeds the boss's random source with 7 so chance and random picks repeat from run to run.
        boss.method_59922().setSeed(7);
        return boss;
    }

    class_3222 player(String name, double x, double z) {
        class_3222 player = new class_3222(host.world(), name, UUID.randomUUID(), 0);
        player.setPosition(x, 0, z);
        host.world().addPlayer(player);
        return player;
    }

    static String var(BossEntity boss, String key) {
        // Reads through the NBT the boss writes, under IxbeNiaSkillRuntime then Variables.
        return boss.writeNbt(new class_2487()).method_10562("IxbeNiaSkillRuntime").method_10562("Variables").method_10558(key);
    }

    static class_1282 hit(class_3222 by) {
        return by.method_48923().playerAttack(by);
    }

    void signal(String name, class_1297 source) {
        BossSkillEngine.signal(a, name, source);
    }

    List<String> msgs() {
        return host.player().messages;
    }

    static String effects(class_1309 living) {
        return living.getStatusEffects().stream().map(e -> e.getEffectType().value().getName() + " " + e.getDuration() + " " + e.getAmplifier()).toList().toString();
    }
}
