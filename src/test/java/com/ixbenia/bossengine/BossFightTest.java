/*
 * Plays the gilded_sentinel fight through an ExampleHost one tick at a time and checks what a
 * player would see: the chosen skill's animation, facing and sound, the timing of damage and
 * knockback, phase changes, who is on the bar, walking, death, NBT round trips and lifecycle
 * events. Before each test BossTestBase.start builds a fresh host, the default config, a player
 * with 100 health and an empty event log. A test that needs a second fight calls start() again,
 * which drops the first host. Seeding method_59922() before the first tick fixes which skill the
 * boss draws, and the tick counts below assume those seeds.
 */
package com.ixbenia.bossengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixbenia.bossengine.entity.BossEntity;
import com.ixbenia.bossengine.entity.BossVfxEntity;

import java.util.List;

import net.minecraft.class_1259;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_3213;
import net.minecraft.class_3222;
import net.minecraft.class_5134;

import org.junit.jupiter.api.Test;

/** The sentinel fight in the example host: skills, phases, bar, movement, death, saving and the event API. */
class BossFightTest extends BossTestBase {
    @Test
    void meleeMoveFacesThePlayerAndLandsAScaledHitLater() {
        BossEntity boss = spawn(host, "gilded_sentinel");
        place(player, 3, 0, 0);
        boss.method_59922().setSeed(BACKHAND);

        host.tick();
        assertEquals("backhand", boss.getActiveAnimation());
        assertEquals(-90.0f, boss.method_36454(), 0.01f);
        assertTrue(played(world, "sentinel.backhand"));
        // Five more ticks must leave the player at full health, so a shorter wind-up for the skill
        // fails here first.
        host.tick(5);
        assertEquals(100.0f, player.method_6032());
        host.tick();
        // 10 base * 1.4 (phase 1).
        assertEquals(100.0f - 14.0f, player.method_6032(), 0.001f);
        assertEquals(0.9, player.method_18798().field_1352, 1e-6);
        assertEquals(0.25, player.method_18798().field_1351, 1e-6);
    }

    @Test
    void grabLiftsHoldsThenSlamsThePlayerDown() {
        BossEntity boss = spawn(host, "gilded_sentinel");
        place(player, 3, 0, 0);
        boss.method_59922().setSeed(GRAB);

        host.tick();
        assertEquals("grab_into_ground_slam", boss.getActiveAnimation());
        assertTrue(played(world, "sentinel.grab"));
        host.tick(2);
        assertTrue(player.method_23318() > 2.0 && player.method_23318() < 2.75, "lifting");
        host.tick(7);
        // Held at full height in front of the boss, a little to its side, motionless and slowed.
        assertEquals(2.75, player.method_23318(), 1e-6);
        host.tick(10);
        // Each coordinate is rounded to hundredths with Math.round(v * 100) / 100.0, so floating
        // error in the hold position cannot fail the exact list comparison.
        assertEquals(List.of(2.05, 2.75, 0.85), List.of(player.method_23317(), player.method_23318(), player.method_23321()).stream()
                .map(value -> Math.round(value * 100) / 100.0).toList());
        // The held player must carry no motion, so nothing but the grab moves them while they are
        // held.
        assertEquals(class_243.field_1353, player.method_18798());
        assertNotNull(slowness(player));
        assertEquals(100.0f, player.method_6032());

        host.tick(12);
        assertTrue(played(world, "sentinel.grab_into_ground_slam"));
        assertEquals(2.6, player.method_23317(), 1e-6);
        assertEquals(0.10, player.method_23318(), 1e-6);
        assertEquals(100.0f - 32.0f * 1.4f, player.method_6032(), 0.001f);
        assertEquals(20, slowness(player).getDuration());
        host.tick();
        assertEquals(0.0, player.method_23321(), 1e-6, "released after the slam");
    }

