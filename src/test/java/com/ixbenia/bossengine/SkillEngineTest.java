/*
 * Exercises BossSkillEngine end to end with the helpers inherited from SkillTestBase. Each test
 * builds binding and skill JSON, loads it with use or TestConfig.use, spawns a boss and drives it
 * with ticks, hits, interactions and signals. It then compares the messages collected by msgs,
 * player health, boss variables read through var, or a T/F string from verdicts. Because skill,
 * threat and relationship state belong to the engine, several tests also save and reload entities
 * or reload the skills mid-test to show that this state is kept.
 */
package com.ixbenia.bossengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixbenia.bossengine.entity.BossEntity;
import com.ixbenia.bossengine.entity.BossVfxEntity;
import com.ixbenia.bossengine.skill.BossSkillEngine;
import com.ixbenia.ranks.IxbeNiaRanksMod;
import com.ixbenia.valorremnants.ValorRaids;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

/** The skill engine's jobs, driven through bosses.json, skills.json, the spawn command and ticks. */
class SkillEngineTest extends SkillTestBase {
    @Test
    void everyTriggerReachesTheBindingsThatNameIt() {
        // The spawn bindings run in order. A message is followed by a two-tick roar animation,
        // whose start fires animation_start. The named skill runs, 'off' is disabled and 'gone'
        // names no skill, so only "named" appears among the three. The damaged binding sends the
        // signal 'Alpha', which reaches the 'alpha' binding and the catch-all signal binding but
        // not 'beta'.
        use(String.join(",", on("spawn", "", m("spawn"), st("animation", "self", "'animation':'roar','ticks':2")),
                "{'trigger':'spawn','skill':'named'}", "{'trigger':'spawn','skill':'off'}", "{'trigger':'spawn','skill':'gone'}",
                on("spawn_or_load", "", m("sol")), on("timer", "'intervalTicks':5,", m("timer")),
                on("animation_start", "", m("start {animation}")), on("animation_end", "", m("end {animation}")),
                on("target_acquired", "", m("acq")), on("target_lost", "", m("lost")),
                on("damaged", "", m("dmg {threat}"), st("signal", "self", "'signal':'Alpha'")), on("signal", "'signal':'alpha',", m("sig alpha")),
                on("signal", "'signal':'beta',", m("sig beta")), on("signal", "", m("sig any")),
                on("phase_change", "", m("phase {previous_phase}>{new_phase}")),
                on("interact", "", m("interact {hand}"), st("set_phase", "self", "'phase':2")), on("death", "", m("death"))),
                "", "'named':{'steps':[" + m("named") + "]},'off':{'enabled':false,'steps':[" + m("off") + "]}");
        a = spawn("skiller");
        class_3222 p = host.player();
        // During these six ticks the target is acquired, the five-tick timer fires twice, and the
        // roar ends between the two timer firings.
        host.tick(6);
        a.method_5643(hit(p), 10);
        // The main hand is reported as "main_hand", and the set_phase step raises the phase from 1
        // to 2, which fires phase_change.
        a.interact(p, class_1268.MAIN_HAND);
        p.setCreative(true);
        // Once the player is creative it is no longer a valid target, so target_lost fires.
        host.tick();
        a.method_5643(hit(p), 1000);
        // The final 1000 is added to the earlier 10, so {threat} reads 1010.0. Death fires before
        // that hit's damaged bindings, and those bindings still run after death.
        assertEquals(List.of("spawn", "start roar", "named", "sol", "acq", "timer", "end roar", "timer", "dmg 10.0", "sig alpha", "sig any",
                "interact main_hand", "phase 1>2", "lost", "death", "dmg 1010.0", "sig alpha", "sig any"), msgs());
    }

    @Test
    void attackTriggerFollowsABossImpactThatHurts() {
        // Speed 0 keeps the boss in place, so an attack can only come from its impact on the
        // player who hit it.
        TestConfig.use(q("{'bosses':[{'id':'sentry','maxHealth':100,'movementSpeed':0,'skills':[" + on("attack", "", m("attack {target}")) + "]}]}"), null);
        a = spawn("sentry");
        a.method_5643(hit(host.player()), 30);
        host.tick(20);
        assertEquals(List.of("attack Player"), msgs());
    }

