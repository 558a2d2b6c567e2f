/*
 * Tests the skill engine end to end. Each test writes bindings and settings through use(), spawns
 * the 'skiller' probe as a, and drives it with host ticks, signals, damage or interaction. It then
 * reads results back from the boss's saved variables, player messages, effects or tags. Most
 * bindings append one letter to variable v, so a single string records which bindings fired and in
 * what order.
 */
package com.ixbenia.bossengine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.class_1268;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

/** The engine's rules: gates, sentinels, normalising, option readers, interpolation, combinators and scheduling. */
class SkillRulesTest extends SkillTestBase {
    /**
     * Empties v on spawn so the letters that add() appends start from an empty string.
     */
    static final String INIT = on("spawn", "", set("v", ""));

    static String add(String letter) {
        return set("v", "{var.v}" + letter);
    }

    /**
     * A binding on signal 'g' behind the given gate fields, each ending in a comma. Every g
     * binding answers the same signal in listed order and appends letter when it passes.
     */
    static String g(String gates, String letter) {
        return on("signal", "'signal':'g'," + gates, add(letter));
    }

    @Test
    void gatesHoldPercentsNormaliseAndACooldownStartsOnlyWhenAllPass() {
        // Percents above 1 are hundredths (1.5 is 1.5%), inverted ranges swap, and a step's health condition reads them alike.
        use(String.join(",", INIT, g("'minHealthPercent':50,'maxHealthPercent':80,", "H"), g("'minPhase':2,'maxPhase':2,", "P"),
                g("'chance':0,", "C"), g("'id':'d','cooldownTicks':100,'conditions':[" + c("variable", "'key':'armed','value':'y'") + "],", "D"),
                g("'maxHealthPercent':1.5,", "A"), g("'minHealthPercent':80,'maxHealthPercent':20,", "B"),
                on("signal", "'signal':'g',", w("'conditions':[" + c("health", "'subject':'caster','min':65") + "]", add("S"))),
                g("", "|"), on("signal", "'signal':'arm',", set("armed", "y"))), "", "");
        a = spawn("skiller");
        host.tick();
        signal("g", null);
        a.method_5643(hit(host.player()), 30);
        a.setPhase(2);
        signal("arm", null);
        signal("g", null);
        signal("g", null);
        a.setPhase(3);
        a.method_5643(hit(host.player()), 30);
        signal("g", null);
        // Trace: at full health only S passes. After 30 damage (70 of 100), in phase 2 and armed,
        // H, P, D, B and S pass, and D's cooldown starts. The repeat loses only D. At 40 in phase
        // 3 only B passes, whose 80..20 range was swapped. A, capped at 1.5%, never fires, and D's
        // failed first try started no cooldown.
        assertEquals("S|HPDBS|HPBS|B|", var(a, "v"));
    }

    @Test
    void timersFireOnTheirFirstTickAndWaitAfterARejectedTryAndCooldownsEndOnTime() {
        use(String.join(",", INIT, on("timer", "'id':'l','intervalTicks':1000,", add("L")),
                on("timer", "'id':'g','intervalTicks':4,'minPhase':2,", add("G")),
                on("timer", "'id':'c','intervalTicks':1,'cooldownTicks':3,", add("C"))), "", "");
        a = spawn("skiller");
        host.tick();
        a.setPhase(2);
        host.tick(6);
        // L and C fire on the first tick. C's 3-tick cooldown lets it fire twice more in the next
        // six ticks. G, rejected in phase 1, waits a full 4-tick interval and then passes once,
        // between those two C runs.
        assertEquals("LCCGC", var(a, "v"));
    }

    @Test
    void bindingsWithoutAnIdKeepTheirOwnTimers() {
        use(String.join(",", INIT, on("timer", "'intervalTicks':1,", add("A")), on("timer", "'intervalTicks':1,", add("B"))), "", "");
        a = spawn("skiller");
        host.tick(2);
        // Both id-less timers fire on each tick, so neither holds back the other.
        assertEquals("ABAB", var(a, "v"));
    }

    @Test
    void skillMechanicTargeterSignalAndVariableKeysAreNormalised() {
        // All the spellings must meet. 'PowerStrike' answers 'power_strike'; 'setVariable',
        // '~Self' and 'Nearest Player' act as set_variable, self and nearest_player; 'MoodLevel'
        // is read as mood_level. The skill binding is listed first, so the variable exists before
        // the message reads it.
        use(String.join(",", "{'trigger':'interact','skill':'power_strike'}", on("interact", "", st("signal", "self", "'signal':'bigBang'")),
                on("signal", "'signal':'big_bang',", st("message", "Nearest Player", "'message':'{var.mood_level}'"))), "",
                "'PowerStrike':{'steps':[" + st("setVariable", "~Self", "'key':'MoodLevel','value':'hit'") + "]}");
        a = spawn("skiller");
        host.tick();
        a.interact(host.player(), class_1268.MAIN_HAND);
        assertEquals(List.of("hit"), msgs());
    }

