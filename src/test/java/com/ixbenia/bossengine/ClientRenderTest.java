/*
 * Checks the client side of the engine: boss and effect models read from .bbmodel blueprints,
 * their placed and textured quads, which bones are shown, animation playback, smooth turning,
 * music and the HUD bar. Each test writes fixture blueprints, starts an ExampleHost with boss
 * profiles, spawns bosses by command and ticks. After each tick the example client draws a frame
 * into a recording, and the tests read its vertices by a profile/texture key. One test also calls
 * the renderer directly with a light of 0 to check lighting.
 */
package com.ixbenia.bossengine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixbenia.bossengine.entity.BossEntity;

import example.ExampleHost;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1144;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4597.Vertex;
import net.minecraft.class_5617;
import net.minecraft.class_9779;

import org.junit.jupiter.api.Test;

/** The client's jobs: the client entrypoint's renderers, music and HUD, run by the example's frame after each tick. */
class ClientRenderTest extends ClientTestBase {
    /**
     * The fixture cube c1 has four faces, but only north and up draw, giving 8 vertices: east has
     * a null texture, west points at index 5 though only one texture exists, and c2 is not
     * exported. A texture key is its index plus its name lowercased with other characters turned
     * into underscores, so "Main Skin!" becomes 0_main_skin_. Each texture is registered under
     * bbmodel/<profile>/<key>.
     */
    @Test
    void bossDrawnFromConfigElseAssetBlueprintWithPlacedQuadsAndTextures() throws Exception {
        // Named like a shipped asset: the config copy wins. Invalid texture indexes and unexported cubes draw nothing.
        fixture("gs_phase3_transition.bbmodel", model("", tex("Main Skin!", 16, 16, png(32, 8)),
                cube("c1", "2,0,-1", "4,3,1", face("north", "4,2,12,6", "0") + "," + face("up", "4,2,12,6", "\"0\"") + ","
                        + face("east", "0,0,16,16", "null") + "," + face("west", "0,0,16,16", "5"))
                        + ",{\"uuid\":\"c2\",\"export\":false,\"to\":[1,1,1],\"faces\":{" + N + "}}",
                bone("b", "body", "\"c1\",\"c2\""), ""));
        ExampleHost host = start(profile("cr_cfg", "gs_phase3_transition.bbmodel"), profile("cr_asset", "gs_death_vfx.bbmodel"));
        spawn(host, "cr_cfg");
        spawn(host, "cr_asset");
        host.tick();
        class_4597.Recording frame = host.client().lastFrame();
        List<Vertex> cfg = verts(frame, "cr_cfg/0_main_skin_");
        assertEquals(8, cfg.size());
        // North face (z = -1) turned 180 degrees for yaw 0; uvs divided by the decoded 32x8, not the file's 16x16.
        float[][] north = {{-4, 3, 1, .125f, .25f}, {-4, 0, 1, .125f, .75f}, {-2, 0, 1, .375f, .75f}, {-2, 3, 1, .375f, .25f}};
        for (int i = 0; i < 4; i++) {
            assertArrayEquals(north[i], at(cfg.get(i)), 1e-4f);
            // The next four vertices are the up face, all at the cube's top y of 3.
            assertEquals(3f, cfg.get(i + 4).y(), 1e-4f);
        }
        // The shipped gs_death_vfx asset, which has no config copy, draws 24 vertices, that is six
        // quads.
        assertEquals(24, verts(frame, "cr_asset/0_gs_death_vfx_effect").size());
        assertNotNull(host.client().client().method_1531().getTexture(IxbeNiaBossEngine.id("bbmodel/cr_cfg/0_main_skin_")));
        assertNotNull(host.client().client().method_1531().getTexture(IxbeNiaBossEngine.id("bbmodel/cr_asset/0_gs_death_vfx_effect")));
    }