    @Test
    void stepsWaitRepeatAndKeepToTheCaps() {
        String one = st("damage", "nearest_player", "'amount':1");
        // Each signal is given its own cap to hit. rep spreads three hits two ticks apart, burst
        // asks for seven hits in one tick, queue schedules six, spread aims at every player in
        // range, and deep chains the skills a, b and c.
        use(String.join(",", on("signal", "'signal':'rep',", w("'delayTicks':2,'repeat':3,'repeatIntervalTicks':2", one)),
                on("signal", "'signal':'burst',", w("'repeat':7", one)), on("signal", "'signal':'queue',", w("'delayTicks':1,'repeat':6", one)),
                on("signal", "'signal':'spread',", st("damage", "players_in_radius", "")), "{'trigger':'signal','signal':'deep','skill':'a'}"),
                "'maxExecutionsPerBossPerTick':5,'maxTargetsPerStep':2,'maxScheduledActionsPerBoss':4,'maxRecursionDepth':2",
                "'a':{'steps':[" + one + "," + st("skill", "self", "'skill':'b'") + "]},'b':{'steps':[" + one + ","
                        + st("skill", "self", "'skill':'c'") + "]},'c':{'steps':[" + one + "]}");
        a = spawn("skiller");
        class_3222 p = host.player(), second = player("Second", 3, 0), third = player("Third", 5, 0);
        host.tick();
        List<Float> health = new ArrayList<>();
        // With delay 2 and interval 2, the three one-point hits land on alternate ticks, giving
        // 20, 19, 19, 18, 18, 17 over the six ticks.
        signal("rep", null);
        for (int i = 0; i < 6; i++) {
            host.tick();
            health.add(p.method_6032());
        }
        host.tick();
        // Seven hits in one tick are cut to the five-per-tick budget: 17 becomes 12.
        signal("burst", null);
        health.add(p.method_6032());
        host.tick();
        signal("queue", null);
        // Of six queued hits only four are scheduled, so 12 becomes 8 within two ticks.
        host.tick(2);
        health.add(p.method_6032());
        // The two nearest players each take one point (8 to 7), and then skills a and b take one
        // each (7 to 5).
        signal("spread", null);
        signal("deep", null);
        health.add(p.method_6032());
        // Budget 5 of 7, 4 of 6 scheduled, 2 of 3 players, and the named skills a (depth 1) and b (2) run but c (3) does not.
        assertEquals(List.of(20f, 19f, 19f, 18f, 18f, 17f, 12f, 8f, 5f), health);
        // Second, nearer than Third, is one of the two targets allowed; Third is left at full
        // health.
        assertEquals(List.of(19f, 20f), List.of(second.method_6032(), third.method_6032()));
    }