    @Test
    void phaseTwoAndThreeStartWithTheirEffects() {
        BossEntity boss = spawn(host, "gilded_sentinel");
        place(player, 3, 0, 0);
        assertTrue(boss.method_5643(playerHit(player), 260.0f));
        host.tick();
        assertEquals(2, boss.getPhase());
        assertEquals(List.of("1>2"), events(boss, "phase"));
        assertEquals("phase2_fire_circle", boss.getActiveAnimation());
        assertEquals("gs_phase2_fire_circle.bbmodel", boss.getActiveVfx());
        assertTrue(played(world, "sentinel.fire_circle"));
        host.tick(12);
        assertEquals(100.0f, player.method_6032());
        host.tick();
        // The first ring: 5 * 1.8, fire for 35 ticks, slowness IV for 60 ticks.
        assertEquals(91.0f, player.method_6032(), 0.001f);
        assertEquals(35, player.getFireTicks());
        assertEquals(60, slowness(player).getDuration());
        assertEquals(3, slowness(player).getAmplifier());

        boss.method_5643(playerHit(player), 200.0f);
        host.tick();
        assertEquals(3, boss.getPhase());
        assertEquals(List.of("1>2", "2>3"), events(boss, "phase"));
        assertEquals("phase3_transition", boss.getActiveAnimation());
        assertEquals("gs_phase3_transition.bbmodel", boss.getActiveVfx());
        assertTrue(played(world, "sentinel.phase3"));
        assertEquals(0.7, boss.method_5996(class_5134.field_23719).getValue(), 1e-9);
    }

    @Test
    void phaseTwoPullsADistantPlayerTowardTheBoss() {
        BossEntity boss = spawn(host, "gilded_sentinel");
        place(player, 0, 0, 20);
        boss.method_5643(playerHit(player), 260.0f);
        boss.method_59922().setSeed(FIRST_BOOLEAN_TRUE);
        tickUntil(host, 120, () -> boss.getActiveAnimation().equals("phase2_pull"));
        assertEquals(-0.95, player.method_18798().field_1350, 1e-6);
        assertEquals(0.08 + 0.95 * 0.12, player.method_18798().field_1351, 1e-6);
        assertEquals(91.0f, player.method_6032(), 0.001f);
        assertEquals(2, slowness(player).getAmplifier());
    }

    @Test
    void phaseThreeDemonHandStrikesWhereThePlayerStood() {
        BossEntity boss = spawn(host, "gilded_sentinel");
        place(player, 0, 0, 20);
        boss.setPhase(3);
        boss.method_59922().setSeed(FIRST_BOOLEAN_TRUE);
        tickUntil(host, 200, () -> boss.getActiveVfx().equals("gs_phase3_demonhand_vfx.bbmodel"));
        assertEquals("hand_smash", boss.getActiveVfxAnimation());
        assertEquals(new class_243(0, 0, 20), boss.getVfxPosition());
        assertTrue(played(world, "sentinel.hand_smash"));

        class_3222 bystander = join(world, "Bystander", 0, 20);
        place(player, 0, 0, 45);
        host.tick(46);
        // 25 * 2.2 (phase 3) * 1.25 (two players) on whoever stands on the marked spot.
        assertEquals(100.0f - 68.75f, bystander.method_6032(), 0.001f);
        assertEquals(100.0f, player.method_6032());
    }

    @Test
    void creativeAndSpectatorPlayersAreNeverTargetedGrabbedOrHurt() throws Exception {
        player.setSpectator(true);
        BossEntity watched = spawn(host, "gilded_sentinel");
        place(player, 3, 0, 0);
        watched.method_59922().setSeed(GRAB);
        host.tick(120);
        assertNull(watched.method_5968());
        assertEquals("", watched.getActiveAnimation());
        assertTrue(events(watched, "started").isEmpty());
        assertEquals(100.0f, player.method_6032());

        // A hit already on its way misses a player who turned creative meanwhile.
        start();
        BossEntity boss = spawn(host, "gilded_sentinel");
        place(player, 3, 0, 0);
        boss.method_59922().setSeed(BACKHAND);
        host.tick();
        assertEquals("backhand", boss.getActiveAnimation());
        // Turning creative after the backhand has begun, but before its impact on the seventh
        // tick, is enough to avoid the hit.
        player.setCreative(true);
        host.tick(10);
        assertEquals(100.0f, player.method_6032());
    }

    @Test
    void bossBarShowsProfileFollowsHealthAndTrackingPlayers() throws Exception {
        player.setCreative(true);
        BossEntity boss = spawn(host, "gilded_sentinel");
        class_3213 bar = bar(boss);
        assertEquals(class_1259.class_1261.field_5791, bar.getStyle());
        assertEquals(List.of(player), bar.getPlayers());
        boss.method_5643(generic(), 100.0f);
        host.tick();
        assertEquals(0.9f, bar.getPercent(), 1e-6f);

        class_3222 late = join(world, "Late", 10, 10);
        assertEquals(List.of(player, late), bar.getPlayers());
        world.removePlayer(late);
        assertEquals(List.of(player), bar.getPlayers());
        assertEquals(1, host.command("pokeislesboss clear"));
        assertTrue(boss.method_31481());
        assertTrue(bar.getPlayers().isEmpty());
    }