    @Test
    void optionReadersFallBackOnValuesOfTheWrongType() {
        use(on("signal", "'signal':'o',", st("damage", "trigger", "'amount':{'x':1}"), st("damage", "trigger", "'amount':'3'"),
                st("damage", "trigger", "'amount':null"), st("status_effect", "trigger", "'durationTicks':{},'amplifier':'2'")), "", "");
        a = spawn("skiller");
        host.tick();
        signal("o", host.player());
        // Expects 15.0 health and slowness for 100 ticks at amplifier 2. The string '2' is read as
        // a number, while the empty object given for durationTicks falls back instead of failing
        // the step.
        assertEquals("15.0 [slowness 100 2]", host.player().method_6032() + " " + effects(host.player()));
    }

    @Test
    void interpolationFillsBuiltInsBeforeMetadataAndVariablesByTheirNormalisedKey() {
        use(String.join(",", on("spawn", "", set("PreSet", "v")), on("target_acquired", "", set("out",
                "{caster}|{boss_id}|{trigger}|{phase}|{health}|{max_health}|{target}|{target_uuid}|{x}|{var.pre_set}|{var.PreSet}|{owner}|{none}"))),
                "", "");
        a = spawn("skiller");
        host.tick();
        // The step targets self, so {target} and {target_uuid} give the boss's own name and UUID.
        // {var.pre_set} finds what was stored as PreSet, but {var.PreSet} stays as typed; {owner}
        // becomes empty and the unknown {none} is kept.
        assertEquals("custom_boss|skiller|target_acquired|1|100.0|100.0|custom_boss|" + a.method_5845() + "|0.0|v|{var.PreSet}||{none}",
                var(a, "out"));
    }

    @Test
    void combinatorsTreatEmptyListsAndDepthAsDocumented() {
        String never = "{'condition':'chance','negate':true,'options':{'chance':0}}";
        String chanceZero = "{'condition':'chance','options':{'chance':0}}";
        use(checks("self", "{'condition':'all'}", "{'condition':'any'}", "{'condition':'none'}", "{'condition':'not'}",
                "{'condition':'not','negate':true,'conditions':[{'condition':'always'}]}",
                "{'condition':'all','conditions':[{'condition':'all','conditions':[" + never + "]}]}",
                "{'condition':'all','conditions':[{'condition':'all','conditions':[{'condition':'all','conditions':[" + never + "]}]}]}",
                "{'condition':'moon','negate':true}", "{'condition':'all','conditions':[{'condition':'always'}," + chanceZero + "]}",
                "{'condition':'any','conditions':[" + chanceZero + ",{'condition':'always'}]}", "{'condition':'none','conditions':[" + chanceZero + "]}",
                "{'condition':'not','conditions':[{'condition':'always'}]}", "{'condition':'always','negate':true}"), "'maxRecursionDepth':2", "");
        a = spawn("skiller");
        host.tick();
        // Row by row: empty all and none pass, while empty any and not fail; a negated not over
        // always passes. never (a negated zero chance) passes two deep but fails three deep, past
        // maxRecursionDepth 2. An unknown condition fails even negated, and the last five follow
        // plain logic.
        assertEquals("TFTFTTFFFTTFF", verdicts(13, null));
    }

    @Test
    void scheduledActionsRunInTimeOrderAndDrawOnTheBudgetBeforeTimers() {
        use(String.join(",", on("spawn", "", set("v", ""), set("o", "")),
                on("signal", "'signal':'order',", w("'delayTicks':2", set("o", "{var.o}A")), w("'delayTicks':1", set("o", "{var.o}B")),
                        w("'delayTicks':2", set("o", "{var.o}C"))),
                on("timer", "'id':'t','intervalTicks':1,'conditions':[" + c("variable", "'key':'armed','value':'y'") + "],", add("t")),
                on("signal", "'signal':'load',", set("armed", "y"), w("'delayTicks':1,'repeat':3", add("x"))),
                on("signal", "'signal':'cap',", w("'conditions':[" + c("has_tag", "'tag':'ok'") + "]",
                        st("add_tag", "players_in_radius", "'sort':'nearest','tag':'got'")))),
                "'maxExecutionsPerBossPerTick':2,'maxTargetsPerStep':2", "");
        a = spawn("skiller");
        class_3222 second = player("Second", 2, 0), third = player("Third", 3, 0);
        host.player().setPosition(1, 0, 0);
        second.method_5780("ok");
        third.method_5780("ok");
        host.tick();
        signal("order", null);
        // B, one tick out, runs first; A and C share a tick and keep their scheduling order.
        host.tick(3);
        signal("load", null);
        List<String> seen = new ArrayList<>(List.of(var(a, "o")));
        // With 2 executions per tick, two of the three due x repeats fill the first tick. The
        // third x runs before timer t on the second tick, and t alone runs on the third.
        for (int i = 0; i < 3; i++) {
            host.tick();
            seen.add(var(a, "v"));
        }
        // The first player fails the condition but still takes one of the two target slots.
        signal("cap", null);
        seen.addAll(List.of("" + second.method_5752(), "" + third.method_5752()));
        assertEquals(List.of("BAC", "xx", "xxxt", "xxxtt", "[ok, got]", "[ok]"), seen);
    }