    @Test
    void targetersSelectWhatTheySay() {
        // Each row gives a targeter, extra settings and the expected text. Each selected target
        // appends its name and x coordinate followed by ";", so an empty selection would leave the
        // variable blank.
        String[][] rows = {{"self", "", "custom_boss0.0;"}, {"caster", "", "custom_boss0.0;"}, {"target", "", "Player4.0;"},
                {"trigger", "", "Low8.0;"}, {"owner", "", "Player4.0;"}, {"parent", "", "Low8.0;"}, {"children", "", "custom_boss-9.0;"},
                {"self_location", "'x':1,", "1.0;"}, {"origin", "'x':2,", "2.0;"}, {"target_location", "", "4.0;"},
                {"nearest_player", "", "Player4.0;"}, {"nearest_player", "'includeCreative':true,", "Crea2.0;"},
                {"random_player", "'radius':5,", "Player4.0;"}, {"players_in_radius", "'includeSpectators':true,'sort':'nearest',", "Player4.0;Spec6.0;Low8.0;"},
                {"players_in_radius", "'radius':100,'sort':'furthest','limit':2,", "Far40.0;Low8.0;"},
                {"threat_targets", "", "Player4.0;Low8.0;"}, {"highest_threat", "'includeCreative':true,", "Crea2.0;"},
                {"living_in_radius", "'radius':10,'includeSelf':true,'sort':'highest_health',", "custom_boss-9.0;custom_boss0.0;Player4.0;Low8.0;"}};
        // On spawn a dummy boss is summoned at x -9 as a child, the nearest player becomes the
        // owner, and the lowest-health player within range becomes the parent, which these rows
        // show to be Low.
        List<String> bindings = new ArrayList<>(List.of(on("spawn", "", st("summon_boss", "self_location", "'boss':'dummy','x':-9"),
                st("set_owner", "nearest_player", ""), st("set_parent", "players_in_radius", "'sort':'lowest_health','limit':1"))));
        for (int i = 0; i < rows.length; i++) {
            // v is reset before every selection, so each row sees only its own targets.
            bindings.add(on("signal", "'signal':'s" + i + "',", set("v", ""),
                    st("set_variable", rows[i][0], rows[i][1] + "'key':'v','value':'{var.v}{target}{x};'")));
        }
        use(String.join(",", bindings), "", "");
        a = spawn("skiller");
        class_3222 p = host.player(), low = player("Low", 8, 0), crea = player("Crea", 2, 0), spec = player("Spec", 6, 0);
        player("Far", 40, 0);
        p.setPosition(4, 0, 0);
        low.method_6033(5);
        crea.setCreative(true);
        spec.setSpectator(true);
        host.tick();
        // The threat totals are Crea 20, Player 10 and Low 3. threat_targets leaves out the
        // creative player and orders the rest highest first, while highest_threat with
        // includeCreative picks Crea.
        a.method_5643(hit(crea), 20);
        a.method_5643(hit(low), 3);
        a.method_5643(hit(p), 10);
        host.tick();
        for (int i = 0; i < rows.length; i++) {
            // Low is passed as the trigger, which is why the trigger and parent rows both read
            // "Low8.0;".
            signal("s" + i, low);
            // nearest_player and the radius rows skip creative and spectator players unless asked.
            // living_in_radius lists the child, the boss and then the players, by highest health.
            assertEquals(rows[i][2], var(a, "v"), rows[i][0]);
        }
    }

    @Test
    void conditionsAnswerAsTheySay() {
        // Rows in pairs where the setup allows. The player answers most; Buried (dead, under ground) the "nearest_player|" ones,
        // and the boss, mid-jump, "self|on_ground".
        String toBuried = "nearest_player|";
        // Rows come in true/false pairs. The prefix before "|" switches the subject, as the
        // opening comment describes.
        String[] rows = {c("always", ""), c("chance", "'chance':0"), c("health", "'min':50,'max':100"), c("health", "'subject':'caster','max':0.5"),
                c("phase", "'min':1,'max':1"), c("phase", "'min':2"), c("distance", "'min':3,'max':5"), c("distance", "'min':5"),
                c("line_of_sight", ""), toBuried + c("line_of_sight", ""), c("target_is_player", ""), "self|" + c("target_is_player", ""),
                c("target_alive", ""), toBuried + c("target_alive", ""), c("on_ground", ""), "self|" + c("on_ground", ""),
                c("has_tag", "'tag':'marked'"), c("world", ""), c("world", "'id':'minecraft:the_nether'"), c("biome", "'id':'Minecraft:Plains'"),
                c("biome", "'id':'minecraft:desert'"), c("time", "'min':5000"), c("time", "'min':7000"), c("raining", "'value':false"),
                c("raining", ""), c("variable", "'key':'mood','value':'angry'"), c("variable", "'key':'mood','operator':'contains','value':'ng'"),
                c("variable", "'key':'mood','operator':'ne','value':'angry'"), c("threat", "'min':5"), c("threat", "'min':20"),
                c("distance_from_origin", "'min':3,'max':5"), c("distance_from_origin", "'max':3"), c("is_owner", ""), "self|" + c("is_owner", ""),
                c("is_parent", ""), "self|" + c("is_parent", ""), "children|" + c("is_child", ""), c("is_child", ""), c("raid_boss", "")};
        use(on("spawn", "", set("mood", "angry"), st("set_owner", "nearest_player", ""), st("set_parent", "nearest_player", ""),
                st("summon_boss", "self_location", "'boss':'dummy','z':10")) + "," + checks("trigger", rows), "", "");
        a = spawn("skiller");
        class_3222 p = host.player();
        p.setPosition(4, 0, 0);
        p.method_5780("marked");
        a.method_5780("ixbenia_valor_raid_boss_1");
        host.world().setRaining(true);
        // The time rows pass at 5000 and fail at 7000, so the condition reads 54000 as the time of
        // day 6000, the total modulo 24000.
        host.world().setTimeOfDay(48000 + 6000);
        host.tick();
        // The hit leaves 10 threat for the threat rows (min 5 true, min 20 false). It also keeps
        // the player at distance 4 from the origin, so 3 to 5 holds and a maximum of 3 fails.
        a.method_5643(hit(p), 10);
        class_3222 buried = player("Buried", 1, 0);
        buried.setPosition(1, -3, 0);
        buried.method_6033(0);
        a.method_6043();
        // The biome row written as "Minecraft:Plains" is true, so ids are matched regardless of
        // case. raining with 'value':false is false because the world is raining.
        assertEquals("TFTFTFTFTFTFTFTFTTFTFTFFTTTFTFTFTFTFTFT", verdicts(rows.length, p));
        a.method_5738("ixbenia_valor_raid_boss_1");
        assertEquals('F', verdicts(rows.length, p).charAt(rows.length - 1), "raid_boss without the tag");
    }