    @Test
    void helperBonesNeverDrawnAndPhaseBonesOnlyFromTheirPhase() throws Exception {
        String[] names = {"Body", "Hitbox", "hurtbox_legs", "locations_checker", "phase_2_armor", "Phase3Crown"};
        StringBuilder cubes = new StringBuilder(cube("c6", "0,0,0", "1,1,1", N));
        StringBuilder bones = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            cubes.append(",").append(cube("c" + i, "0,0,0", "1,1,1", N));
            // The arm under locations_checker is hidden with it.
            String children = "\"c" + i + "\"" + (i == 3 ? "," + bone("arm", "arm", "\"c6\"") : "");
            // The first bone gets no leading comma, so the joined list stays valid JSON.
            bones.append(i == 0 ? "" : ",").append(bone("g" + i, names[i], children));
        }
        fixture("cr_bones.bbmodel", model("", SKIN, cubes.toString(), bones.toString(), ""));
        ExampleHost host = start(profile("cr_bones", "cr_bones.bbmodel"));
        BossEntity boss = spawn(host, "cr_bones");
        int[] quads = new int[3];
        for (int phase = 1; phase <= 3; phase++) {
            boss.setPhase(phase);
            host.tick();
            quads[phase - 1] = last(host, "cr_bones/0_skin").size() / 4;
        }
        assertArrayEquals(new int[] {1, 2, 3}, quads);
    }

    @Test
    void effectTexturesDrawFullBrightAndStepFrames() throws Exception {
        fixture("cr_glow.bbmodel", model("", SKIN + "," + tex("Fire Glow", 16, 64, png(16, 64)),
                cube("a", "0,0,0", "1,1,1", N) + ","
                        + cube("b", "0,0,0", "1,1,1", face("north", "0,0,16,16", "1")), "", ""));
        ExampleHost host = start(profile("cr_glow", "cr_glow.bbmodel"));
        BossEntity boss = spawn(host, "cr_glow");
        Set<Float> frameV = new TreeSet<>();
        for (int i = 0; i < 8; i++) {
            host.tick();
            frameV.add(last(host, "cr_glow/1_fire_glow").get(0).v());
        }
        assertEquals(Set.of(0f, .25f, .5f, .75f), frameV);
        class_4597.Recording dark = new class_4597.Recording();
        EntityRendererRegistry.get(IxbeNiaBossEngine.CUSTOM_BOSS).create(new class_5617.class_5618())
                .method_3936(boss, 0f, 0f, new class_4587(), dark, 0);
        assertEquals(0, verts(dark, "cr_glow/0_skin").get(0).light());
        assertEquals(15728880, verts(dark, "cr_glow/1_fire_glow").get(0).light());
        assertTrue(layer(dark, "cr_glow/1_fire_glow").isEmissive());
        assertFalse(layer(dark, "cr_glow/0_skin").isEmissive());
    }

    @Test
    void animationFromServerElseWalkOrIdleAndKeyframesLoopOrHold() throws Exception {
        fixture("cr_anim.bbmodel", model("", SKIN,
                cube("c", "-1,0,-1", "1,2,1", N), bone("b", "body", "\"c\""),
                anim("idle", "loop", 1, key("position", 0, 1, "linear")) + "," + anim("walk", "loop", 1, key("position", 0, 2, "linear"))
                        + "," + anim("lin", "once", 1, ramp(1, 10)) + "," + anim("rep", "loop", 1, ramp(1, 10))
                        + "," + anim("stp", "once", 1, key("position", 0, 0, "step") + "," + key("position", 1, 10, "linear"))
                        + "," + anim("cat", "once", 2, key("position", 0, 0, "catmullrom") + "," + key("position", 1, 10, "catmullrom")
                        + "," + key("position", 2, 0, "catmullrom"))));
        ExampleHost host = start(profile("cr_anim", "cr_anim.bbmodel"));
        BossEntity boss = spawn(host, "cr_anim");
        host.tick();
        assertEquals(1f, minY(host, "cr_anim/0_skin"), 1e-4f);
        boss.method_18800(0.5, 0, 0);
        host.tick();
        assertEquals(2f, minY(host, "cr_anim/0_skin"), 1e-4f);
        boss.playAnimationState("not_in_model", 100);
        host.tick();
        assertEquals(1f, minY(host, "cr_anim/0_skin"), 1e-4f);
        // Server animation time = elapsed ticks / 20: 0.5 s, and 1.5 s held at the end or looped back to 0.5 s.
        String[] names = {"lin", "stp", "cat", "lin", "rep"};
        int[] ticks = {10, 10, 10, 30, 30};
        // For catmullrom, the keys 0, 10 and 0 at 0, 1 and 2 s, with the first key acting as its
        // own outer neighbour, give at t = 0.5 the value 0.5 * (10 * 0.5 + 40 * 0.25 - 30 * 0.125)
        // = 5.625. step holds 0 until the key at 1 s.
        float[] want = {5f, 0f, 5.625f, 10f, 5f};
        for (int i = 0; i < names.length; i++) {
            boss.playAnimationState(names[i], 100);
            host.tick(ticks[i]);
            assertEquals(want[i], minY(host, "cr_anim/0_skin"), 1e-3f, names[i]);
        }
    }

    @Test
    void yawTurnsSmoothlyAndClockResyncsWithServer() throws Exception {
        fixture("cr_clock.bbmodel", model("", SKIN,
                cube("c", "4,0,0", "6,2,0", N), bone("b", "body", "\"c\""),
                anim("lin", "once", 4, ramp(4, 40))));
        ExampleHost host = start(profile("cr_clock", "cr_clock.bbmodel"));
        BossEntity boss = spawn(host, "cr_clock");
        host.tick();
        boss.method_36456(90f);
        float[] yaws = new float[6];
        for (int i = 0; i < yaws.length; i++) {
            host.tick();
            float[] c = centroid(last(host, "cr_clock/0_skin"));
            yaws[i] = (float) (180 - Math.toDegrees(Math.atan2(-c[2], c[0])));
        }
        assertArrayEquals(new float[] {18, 36, 54, 72, 90, 90}, yaws, 0.01f);
        boss.playAnimationState("lin", 200);
        host.tick(4);
        assertEquals(2f, minY(host, "cr_clock/0_skin"), 1e-3f);
        // Restarted on the server: 0.05 s, though the local clock (0.25 s) is within the 0.25 s drift allowance.
        boss.playAnimationState("lin", 200);
        host.tick();
        assertEquals(0.5f, minY(host, "cr_clock/0_skin"), 1e-3f);
    }

    @Test
    void trackedEffectAtItsPositionAndStandaloneEffectDrawn() throws Exception {
        fixture("cr_fx.bbmodel", model("", tex("Spark", 16, 16, png(16, 16)),
                cube("c", "-1,0,-1", "1,2,1", N + "," + face("south", "0,0,16,16", "0")), "", ""));
        ExampleHost host = start(profile("cr_fxboss", "cr_fx.bbmodel"));
        BossEntity boss = spawn(host, "cr_fxboss");
        host.tick();
        boss.playVfxState("cr_fx.bbmodel", "", new class_243(boss.method_23317() + 3, boss.method_23318() + 1, boss.method_23321() - 2), 40);
        boss.spawnVfxEffect("cr_fx.bbmodel", "", new class_243(5, 0, 5), 40);
        host.tick();
        assertArrayEquals(new float[] {3, 2, -2}, centroid(last(host, "vfx_cr_fx.bbmodel/0_spark")), 1e-4f);
        assertArrayEquals(new float[] {0, 1, 0}, centroid(last(host, "standalone_vfx_cr_fx.bbmodel/0_spark")), 1e-4f);
        host.tick(40);
        assertTrue(last(host, "vfx_cr_fx.bbmodel/0_spark").isEmpty());
        assertTrue(last(host, "standalone_vfx_cr_fx.bbmodel/0_spark").isEmpty());
        assertEquals(8, last(host, "cr_fxboss/0_spark").size());
    }

    @Test
    void missingBlueprintLoggedAndFoundBlueprintLoadedOnce() throws Exception {
        fixture("cr_once.bbmodel", model("", SKIN, cube("c", "0,0,0", "1,1,1", N), "", ""));
        ExampleHost host = start(profile("cr_gone", "cr_gone.bbmodel"), profile("cr_once", "cr_once.bbmodel"));
        spawn(host, "cr_gone");
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            host.tick();
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("Could not load .bbmodel blueprint cr_gone.bbmodel for model cr_gone"), log.toString());
        assertEquals(0, host.client().lastFrame().getTotalQuadCount());
        spawn(host, "cr_once");
        host.tick();
        assertEquals(1, host.client().lastFrame().getTotalQuadCount());
        // A changed file is not read again.
        fixture("cr_once.bbmodel", model("", SKIN, cube("c", "0,0,0", "1,1,1", N + "," + face("up", "0,0,16,16", "0")), "", ""));
        host.tick();
        assertEquals(1, host.client().lastFrame().getTotalQuadCount());
    }

    @Test
    void musicPlaysWhileSentinelInFollowRange() throws Exception {
        ExampleHost host = start(SENTINEL, profile("cr_other", "gs_death_vfx.bbmodel"));
        class_1144 sounds = host.client().client().method_1483();
        spawn(host, "cr_other");
        host.tick(3);
        assertTrue(sounds.getPlaying().isEmpty());
        spawn(host, "gilded_sentinel");
        host.player().setPosition(19.5, 0, 0);
        host.tick(3);
        assertEquals(1, started(sounds).size());
        String first = started(sounds).getFirst();
        host.player().setPosition(20.5, 0, 0);
        host.tick();
        assertTrue(sounds.getPlaying().isEmpty());
        assertEquals("Sound stopped: " + first, sounds.getLog().getLast());
        host.player().setPosition(0, 0, 0);
        sounds.setDurationTicks(1);
        host.tick(16);
        List<String> played = started(sounds).subList(1, 17);
        Set<String> cycle = Set.copyOf(played.subList(0, 8));
        assertEquals(8, cycle.size());
        assertEquals(cycle, Set.copyOf(played.subList(8, 16)));
        JsonObject declared = JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream(
                "/assets/ixbenia_boss_engine/sounds.json"))).getAsJsonObject();
        for (String id : cycle) assertTrue(id.startsWith("ixbenia_boss_engine:music.") && declared.has(id.substring(20)), id);
    }

    @Test
    void hudBarCentredWhileSentinelInWorld() throws Exception {
        ExampleHost host = start(SENTINEL, profile("cr_other", "gs_death_vfx.bbmodel"));
        class_2960 bar = class_2960.method_60655("minecraft", "textures/custom/gilded_sentinel_bossbar.png");
        spawn(host, "cr_other");
        host.tick();
        assertTrue(host.client().lastHud().getDraws().isEmpty());
        spawn(host, "gilded_sentinel");
        host.player().setPosition(100, 0, 0);
        host.tick();
        assertEquals(List.of(new class_332.TextureDraw(bar, 85, 0, 0f, 0f, 256, 36, 256, 256)), host.client().lastHud().getDraws());
        class_332 wide = new class_332(1000);
        HudRenderCallback.EVENT.invoker().onHudRender(wide, new class_9779() { });
        assertEquals(372, wide.getDraws().getFirst().x());
        assertTrue(host.client().client().method_1478().method_14486(bar).isPresent());
        host.command("pokeislesboss clear");
        host.tick();
        assertTrue(host.client().lastHud().getDraws().isEmpty());
    }
}