    @Test
    void bossWalksToFiveBlocksShortStopsAndFacesThenJumpsTowardAHigherTarget() throws Exception {
        // No sentinel skill set, so no swing interrupts the walk; 2 blocks a tick lands exactly on the point.
        TestConfig.use("""
                {"bosses": [{"id": "walker", "movementSpeed": 2.0, "useSentinelSkillSet": false}]}""", null);
        BossEntity walker = spawn(host, "walker");
        place(player, 20, 0, 0);
        host.tick(3);
        assertEquals(6.0, walker.method_23317(), 1e-9);
        host.tick(6);
        assertEquals(15.0, walker.method_23317(), 1e-9);
        assertEquals(0.0, walker.method_23321(), 1e-9);
        place(player, 16, 0, 4);
        host.tick(5);
        assertEquals(15.0, walker.method_23317(), 1e-9);
        assertEquals((float) Math.toDegrees(Math.atan2(-1, 4)), walker.method_36454(), 0.01f);

        // Second fight, in a fresh host: the player stands 2 blocks higher and 10 blocks out.
        // After one tick the sentinel has an upward jump velocity and is already above 0.7.
        start();
        BossEntity boss = spawn(host, "gilded_sentinel");
        place(player, 0, 2, 10);
        player.method_5875(true);
        host.tick();
        // Needs 2 + 0.25 of the sentinel's 3 block reach: 0.42 + (0.95 - 0.42) * 0.625.
        assertEquals(0.75125, boss.method_18798().field_1351, 1e-5);
        assertTrue(boss.method_23318() > 0.7);
    }

    @Test
    void deathPlaysItsAnimationLeavesAnExpiringEffectAndClearsTheBar() throws Exception {
        // Killed at once in phase 1: the dying boss starts no phase change on its way out.
        player.setCreative(true);
        BossEntity boss = spawn(host, "gilded_sentinel");
        host.tick();
        class_3213 bar = bar(boss);
        assertFalse(bar.getPlayers().isEmpty());

        assertTrue(boss.method_5643(playerHit(player), 5000.0f));
        host.tick();
        assertEquals(List.of("death", 1), List.of(boss.getActiveAnimation(), boss.getPhase()));
        assertTrue(played(world, "sentinel.death"));
        assertEquals(List.of(""), events(boss, "defeated"));
        assertTrue(bar.getPlayers().isEmpty());
        BossVfxEntity effect = world.getEntities().stream().filter(BossVfxEntity.class::isInstance)
                .map(BossVfxEntity.class::cast).findFirst().orElseThrow();
        assertEquals("gs_death_vfx.bbmodel", effect.getBlueprint());
        assertEquals("death", effect.getAnimation());
        host.tick(30);
        assertTrue(boss.method_31481());
        assertFalse(effect.method_31481(), "outlives the boss");
        host.tick(131);
        assertFalse(effect.method_31481());
        host.tick();
        assertTrue(effect.method_31481());
    }

    @Test
    void unknownIdSpawnsAFallbackBossWithoutTheSentinelSkillSet() throws Exception {
        BossEntity boss = spawn(host, "fire_golem");
        assertEquals("fire_golem", boss.getBossId());
        assertEquals("Fire Golem", bar(boss).getName().getString());
        place(player, 3, 0, 0);
        boss.method_5643(playerHit(player), 200.0f);
        host.tick(150);
        assertSame(player, boss.method_5968());
        assertEquals(1, boss.getPhase());
        assertTrue(events(boss, "started").isEmpty());
        assertEquals(100.0f, player.method_6032());
    }

    @Test
    void savedAndLoadedBossKeepsItsStateAndAnnouncesTheLoad() {
        BossEntity boss = spawn(host, "gilded_sentinel");
        place(player, 3, 0, 0);
        boss.method_59922().setSeed(BACKHAND);
        host.tick();
        boss.method_5643(playerHit(player), 300.0f);
        boss.applyExternalRaidScaling(2.0, 1.5);
        host.tick(3);
        class_2487 saved = boss.writeNbt(new class_2487());
        assertEquals(27, saved.method_10550("SkillCooldownTicks"));

        boss.method_5650(class_1297.class_5529.UNLOADED_TO_CHUNK);
        BossEntity loaded = IxbeNiaBossEngine.CUSTOM_BOSS.method_5883(world);
        loaded.readNbt(saved);
        world.method_8649(loaded);
        assertEquals("gilded_sentinel", loaded.getBossId());
        assertEquals(2, loaded.getPhase());
        assertEquals(2000.0f, loaded.method_6063());
        assertEquals(boss.method_6032(), loaded.method_6032());
        assertEquals("phase2_fire_circle", loaded.getActiveAnimation());
        assertEquals(boss.getAnimationTicks(), loaded.getAnimationTicks());
        assertEquals("gs_phase2_fire_circle.bbmodel", loaded.getActiveVfx());
        assertEquals(boss.getVfxTicks(), loaded.getVfxTicks());
        assertTrue(loaded.hasExternalRaidScaling());
        assertEquals(1.5, loaded.getExternalDamageMultiplier());
        assertEquals(27, loaded.writeNbt(new class_2487()).method_10550("SkillCooldownTicks"));

        // After one tick the loaded copy has reported SPAWNED with loaded=true, while the removed
        // boss has only its own loaded=false event.
        host.tick();
        assertEquals(List.of("loaded=true"), events(loaded, "spawned"));
        assertEquals(List.of("loaded=false"), events(boss, "spawned"));
    }