    @Test
    void mechanicsDoWhatTheySay() {
        // One signal runs every mechanic in a row on the target (the player), on the trigger (Two)
        // and on the boss, and ends by summoning a child at z 10. Two further signals cover
        // clearing threat for one target and for all of them.
        use(String.join(",", on("signal", "'signal':'go',", st("vfx", "target", "'blueprint':'fx','ticks':5"),
                st("vfx", "self", "'blueprint':'slot','standalone':false"), st("sound", "target", "'id':'boom'"), st("damage", "target", "'amount':4"),
                st("heal", "target", "'amount':2"), st("ignite", "target", "'seconds':2"), st("extinguish", "self", ""),
                st("status_effect", "target", "'effect':'minecraft:speed','amplifier':1"), st("status_effect", "self", "'effect':'poison'"),
                st("clear_effects", "self", ""), st("particle", "trigger", "'particle':'flame','count':5"), st("velocity", "self", "'y':0.5,'add':false"),
                st("knockback", "target", "'strength':1.5"), st("pull", "trigger", ""), st("teleport", "trigger", "'destination':'caster','x':2"),
                set("sub", "list"), st("command", "self", "'command':'/pokeislesboss {var.sub}'"), st("threat", "target", "'amount':5"),
                st("threat", "target", "'mode':'multiply','amount':0.5"), st("threat", "trigger", "'mode':'set','amount':8"),
                st("set_origin", "trigger", ""), st("add_tag", "target", "'tag':'marked'"), st("remove_tag", "self", "'tag':'old'"),
                st("summon_boss", "self_location", "'boss':'dummy','z':10")),
                on("signal", "'signal':'calm',", st("threat", "target", "'mode':'clear'")), on("signal", "'signal':'wipe',", st("clear_threat", "self", ""))),
                "", "");
        a = spawn("skiller");
        class_3222 p = host.player(), two = player("Two", 8, 0);
        p.setPosition(4, 0, 0);
        host.tick();
        // Player health ends at 16, which matches 20 minus 4 scaled by the 1.5 passed here, plus
        // the heal of 2.
        a.applyExternalRaidScaling(1, 1.5);
        a.method_5639(5);
        a.method_5780("old");
        // Two is the trigger. It is pulled to -1 on x and then teleported to the caster plus 2 on
        // x, so set_origin, which runs after the teleport, stores (2, 0, 0).
        signal("go", two);
        BossVfxEntity fx = (BossVfxEntity) host.world().getEntities().stream().filter(e -> e instanceof BossVfxEntity).findFirst().orElseThrow();
        BossEntity child = (BossEntity) host.world().getEntities().getLast();
        var sound = host.world().sounds.getLast();
        var particle = host.world().particles.getLast();
        // Fire lasts 40 ticks for 2 seconds, while the boss's own 5 is put out. The boss's poison
        // is cleared, but the player's speed effect stays. The bare ids "boom" and "flame" come
        // back with a namespace. velocity with add false replaces the boss motion with (0, 0.5,
        // 0).
        assertEquals("[fx, (4.00, 0.00, 0.00), slot, ixbenia_boss_engine:boom, (4.00, 0.00, 0.00), 16.0, 40, 0, [speed 100 1], [], minecraft:flame, "
                        + "(8.00, 0.00, 0.00), 5, (0.00, 0.50, 0.00), (1.50, 0.25, 0.00), (-1.00, 0.25, 0.00), (2.00, 0.00, 0.00), [marked], [], "
                        + "(2.00, 0.00, 0.00), dummy, (0.00, 0.00, 10.00)]",
                List.of(fx.getBlueprint(), fx.method_19538(), a.getActiveVfx(), sound.id(), sound.pos(), p.method_6032(), p.getFireTicks(),
                        a.getFireTicks(), effects(p), effects(a), particle.particle(), particle.pos(), particle.count(), a.method_18798(),
                        p.method_18798(), two.method_18798(), two.method_19538(), p.method_5752(), a.method_5752(), BossSkillEngine.origin(a),
                        child.getBossId(), child.method_19538()).toString());
        // The command step expanded {var.sub} to "list", so the boss id list reached the server
        // log.
        assertTrue(host.server().log.contains(String.join(", ", IxbeNiaBossEngine.CONFIG.availableBossIds())));
        // The summoned dummy records the caster as both parent and owner, and the caster records
        // it as its only child.
        assertEquals(List.of(a.method_5667(), a.method_5667(), Set.of(child.method_5667())),
                List.of(BossSkillEngine.parentUuid(child), BossSkillEngine.ownerUuid(child), BossSkillEngine.childUuids(a)));
        List<Map<UUID, Double>> threat = new ArrayList<>(List.of(BossSkillEngine.threatSnapshot(a)));
        signal("calm", two);
        threat.add(BossSkillEngine.threatSnapshot(a));
        signal("wipe", two);
        threat.add(BossSkillEngine.threatSnapshot(a));
        // Player threat is 5 then halved to 2.5, and Two's is set to 8. clear mode on the target
        // removes only the player, and clear_threat empties the table.
        assertEquals(List.of(Map.of(p.method_5667(), 2.5, two.method_5667(), 8.0), Map.of(two.method_5667(), 8.0), Map.of()), threat);
    }