    @Test
    void aDelayedStepCanRunASkillThatSchedulesItsOwnDelayedStep() {
        use("{'trigger':'interact','skill':'outer'}", "", "'outer':{'steps':[" + w("'delayTicks':2", st("skill", "self", "'skill':'inner'"))
                + "]},'inner':{'steps':[" + w("'delayTicks':3", m("inner later")) + "]}");
        a = spawn("skiller");
        host.tick();
        a.interact(host.player(), class_1268.MAIN_HAND);
        // Outer's 2-tick delay plus inner's 3 puts the message on the fifth tick after the
        // interaction.
        host.tick(4);
        assertEquals(List.of(), msgs());
        host.tick();
        assertEquals(List.of("inner later"), msgs());
    }

    @Test
    void aDueStepWaitsForTheNextTickWhileTheBudgetIsSpent() {
        use(String.join(",", on("signal", "'signal':'later',", w("'delayTicks':1", m("later"))),
                on("target_acquired", "", w("'repeat':5", set("x", "y")))), "'maxExecutionsPerBossPerTick':5", "");
        a = spawn("skiller");
        // Creative mode keeps the boss from acquiring the player on the first tick, so
        // target_acquired fires on the second, after 'later' is queued.
        host.player().setCreative(true);
        host.tick();
        signal("later", null);
        host.player().setCreative(false);
        host.tick();
        // target_acquired's five repeats spent the whole budget of 5 on this tick, so the due
        // message waits one more.
        assertEquals(List.of(), msgs());
        host.tick();
        assertEquals(List.of("later"), msgs());
    }

    @Test
    void triggersFiredFromARunningSkillStopAtTheRecursionDepth() {
        String roar = st("animation", "self", "'animation':'roar','ticks':2");
        use(String.join(",", INIT, on("interact", "", st("signal", "self", "'signal':'loop'"), roar),
                on("signal", "'signal':'loop',", st("signal", "self", "'signal':'loop'"), add("s")), on("animation_start", "", roar, add("a"))),
                "'maxRecursionDepth':3", "");
        a = spawn("skiller");
        host.tick();
        a.interact(host.player(), class_1268.MAIN_HAND);
        // The loop signal re-fires itself, and roar restarts through animation_start;
        // maxRecursionDepth 3 stops each chain after three rounds. The interact binding finishes
        // the signal chain before roar, so every s precedes every a.
        assertEquals("sssaaa", var(a, "v"));
    }

    @Test
    void nearestAndRandomPlayerChooseAmongAllWhoQualifyBeforeTheLimit() {
        String pick = "'key':'v','value':'{var.v}{target};'";
        use(String.join(",", INIT, on("signal", "'signal':'near',", st("set_variable", "nearest_player",
                        "'limit':3,'includeCreative':true,'includeSpectators':true," + pick)),
                on("signal", "'signal':'pick',", set("v", ""), st("set_variable", "random_player", "'limit':1," + pick))), "", "");
        a = spawn("skiller");
        host.player().setPosition(9, 0, 0);
        player("Eve", 8, 0);
        player("Dan", 1, 0).setCreative(true);
        player("Cid", 3, 0).setSpectator(true);
        player("Bea", 2, 0);
        host.tick();
        signal("near", null);
        // Nearest first with limit 3 gives Dan, Bea and Cid, since creative and spectator players
        // are included here; Eve and the host Player lie farther out.
        assertEquals("Dan;Bea;Cid;", var(a, "v"));
        Set<String> picked = new TreeSet<>();
        // Sixty draws must reach every eligible player and never Dan or Cid, so without the
        // include flags random_player skips creative and spectator players.
        for (int i = 0; i < 60; i++) {
            signal("pick", null);
            picked.add(var(a, "v"));
        }
        assertEquals(Set.of("Bea;", "Eve;", "Player;"), picked);
    }

    @Test
    void livingInRadiusMeasuresTheRadiusFromTheCaster() {
        use(String.join(",", INIT, on("signal", "'signal':'s',", st("set_variable", "living_in_radius", "'radius':5,'key':'v','value':'{var.v}{target};'"))),
                "", "");
        a = spawn("skiller");
        spawn("dummy").setPosition(7, 0, 0);
        host.player().setPosition(0, 0, 6);
        player("Near", 4, 0);
        host.tick();
        signal("s", null);
        // Near at x 4 is inside the radius of 5; the player at z 6 and the dummy at x 7 are
        // outside, and the caster itself is not listed.
        assertEquals("Near;", var(a, "v"));
    }
}
