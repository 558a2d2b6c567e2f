/*
 * Pins down, each in a fresh host from BossTestBase, the rules the sentinel fight depends on:
 * exact phase thresholds, which players count toward scaling, which damage is refused, when a grab
 * lets go, which hits reach behind the boss, how bar titles and styles come from the config, and
 * how readNbt fills in and clamps values. Tests that compare two cases call start() between them
 * to get a clean world and event log.
 */
package com.ixbenia.bossengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixbenia.bossengine.entity.BossEntity;

import java.util.List;

import net.minecraft.class_1259;
import net.minecraft.class_1282;
import net.minecraft.class_2487;
import net.minecraft.class_3213;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_8111;

import org.junit.jupiter.api.Test;

/** The rules the fight rests on: thresholds, scaling, refused damage, grab release, impact shapes, bar titles, NBT. */
class BossRulesTest extends BossTestBase {
    @Test
    void phaseThresholdsAreInclusiveAndOneHitCanCrossBoth() throws Exception {
        player.setCreative(true);
        BossEntity boss = spawn(host, "gilded_sentinel");
        boss.method_5643(generic(), 249.0f);
        host.tick();
        assertEquals(1, boss.getPhase());
        boss.method_5643(generic(), 1.0f);
        host.tick();
        assertEquals(2, boss.getPhase());
        boss.method_5643(generic(), 199.0f);
        host.tick();
        assertEquals(2, boss.getPhase());
        boss.method_5643(generic(), 1.0f);
        host.tick();
        assertEquals(3, boss.getPhase());

        start();
        player.setCreative(true);
        BossEntity skipping = spawn(host, "gilded_sentinel");
        skipping.method_5643(generic(), 500.0f);
        host.tick();
        assertEquals(List.of("1>2", "2>3"), events(skipping, "phase"));
        assertEquals("phase3_transition", skipping.getActiveAnimation());
        assertEquals("gs_phase3_transition.bbmodel", skipping.getActiveVfx());
    }

    @Test
    void hitsCountOnlySurvivalPlayersInRangeAndPullsIgnoreRaidScaling() throws Exception {
        BossEntity boss = spawn(host, "gilded_sentinel");
        join(world, "Near", 0, -30);
        join(world, "Far", 0, -100);
        join(world, "Builder", 0, -20).setCreative(true);
        place(player, 3, 0, 0);
        boss.method_59922().setSeed(BACKHAND);
        host.tick(7);
        assertEquals(100.0f - 10.0f * 1.4f * 1.25f, player.method_6032(), 0.001f);

        start();
        BossEntity puller = spawn(host, "gilded_sentinel");
        join(world, "Near", 0, -30);
        place(player, 0, 0, 20);
        puller.method_5643(generic(), 260.0f);
        puller.applyExternalRaidScaling(1.0, 3.0);
        puller.method_59922().setSeed(FIRST_BOOLEAN_TRUE);
        tickUntil(host, 120, () -> puller.getActiveAnimation().equals("phase2_pull"));
        // The pull keeps the player-count factor (0.95 * 1.25); its damage takes the raid factor (5 * 1.8 * 3).
        assertEquals(-0.95 * 1.25, player.method_18798().field_1350, 1e-6);
        assertEquals(0.08 + 0.95 * 1.25 * 0.12, player.method_18798().field_1351, 1e-6);
        assertEquals(100.0f - 27.0f, player.method_6032(), 0.001f);
    }

    @Test
    void fallAndInWallDamageAreRefused() {
        BossEntity boss = spawn(host, "gilded_sentinel");
        assertFalse(boss.method_5643(new class_1282(class_8111.field_42345, null), 50.0f));
        assertFalse(boss.method_5643(new class_1282(class_8111.field_42340, player), 50.0f));
        assertEquals(1000.0f, boss.method_6032());
        assertTrue(events(boss, "damaged").isEmpty());
        assertTrue(boss.method_5643(generic(), 50.0f));
        assertEquals(List.of("50.0"), events(boss, "damaged"));
    }

    @Test
    void grabLetsGoOfAPlayerWhoTurnsCreativeOrGetsOutOfReach() throws Exception {
        BossEntity boss = spawn(host, "gilded_sentinel");
        place(player, 3, 0, 0);
        boss.method_59922().setSeed(GRAB);
        host.tick(10);
        assertEquals(2.75, player.method_23318(), 1e-6);
        player.setCreative(true);
        host.tick(2);
        assertTrue(player.method_23318() < 2.6, "falls once let go");
        host.tick(25);
        assertTrue(played(world, "sentinel.grab_into_ground_slam"));
        assertEquals(100.0f, player.method_6032());

        start();
        BossEntity other = spawn(host, "gilded_sentinel");
        place(player, 3, 0, 0);
        other.method_59922().setSeed(GRAB);
        host.tick(10);
        place(player, 20, 0, 0);
        host.tick(5);
        assertEquals(20.0, player.method_23317(), 1e-9);
        assertEquals(0.0, player.method_23318(), 1e-9);
    }