    @Test
    void unknownComponentsAreLoggedOncePerReloadAndSkipped() {
        // An unknown mechanic, targeter and condition sit among known steps, and a second binding
        // names a skill that does not exist. The step guarded by the unknown condition never sends
        // "moon", while "after" still runs.
        String bindings = on("signal", "'signal':'u',", st("zap", "self", ""), st("message", "nowhere", "'message':'x'"),
                w("'conditions':[{'condition':'moon'}]", m("moon")), m("after")) + ",{'trigger':'signal','signal':'u','skill':'missing'}";
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard error is redirected to catch the warnings and put back in finally, so a failed
        // assertion cannot leave it redirected.
        System.setErr(new PrintStream(log, true));
        try {
            use(bindings, "", "");
            a = spawn("skiller");
            host.tick();
            signal("u", null);
            signal("u", null);
            use(bindings, "", "");
            signal("u", null);
        } finally {
            System.setErr(err);
        }
        for (String warning : List.of("mechanic 'zap'", "targeter 'nowhere'", "condition 'moon'", "skill 'missing'")) {
            // Three pieces means two occurrences of each warning. Three signals with one reload
            // between them give one warning per load, not one per run.
            assertEquals(3, log.toString().split("Unknown Boss Engine skill " + warning, -1).length, warning);
        }
        assertEquals(List.of("after", "after", "after"), msgs());
    }

