/*
 * Checks the client's model drawing and music against the rules they must keep. Most tests write a
 * .bbmodel fixture, load it with BbModel, render it into a class_4597.Recording and assert on the
 * vertex positions, UVs, light and registered textures of each texture's layer. The last two run
 * the example host tick by tick instead. The sync test watches the boss's lowest vertex as local
 * and server animation clocks advance. The deck test reads the sound log for track starts. Fixture
 * files go into the shared blueprints folder, and the base class deletes them after each test.
 */
package com.ixbenia.bossengine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixbenia.bossengine.client.BbModel;
import com.ixbenia.bossengine.entity.BossEntity;

import example.ExampleHost;

import java.util.List;
import java.util.Set;

import net.minecraft.class_1144;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4597.Vertex;

import org.junit.jupiter.api.Test;

/** The rules the client's drawing and music rest on, through BbModel's own load and render and the example's ticks. */
class ClientRulesTest extends ClientTestBase {
    /** Writes NAME.bbmodel, loads it as model NAME and draws it (phase 1, light 7). */
    class_4597.Recording draw(String name, String json, String state, float seconds) throws Exception {
        // The file is written before load, so every call reads the JSON just passed. Several tests
        // reuse one name, which overwrites the same file.
        fixture(name + ".bbmodel", json);
        class_4597.Recording frame = new class_4597.Recording();
        // A new class_4587 per draw means no transform is carried over from an earlier draw.
        BbModel.load(name, name + ".bbmodel").render(state, 1, seconds, new class_4587(), frame, 7);
        return frame;
    }

    @Test
    void bbmodelParsingDefaults() throws Exception {
        ExampleHost host = start();
        // No resolution (16x16), no outliner (cubes hang from the root), a nameless animation (idle, 1 s, held) on the root.
        String json = "{\"textures\":[{\"name\":\"a\",\"source\":\"" + png(32, 32) + "\"},{\"name\":\"b\"}],\"elements\":["
                + "{\"uuid\":\"c1\",\"from\":[4,4,4],\"to\":[0,0,0],\"inflate\":0.5,\"faces\":{\"north\":{\"texture\":\"0\"}}},"
                + "{\"uuid\":\"c2\",\"faces\":{\"south\":{\"uv\":[8],\"texture\":1}}},{\"uuid\":\"c3\",\"faces\":{"
                + "\"east\":{\"texture\":1.0},\"west\":{\"texture\":\"false\"},\"up\":{\"texture\":null},\"down\":{\"texture\":-1},"
                + "\"north\":{\"texture\":2},\"diagonal\":{\"texture\":0}}}],\"animations\":[{\"animators\":{\"root\":{\"keyframes\":["
                + key("position", 0, 0, "linear") + ",{\"channel\":\"position\",\"time\":1,\"data_points\":[{\"y\":\"10\"}]}]}}}]}";
        // The state "unknown" at 5 s still lands c2 at y 10, the root animation's last key. So the
        // nameless, held animation drew past its 1 s end.
        class_4597.Recording frame = draw("cr_defaults", json, "unknown", 5f);
        // Only c1's north face (texture "0") and c2's south face (texture 1) draw. All of c3's
        // faces are dropped: textures 1.0, "false", null, -1, the out-of-range 2, and the
        // non-direction "diagonal".
        assertEquals(2, frame.getTotalQuadCount());
        List<Vertex> a = verts(frame, "cr_defaults/0_a");
        // From [4,4,4] and to [0,0,0] given in reverse still span one box, and inflate 0.5 widens
        // it to -0.5..4.5. The root's y 10 then lifts it to 9.5..14.5.
        assertArrayEquals(new float[] {4.5f, 14.5f, -.5f, 0f, 0f}, at(a.get(0)), 1e-4f);
        assertArrayEquals(new float[] {-.5f, 9.5f, -.5f, .5f, .5f}, at(a.get(2)), 1e-4f);
        List<Vertex> b = verts(frame, "cr_defaults/1_b");
        // With no from or to, c2 collapses to a point at the origin, lifted to y 10. A uv of just
        // [8] over the default 16 gives u from .5 to 1 and v from 0 to 1.
        assertArrayEquals(new float[] {0f, 10f, 0f, .5f, 0f}, at(b.get(0)), 1e-4f);
        assertArrayEquals(new float[] {0f, 10f, 0f, 1f, 1f}, at(b.get(2)), 1e-4f);
        // The light passed to render reaches the vertex unchanged for this texture.
        assertEquals(7, b.get(0).light());
        // Only a texture with a source is registered, under bbmodel/MODEL/INDEX_NAME. Texture b
        // has none, yet its layer still drew above.
        assertNotNull(host.client().client().method_1531().getTexture(IxbeNiaBossEngine.id("bbmodel/cr_defaults/0_a")));
        assertNull(host.client().client().method_1531().getTexture(IxbeNiaBossEngine.id("bbmodel/cr_defaults/1_b")));
        assertTrue(BbModel.load("cr_defaults", "cr_defaults.bbmodel").hasAnimation("idle"));
    }