    @Test
    void everyLifecycleEventReachesItsListener() {
        BossEntity boss = spawn(host, "gilded_sentinel");
        place(player, 3, 0, 0);
        boss.method_59922().setSeed(BACKHAND);
        host.tick(31);
        assertEquals(List.of("loaded=false"), events(boss, "spawned"));
        assertEquals(List.of("Tester"), events(boss, "target"));
        assertEquals("backhand", events(boss, "started").getFirst());
        assertEquals("backhand", events(boss, "finished").getFirst());
        boss.method_5643(playerHit(player), 300.0f);
        assertEquals(List.of("300.0"), events(boss, "damaged"));
        host.tick();
        assertEquals(List.of("1>2"), events(boss, "phase"));
        boss.interact(player, class_1268.MAIN_HAND);
        assertEquals(List.of("MAIN_HAND"), events(boss, "interacted"));

        // Three projectiles end in three different ways within 8 ticks. The first flies 1 block a
        // tick along +x from x -4 into Mark at (0, -8). The second drops 0.6 a tick from height 1
        // and lands. The third stands still and expires when its 2-tick lifetime runs out.
        join(world, "Mark", 0, -8);
        shoot(boss, new class_243(-4, 1, -8), new class_243(1, 0, 0), 40);
        shoot(boss, new class_243(-4, 1, -14), new class_243(0, -0.6, 0), 40);
        shoot(boss, new class_243(-4, 3, -14), class_243.field_1353, 2);
        host.tick(8);
        assertEquals(List.of("Mark"), events(boss, "hit"));
        assertEquals(1, events(boss, "landed").size());
        assertEquals(1, events(boss, "expired").size());

        boss.method_5643(playerHit(player), 5000.0f);
        assertEquals(1, events(boss, "defeated").size());
    }

    /**
     * Builds a projectile owned by the boss with the given start, per-tick velocity and lifetime.
     * Every other configureProjectile argument is the same for every shot, so only those three
     * decide whether it hits, lands or expires.
     */
    private void shoot(BossEntity boss, class_243 from, class_243 velocity, int lifetime) {
        BossVfxEntity shot = IxbeNiaBossEngine.BOSS_VFX.method_5883(world);
        shot.configureProjectile(boss, "bolt", "bolt.bbmodel", "idle", from, velocity, 0.0f, 1, 1.0f, lifetime,
                0.0, 0.35, 1.0f, 0, true, false, true, "", "", "");
        world.method_8649(shot);
    }

    @Test
    void externalRaidScalingKeepsTheHealthFractionAndScalesLaterHits() throws Exception {
        BossEntity boss = spawn(host, "gilded_sentinel");
        join(world, "Second", 0, -30);
        place(player, 3, 0, 0);
        boss.method_5643(generic(), 200.0f);
        boss.applyExternalRaidScaling(2.0, 1.5);
        assertEquals(2000.0f, boss.method_6063());
        assertEquals(1600.0f, boss.method_6032());
        assertEquals(0.8f, bar(boss).getPercent(), 1e-6f);

        boss.method_59922().setSeed(BACKHAND);
        host.tick(7);
        // The raid multiplier replaces the player-count factor: 10 * 1.4 * 1.5.
        assertEquals(100.0f - 21.0f, player.method_6032(), 0.001f);
    }

    @Test
    void aListenersNonPassAnswerIsWhatInteractingReturns() {
        BossEntity boss = spawn(host, "gilded_sentinel");
        try {
            assertEquals(class_1269.field_5811, boss.interact(player, class_1268.MAIN_HAND));
            interactAnswer = class_1269.SUCCESS;
            assertEquals(class_1269.SUCCESS, boss.interact(player, class_1268.OFF_HAND));
        } finally {
            interactAnswer = class_1269.field_5811;
        }
    }
}