    @Test
    void projectilesFlyHitPierceLandExpireAndKeepTheirStateWhenSaved() {
        String orb = "'blueprint':'orb','direction':'vector','speed':1,", log = set("log", "{var.log}{trigger}:{projectile_id};");
        // Three projectiles leave the boss: bolt along z toward the players with pierce 1 and an
        // on-hit skill, drop falling under gravity 0.5 along -x, and up rising for three ticks
        // until it expires.
        use(String.join(",", on("spawn", "", set("log", ""),
                        st("projectile", "self", orb + "'id':'bolt','sourceY':1,'gravity':0,'damage':4,'pierce':1,'onHitSkill':'struck'"),
                        st("projectile", "self", orb + "'id':'drop','directionX':-1,'directionZ':0,'sourceX':-2,'sourceY':2,'gravity':0.5,'onLandSkill':'landed'"),
                        st("projectile", "self", orb + "'id':'up','directionY':1,'directionZ':0,'sourceX':5,'sourceY':2,'lifetimeTicks':3,'onExpireSkill':'gone'")),
                on("projectile_hit", "", log), on("projectile_land", "", log), on("projectile_expire", "", log)), "",
                "'struck':{'steps':[" + st("add_tag", "trigger", "'tag':'struck'") + "]},'landed':{'steps':["
                        + st("set_variable", "projectile_location", "'key':'land','value':'{x},{y}'") + "]},'gone':{'steps':["
                        + st("set_variable", "projectile", "'key':'gone','value':'{target}'") + "," + st("add_tag", "trigger", "'tag':'expired'") + "]}");
        a = spawn("skiller");
        BossEntity other = spawn("dummy");
        other.setPosition(0, 0, 6);
        class_3222 p = host.player(), crea = player("Crea", 0, 2), far = player("Far", 0, 12);
        p.setPosition(0, 0, 4);
        crea.setCreative(true);
        // Ticks stop as soon as the player is hit, at most ten, so the bolt is saved while still
        // in flight.
        for (int i = 0; i < 10 && p.method_6032() == 20; i++) host.tick();
        BossVfxEntity bolt = (BossVfxEntity) host.world().getEntities().stream()
                .filter(e -> e instanceof BossVfxEntity vfx && vfx.getProjectileId().equals("bolt")).findFirst().orElseThrow();
        // The bolt is saved, removed and rebuilt from that data as a new entity that continues the
        // flight.
        class_2487 saved = bolt.writeNbt(new class_2487());
        bolt.method_31472();
        BossVfxEntity copy = IxbeNiaBossEngine.BOSS_VFX.method_5883(host.world());
        copy.readNbt(saved);
        host.world().method_8649(copy);
        // Back in its path: the loaded hit list lets the projectile pass it; its damage, pierce and onHit skill carry on.
        p.setPosition(0, 0, 9);
        host.tick(10);
        // The player and Far each lose 4. The creative player and the other boss are passed
        // untouched. The bolt disappears once its pierce is used on Far, which the final true
        // reflects.
        assertEquals("[16.0, 20.0, 100.0, 16.0, [struck], [], [struck], true]", List.of(p.method_6032(), crea.method_6032(),
                other.method_6032(), far.method_6032(), p.method_5752(), crea.method_5752(), far.method_5752(), copy.method_31481()).toString());
        // The three projectiles log in no fixed order, so the entries are sorted before they are
        // compared.
        assertEquals(List.of("projectile_expire:up", "projectile_hit:bolt", "projectile_hit:bolt", "projectile_land:drop"),
                Arrays.stream(var(a, "log").split(";")).sorted().toList());
        // Gravity 0.5 from (-2, 2) at one block a tick brings it down at x = -5.33.
        assertTrue((var(a, "land") + " " + var(a, "gone")).matches("-5\\.33\\d*,0\\.0 boss_vfx"), var(a, "land"));
        // On expiry the owner fills the trigger slot.
        assertTrue(a.method_5752().contains("expired"));
    }

