/*
 * Shared setup for the boss tests. A static block registers one logging listener on every
 * BossLifecycleEvents event for the life of the JVM, and all of them write into the static EVENTS
 * list. start() runs before each test: it makes a new ExampleHost with the default config, gives
 * the player 100 health and clears that list, and events() later filters the list by boss instance
 * and event name. The static helpers spawn bosses through the host's command, place and add
 * players, reach the private boss bar by reflection, and read sounds and effects for assertions.
 */
package com.ixbenia.bossengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixbenia.bossengine.api.BossLifecycleEvents;
import com.ixbenia.bossengine.entity.BossEntity;

import example.ExampleHost;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_8109;

import org.junit.jupiter.api.BeforeEach;

/** The boss test classes' setup: a fresh host with the default config and a sturdy player, the events seen, and helpers. */
abstract class BossTestBase {
    /** Seeds for the boss's class_5819 (java.util.Random in the stand-in). */
    static final long BACKHAND = 3, STOMP = 4, GRAB = 11, FIRST_BOOLEAN_TRUE = 1;

    /**
     * One logged event: its kind, the boss it came from, and a text detail that tests compare as a
     * string, such as "1>2" for a phase change or "300.0" for damage.
     */
    record Ev(String name, BossEntity boss, String detail) {
    }

    /**
     * Static because the listeners are registered once and outlive each test's host. A
     * CopyOnWriteArrayList iterates over a snapshot, so an event added during a stream does not
     * throw.
     */
    static final List<Ev> EVENTS = new CopyOnWriteArrayList<>();
    /**
     * The value the INTERACTED listener returns. A test that changes it must put field_5811 back
     * afterwards, because every later test sees the same static.
     */
    static volatile class_1269 interactAnswer = class_1269.field_5811;

    static {
        // Each listener turns its arguments into one detail string: the loaded flag, "from>to" for
        // phases, the animation name, the damage amount, the new target's name or "none", or the
        // name of the entity hit.
        BossLifecycleEvents.SPAWNED.register(b -> log("spawned", b, "loaded=" + b.wasLoadedFromNbt()));
        BossLifecycleEvents.PHASE_CHANGED.register((b, from, to) -> log("phase", b, from + ">" + to));
        BossLifecycleEvents.ANIMATION_STARTED.register((b, a) -> log("started", b, a));
        BossLifecycleEvents.ANIMATION_FINISHED.register((b, a) -> log("finished", b, a));
        BossLifecycleEvents.DAMAGED.register((b, s, amount) -> log("damaged", b, "" + amount));
        BossLifecycleEvents.DEFEATED.register((b, s) -> log("defeated", b, ""));
        BossLifecycleEvents.TARGET_CHANGED.register((b, from, to) -> log("target", b, to == null ? "none" : to.method_5477().getString()));
        BossLifecycleEvents.PROJECTILE_HIT.register((b, p, t, pos) -> log("hit", b, t.method_5477().getString()));
        BossLifecycleEvents.PROJECTILE_LANDED.register((b, p, t, pos) -> log("landed", b, ""));
        BossLifecycleEvents.PROJECTILE_EXPIRED.register((b, p, t, pos) -> log("expired", b, ""));
        BossLifecycleEvents.INTERACTED.register((b, player, hand) -> {
            log("interacted", b, hand.name());
            return interactAnswer;
        });
    }

    static void log(String name, BossEntity boss, String detail) {
        EVENTS.add(new Ev(name, boss, detail));
    }

    /**
     * Matching on boss identity with == keeps a first boss's events apart from a second one's in
     * the same test, and the details come back in the order they were logged.
     */
    static List<String> events(BossEntity boss, String name) {
        return EVENTS.stream().filter(e -> e.boss() == boss && e.name().equals(name)).map(Ev::detail).toList();
    }

    ExampleHost host;
    class_3218 world;
    class_3222 player;

    /**
     * Runs before every test, and again when a test calls it for a second scenario. The new host
     * replaces world and player. EVENTS is cleared last, so nothing from earlier tests or from
     * host start-up is left in it.
     */
    @BeforeEach
    void start() throws Exception {
        host = ExampleHost.start("Tester", 4);
        TestConfig.use(null, null);
        world = host.world();
        player = host.player();
        tough(player);
        EVENTS.clear();
    }

    /**
     * The command must report exactly one spawn. The newest boss is taken to be the last
     * BossEntity in the world's entity list, which reduce((a, b) -> b) returns.
     */
    static BossEntity spawn(ExampleHost host, String id) {
        assertEquals(1, host.command("pokeislesboss spawn " + id));
        return (BossEntity) host.world().getEntities().stream().filter(BossEntity.class::isInstance)
                .reduce((a, b) -> b).orElseThrow();
    }

    /**
     * Gives a living entity 100 through field_23716 and method_6033, so hits such as 68.75 leave
     * an exact remainder to assert.
     */
    static void tough(class_1309 living) {
        living.method_5996(class_5134.field_23716).method_6192(100.0);
        living.method_6033(100.0f);
    }

    /**
     * Motion is zeroed after moving, so later velocity checks read only what the boss applied.
     */
    static void place(class_1297 entity, double x, double y, double z) {
        entity.setPosition(x, y, z);
        entity.method_18799(class_243.field_1353);
    }

    /**
     * A new player gets a random UUID and the same 100 health, stands at y 0 and is added to the
     * world, which also puts them on any boss bar in that world.
     */
    static class_3222 join(class_3218 world, String name, double x, double z) {
        class_3222 other = new class_3222(world, name, UUID.randomUUID(), 0);
        tough(other);
        place(other, x, 0, z);
        world.addPlayer(other);
        return other;
    }

    /**
     * Reads the private bossBar field by reflection, so tests can check its style, percent, name
     * and players.
     */
    static class_3213 bar(BossEntity boss) throws Exception {
        Field field = BossEntity.class.getDeclaredField("bossBar");
        field.setAccessible(true);
        return (class_3213) field.get(boss);
    }

    /**
     * Sound ids are compared as whole strings with the ixbenia_boss_engine namespace, so
     * "sentinel.grab" matches only ixbenia_boss_engine:sentinel.grab.
     */
    static boolean played(class_1937 world, String sound) {
        return world.sounds.stream().anyMatch(s -> s.id().toString().equals("ixbenia_boss_engine:" + sound));
    }

    /**
     * Returns the first field_5909 effect or null, so tests can check both whether it is present
     * and its duration and amplifier.
     */
    static class_1293 slowness(class_1309 living) {
        return living.getStatusEffects().stream().filter(e -> e.getEffectType() == class_1294.field_5909).findFirst().orElse(null);
    }

    static class_1282 playerHit(class_1657 attacker) {
        return new class_8109().playerAttack(attacker);
    }

    static class_1282 generic() {
        return new class_8109().generic();
    }

    /**
     * Checks the condition before each tick, so it never ticks past the first tick on which the
     * condition holds. If the condition never holds within max ticks, the test fails.
     */
    static void tickUntil(ExampleHost host, int max, BooleanSupplier done) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) host.tick();
        assertTrue(done.getAsBoolean(), "condition not reached in " + max + " ticks");
    }
}