    @Test
    void forwardHitsReachOnlyAheadWhileAroundSelfHitsReachBehind() throws Exception {
        for (long seed : new long[] {BACKHAND, STOMP}) {
            start();
            BossEntity boss = spawn(host, "gilded_sentinel");
            class_3222 behind = join(world, "Behind", -3, 0);
            place(player, 2.5, 0, 0);
            boss.method_59922().setSeed(seed);
            host.tick(20);
            assertTrue(player.method_6032() < 100.0f);
            assertEquals(seed == STOMP, behind.method_6032() < 100.0f);
            if (seed == STOMP) assertTrue(behind.method_18798().field_1352 < 0.0, "pushed away from the boss");
        }
    }

    @Test
    void bossBarTitleFollowsTheProfile() throws Exception {
        TestConfig.use("""
                {"bosses": [{"id": "gilded_sentinel"},
                  {"id": "warden", "bossBarTitle": "The Warden", "bossBarColor": "RED", "bossBarStyle": "progress"},
                  {"id": "plain", "displayName": "Plain Boss", "bossBarColor": "nope", "bossBarStyle": "segmented_6"}]}""", null);
        player.setCreative(true);
        BossEntity sentinel = spawn(host, "gilded_sentinel");
        class_3213 warden = bar(spawn(host, "warden"));
        class_3213 plain = bar(spawn(host, "plain"));
        assertEquals("", bar(sentinel).getName().getString());
        assertEquals("The Warden", warden.getName().getString());
        assertEquals(class_1259.class_1260.field_5784, warden.getColor());
        assertEquals(class_1259.class_1261.field_5795, warden.getStyle());
        assertEquals("Plain Boss", plain.getName().getString());
        assertEquals(class_1259.class_1260.field_5783, plain.getColor());
        assertEquals(class_1259.class_1261.field_5796, plain.getStyle());

        TestConfig.use("""
                {"bosses": [{"id": "gilded_sentinel", "displayName": "Golden", "useSentinelSkillSet": false}]}""", null);
        host.tick();
        assertEquals("Golden", bar(sentinel).getName().getString());
    }

    @Test
    void loadingFillsDefaultsAndCapsHealth() {
        BossEntity blank = IxbeNiaBossEngine.CUSTOM_BOSS.method_5883(world);
        blank.readNbt(new class_2487());
        assertEquals("custom_boss", blank.getBossId());
        assertEquals(1, blank.getPhase());
        assertEquals(250.0f, blank.method_6032());
        assertEquals("", blank.getActiveAnimation());
        assertFalse(blank.hasExternalRaidScaling());

        class_2487 nbt = new class_2487();
        nbt.method_10582("BossId", "Gilded Sentinel");
        nbt.method_10548("Health", 5000.0f);
        nbt.method_10569("Phase", -4);
        nbt.method_10556("ExternalRaidScaling", true);
        BossEntity loaded = IxbeNiaBossEngine.CUSTOM_BOSS.method_5883(world);
        loaded.readNbt(nbt);
        assertEquals("gilded_sentinel", loaded.getBossId());
        assertEquals(1000.0f, loaded.method_6032());
        assertEquals(1, loaded.getPhase());
        assertEquals(1.0, loaded.getExternalHealthMultiplier());
        assertEquals(1.0, loaded.getExternalDamageMultiplier());
    }

    @Test
    void aBossLoadedInPhaseThreeKeepsItsPhaseThreeSpeed() {
        player.setCreative(true);
        BossEntity boss = spawn(host, "gilded_sentinel");
        boss.method_5643(generic(), 460.0f);
        host.tick();
        BossEntity loaded = IxbeNiaBossEngine.CUSTOM_BOSS.method_5883(world);
        loaded.readNbt(boss.writeNbt(new class_2487()));
        assertEquals(3, loaded.getPhase());
        assertEquals(0.7, loaded.method_5996(class_5134.field_23719).getValue(), 1e-9);
    }

    @Test
    void aBossKilledMidSwingLandsNoHit() {
        BossEntity boss = spawn(host, "gilded_sentinel");
        place(player, 3, 0, 0);
        boss.method_59922().setSeed(BACKHAND);
        host.tick();
        assertEquals("backhand", boss.getActiveAnimation());
        boss.method_5643(generic(), 5000.0f);
        host.tick(10);
        assertEquals(100.0f, player.method_6032());
    }
}