    @Test
    void runtimeStateSurvivesSaveLoadAndASkillsReload() {
        // On spawn the boss sets a variable, makes the nearest player its owner and the furthest
        // player in range (Two) its parent, moves its origin 5 along z and summons a child. The cd
        // binding has a 1000-tick cooldown, and check reports that state and tags the children.
        String bindings = String.join(",", on("spawn", "", set("mood", "calm"), st("set_owner", "nearest_player", ""),
                        st("set_parent", "players_in_radius", "'sort':'furthest','limit':1"), st("set_origin", "self_location", "'z':5"),
                        st("summon_boss", "self_location", "'boss':'dummy','z':10")),
                on("load", "", m("loaded")), on("spawn_or_load", "", m("sol")),
                on("signal", "'id':'cd','signal':'cd','cooldownTicks':1000,", st("damage", "trigger", "")),
                on("signal", "'signal':'check',", st("message", "trigger", "'message':'{var.mood}|{owner}|{parent}|{origin_z}|{threat}'"),
                        st("add_tag", "children", "'tag':'kid'")));
        use(bindings, "", "");
        a = spawn("skiller");
        class_3222 p = host.player();
        player("Two", 8, 0);
        p.setPosition(4, 0, 0);
        host.tick();
        BossEntity child = (BossEntity) host.world().getEntities().getLast();
        a.method_5643(hit(p), 10);
        // The player first takes one point here from the cd damage, dropping to 19.
        signal("cd", p);
        signal("check", p);
        // The tag is removed before saving so that the children targeter has to add it again after
        // the reload.
        child.method_5738("kid");
        class_2487 saved = a.writeNbt(new class_2487());
        a.method_31472();
        // A new boss is built from the saved data, and adding it fires load and spawn_or_load, not
        // spawn.
        a = IxbeNiaBossEngine.CUSTOM_BOSS.method_5883(host.world());
        a.readNbt(saved);
        host.world().method_8649(a);
        host.tick();
        for (int i = 0; i < 2; i++) {
            signal("cd", p);
            signal("check", p);
            // Reloading the skills between rounds must not reset the cooldown, variables,
            // relationships or threat.
            use(bindings, "", "");
        }
        String state = "calm|Player|Two|5.0|10.0";
        assertEquals(List.of("sol", state, "loaded", "sol", state, state), msgs());
        // Health stays at 19, so cd never ran again after the save and the reloads. The child
        // still gets its tag through the restored link.
        assertEquals(List.of(19f, true), List.of(p.method_6032(), child.method_5752().contains("kid")));
    }

    @Test
    void optionalModBridgesAnswerOrFallBack() {
        String perm = "permission", raid = "in_raid";
        // These rows test the permission, raid and party bridges on the target, or on the trigger
        // where a row carries the "trigger|" prefix.
        use(on("spawn", "", st("set_owner", "players_in_radius", "'sort':'furthest','limit':1")) + "," + checks("target",
                c(perm, "'permission':'none'"), "trigger|" + c(perm, "'permission':'none'"), "trigger|" + c(perm, "'permission':'yes'"),
                c(perm, "'permission':'no'"), c(raid, ""), c(raid, "'raid':'r1'"), c(raid, "'raid':'r2'"), "trigger|" + c(raid, ""),
                c("party", ""), c("party", "'with':'owner'")), "", "");
        a = spawn("skiller");
        class_3222 p = host.player(), two = player("Two", 8, 0);
        player("Three", 12, 0);
        p.setPosition(4, 0, 0);
        host.tick();
        // The player (op 4, raid R1) is the target, Two (op 0, no raid) the trigger, Three (raid r1) the owner.
        try {
            // The static maps are filled inside try and emptied in finally so that no other test
            // sees these answers.
            IxbeNiaRanksMod.RANKS.decisions.putAll(Map.of("yes", true, "no", false));
            ValorRaids.ACTIVE_RAIDS.putAll(Map.of("Player", "R1", "Three", "r1"));
            // The row for 'none' has no ranks decision, so the level decides: true for the player,
            // false for Two. 'yes' and 'no' follow the recorded decisions. The raid id "r1"
            // matches "R1" regardless of case, while "r2" fails and Two is in no raid. Of the
            // party rows, only the one with 'with':'owner' holds.
            assertEquals("TFTFTTFFFT", verdicts(10, two));
        } finally {
            IxbeNiaRanksMod.RANKS.decisions.clear();
            ValorRaids.ACTIVE_RAIDS.clear();
        }
    }
}