    @Test
    void effectTextureNamesAndFramesAtTenPerSecond() throws Exception {
        start();
        // "LIGHTNING" checks that layer paths lowercase the name. "stone" has LIGHTNING's 16x64
        // size, yet its v stays 0 and it keeps light 7. So frames and the fixed bright light
        // depend on the name, not only the size.
        String[] names = {"LIGHTNING", "pull", "glow_strip", "effect_wide", "stone", "fire"};
        // The heights give four frames for 16x64 and two for 16x32. 16x40 and the wide 64x16 stay
        // on v 0 at every time.
        int[][] sizes = {{16, 64}, {16, 32}, {16, 40}, {64, 16}, {16, 64}, {}};
        StringBuilder textures = new StringBuilder();
        StringBuilder cubes = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            String size = sizes[i].length == 0 ? "" : ",\"width\":" + sizes[i][0] + ",\"height\":" + sizes[i][1];
            textures.append(i == 0 ? "" : ",").append("{\"name\":\"" + names[i] + "\"" + size + "}");
            cubes.append(i == 0 ? "" : ",").append(cube("c" + i, "0,0,0", "1,1,1", face("north", "0,0,16,16", "" + i)));
        }
        // The last texture has no size: the resolution's 32x128 gives it four frames too.
        String json = model("\"resolution\":{\"width\":32,\"height\":128},", textures.toString(), cubes.toString(), "", "");
        // At ten frames a second, 0.35 s is frame 3: v .75 of four frames, and 3 mod 2 = 1, so v
        // .5 of two. -0.05 s is frame -1, which wraps to the same frames. 0.4 s is frame 4, which
        // wraps to 0.
        float[] seconds = {.35f, -.05f, .4f};
        float[][] wantV = {{.75f, .75f, 0f}, {.5f, .5f, 0f}, {0f, 0f, 0f}, {0f, 0f, 0f}, {0f, 0f, 0f}, {.75f, .75f, 0f}};
        for (int s = 0; s < seconds.length; s++) {
            class_4597.Recording frame = draw("cr_frames", json, "", seconds[s]);
            for (int i = 0; i < names.length; i++) {
                Vertex v = verts(frame, "cr_frames/" + i + "_" + names[i].toLowerCase()).get(0);
                assertEquals(wantV[i][s], v.v(), 1e-5f, names[i] + " at " + seconds[s]);
                // The draw's light 7 is kept only by stone. Every other effect texture gets the
                // same fixed value 15728880.
                assertEquals(i == 4 ? 7 : 15728880, v.light(), names[i]);
            }
        }
    }

    @Test
    void keyframeSamplingAndAngleUnwrapping() throws Exception {
        start();
        // The pos keys are listed out of time order: 2 s at 5, 0.5 s at 1, 1 s at 3. The expected
        // values only hold if the keys are sampled in time order.
        String json = model("\"meta\":{\"format_version\":\"5.0\"},", SKIN,
                cube("c", "2,0,0", "2,0,0", N), bone("b", "bone", "\"c\""),
                anim("pos", "once", 3, key("position", 2, 5, "linear") + "," + key("position", .5f, 1, "linear") + ","
                        + key("position", 1, 3, "linear"))
                        + "," + anim("turn", "once", 1, key("rotation", 0, 170, "linear") + "," + key("rotation", 1, -170, "linear"))
                        + "," + anim("wind", "once", 1, key("rotation", 0, 90, "linear") + "," + key("rotation", 1, 450, "linear")));
        // At 0 s, before the first key, y holds at 1. At 0.75 s it is halfway from 1 to 3, so 2.
        // At 1 s it is 3. At 2.5 s, past the last key at 2 s, it holds at 5.
        float[] times = {0f, .75f, 1f, 2.5f};
        float[] wantY = {1f, 2f, 3f, 5f};
        for (int i = 0; i < times.length; i++) {
            assertEquals(wantY[i], verts(draw("cr_keys", json, "pos", times[i]), "cr_keys/0_skin").get(0).y(), 1e-4f);
        }
        // Z turns of (2, 0, 0): 170 to -170 passes 180 (not 0); 90 to 450 stays at 90 (not 270).
        Vertex turned = verts(draw("cr_keys", json, "turn", .5f), "cr_keys/0_skin").get(0);
        // A half-way Z angle of 180 sends (2, 0) to (-2, 0). Going the long way, through 0, would
        // leave it at (2, 0).
        assertArrayEquals(new float[] {-2f, 0f}, new float[] {turned.x(), turned.y()}, 1e-4f);
        Vertex wound = verts(draw("cr_keys", json, "wind", .5f), "cr_keys/0_skin").get(0);
        // A Z angle of 90 sends (2, 0) to (0, 2), and 270 would give (0, -2).
        assertArrayEquals(new float[] {0f, 2f}, new float[] {wound.x(), wound.y()}, 1e-4f);
    }

    @Test
    void rotationFlipFromFrontKickElseFormat() throws Exception {
        start();
        // format, groups listed, front_kick right_leg X (or none) -> expected Z of a point at (0, 2, 0) turned +90 about X
        Object[][] cases = {{"4.10", false, null, -2f}, {"5.0", false, null, 2f}, {"4.10", true, null, 2f},
                {"5.0", true, -60f, -2f}, {"4.10", false, 60f, 2f}, {"4.10", false, 30f, -2f}};
        // Each case gets its own model name, cr_flip0 to cr_flip5, so every load reads its own
        // file.
        for (int i = 0; i < cases.length; i++) {
            String head = "\"meta\":{\"format_version\":\"" + cases[i][0] + "\"},\"groups\":["
                    + ((Boolean) cases[i][1] ? "{\"uuid\":\"b\",\"name\":\"bone\"}" : "") + "],";
            String spin = "{\"channel\":\"rotation\",\"time\":0,\"data_points\":[{\"x\":%s}]}";
            // The kick's animator "k" names right_leg, which no bone here has, yet it still
            // changes the result. On 4.10 a kick of 60 leaves Z at 2 while 30 flips it, so the
            // sign alone does not decide.
            String kick = cases[i][2] == null ? "" : ",{\"name\":\"front_kick\",\"animators\":{\"k\":{\"name\":\"right_leg\","
                    + "\"keyframes\":[" + spin.formatted(cases[i][2]) + "]}}}";
            String json = model(head, SKIN, cube("c", "0,2,0", "0,2,0", N),
                    bone("b", "bone", "\"c\""), anim("spin", "once", 1, spin.formatted(90)) + kick);
            // Drawn at 0 s, the spin key's +90 about X sends (0, 2, 0) to Z of 2 or -2, which is
            // the whole test.
            Vertex v = verts(draw("cr_flip" + i, json, "spin", 0f), "cr_flip" + i + "/0_skin").get(0);
            assertEquals((float) cases[i][3], v.z(), 1e-4f, "case " + i);
        }
    }

    @Test
    void playbackPausesOnGapsAndResyncsOnDrift() throws Exception {
        // Both animations ramp y from 0 to 40 over 4 s, 10 a second. Each client tick adds 0.5 to
        // the lowest y, so 0.05 s a tick.
        fixture("cr_sync.bbmodel", model("", SKIN, cube("c", "0,0,0", "1,1,1", N), bone("b", "body", "\"c\""),
                anim("idle", "loop", 4, ramp(4, 40)) + "," + anim("lin", "once", 4, ramp(4, 40))));
        ExampleHost host = start(profile("cr_sync", "cr_sync.bbmodel"));
        BossEntity boss = spawn(host, "cr_sync");
        host.tick(4);
        // Four ticks after the spawn give 1.5, three steps of 0.5. The first tick shows the clock
        // at 0.
        assertEquals(1.5f, minY(host, "cr_sync/0_skin"), 1e-3f);
        // A local (idle) clock pauses over a gap of 5 ticks or more instead of jumping.
        for (int i = 0; i < 10; i++) host.server().tick();
        host.tick();
        // Server ticks alone do not draw. The next client tick sees a gap of 10 ticks, so y holds
        // at 1.5 before advancing again.
        assertEquals(1.5f, minY(host, "cr_sync/0_skin"), 1e-3f);
        host.tick();
        assertEquals(2f, minY(host, "cr_sync/0_skin"), 1e-3f);
        // A server animation paused by the gap drifts more than 0.25 s and snaps to the server's 0.75 s.
        boss.playAnimationState("lin", 200);
        host.tick(4);
        assertEquals(2f, minY(host, "cr_sync/0_skin"), 1e-3f);
        for (int i = 0; i < 10; i++) host.server().tick();
        host.tick();
        // The server's lin clock reached 0.75 s, so 7.5. The client clock had stalled at 0.2 s,
        // more than 0.25 s behind, so it jumps instead of creeping.
        assertEquals(7.5f, minY(host, "cr_sync/0_skin"), 1e-3f);
    }

    @Test
    void deckNeverRepeatsAcrossReshuffleAndResetsOutOfRange() throws Exception {
        ExampleHost host = start(ClientRenderTest.SENTINEL);
        class_1144 sounds = host.client().client().method_1483();
        // With a one-tick duration, each tick starts a new track, so 800 ticks log exactly 800
        // starts.
        sounds.setDurationTicks(1);
        spawn(host, "gilded_sentinel");
        // The shuffle is unseeded: 100 reshuffles put the previous track first (and must swap it) with near certainty.
        host.tick(800);
        List<String> played = started(sounds);
        assertEquals(800, played.size());
        // No two tracks in a row may match, including the first track of each new shuffle against
        // the last of the previous one.
        for (int i = 1; i < played.size(); i++) assertNotEquals(played.get(i - 1), played.get(i), "track " + i);
        for (int round = 0; round < 20; round++) {
            // Three ticks leave the deck partly dealt. One tick at x 30, outside the profile's
            // followRange of 20, has to reset it.
            host.tick(3);
            host.player().setPosition(30, 0, 0);
            host.tick();
            host.player().setPosition(0, 0, 0);
            int from = started(sounds).size();
            host.tick(8);
            // After the player returns, the next eight starts must all differ.
            assertEquals(8, Set.copyOf(started(sounds).subList(from, from + 8)).size(), "round " + round);
        }
    }
}
