/*
 * Shared setup and builders for the client tests. start writes the given boss profiles through
 * TestConfig, boots an example host with an op-level-4 creative player and ticks once. fixture
 * writes .bbmodel text into the real blueprints folder and records each path, so deleteFixtures
 * can remove it after every test. The static builders paste raw JSON fragments into .bbmodel text.
 * The reading helpers pick a rendered layer by texture id and pull its vertices, positions or
 * sound-log starts for the assertions.
 */
package com.ixbenia.bossengine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixbenia.bossengine.config.BossConfig;
import com.ixbenia.bossengine.entity.BossEntity;

import example.ExampleHost;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.class_1144;
import net.minecraft.class_1921;
import net.minecraft.class_4597;
import net.minecraft.class_4597.Vertex;

import org.junit.jupiter.api.AfterEach;

/** The client test classes' setup: a host with the given profiles, blueprint fixtures deleted after each test, and .bbmodel builders. */
abstract class ClientTestBase {
    /**
     * This is per instance, and JUnit makes a new instance for each test method. So it lists only
     * the current test's files.
     */
    final List<Path> fixtures = new ArrayList<>();
    /**
     * A full north face using texture "0", which is SKIN when that is the first texture.
     */
    static final String N = face("north", "0,0,16,16", "0");
    /**
     * A 16x16 texture whose source is a blank PNG data URI from png.
     */
    static final String SKIN = tex("skin", 16, 16, png(16, 16));
    static final String SENTINEL = "{\"id\":\"gilded_sentinel\",\"followRange\":20,\"useSentinelSkillSet\":false}";

    @AfterEach
    void deleteFixtures() throws Exception {
        // The blueprints folder is shared with every other test class, so a leftover file would
        // show up in their list and spawn checks. deleteIfExists tolerates a path written twice or
        // already gone.
        for (Path path : fixtures) Files.deleteIfExists(path);
    }


    static ExampleHost start(String... profiles) throws Exception {
        // With no profiles this writes an empty bosses array.
        TestConfig.use("{\"bosses\":[" + String.join(",", profiles) + "]}", null);
        ExampleHost host = ExampleHost.start("Viewer", 4);
        host.player().setCreative(true);
        // The tick runs before any boss exists, so every test starts from a freshly reset music
        // deck.
        host.tick(); // no boss engaged: the music deck resets
        return host;
    }

    static String profile(String id, String blueprint) {
        return "{\"id\":\"%s\",\"blueprint\":\"%s\",\"renderScale\":16,\"useSentinelSkillSet\":false}".formatted(id, blueprint);
    }

    static BossEntity spawn(ExampleHost host, String id) {
        // The spawn command must return 1. The reduce keeps the last matching boss in the world's
        // entity list, and orElseThrow fails the test if there is none.
        assertEquals(1, host.command("pokeislesboss spawn " + id));
        return host.world().getEntities().stream().filter(e -> e instanceof BossEntity b && b.getBossId().equals(id))
                .map(BossEntity.class::cast).reduce((a, b) -> b).orElseThrow();
    }

    void fixture(String name, String json) throws Exception {
        Path path = BossConfig.blueprintsDir().resolve(name);
        Files.writeString(path, json);
        fixtures.add(path);
    }

    static String model(String head, String textures, String elements, String outliner, String animations) {
        // Every argument is a raw JSON fragment. A non-empty head must end with its own comma,
        // because nothing is added between it and "textures".
        return "{" + head + "\"textures\":[" + textures + "],\"elements\":[" + elements + "],\"outliner\":[" + outliner
                + "],\"animations\":[" + animations + "]}";
    }

    static String tex(String name, int width, int height, String source) {
        return "{\"name\":\"%s\",\"width\":%d,\"height\":%d,\"source\":\"%s\"}".formatted(name, width, height, source);
    }

    static String cube(String uuid, String from, String to, String faces) {
        return "{\"uuid\":\"%s\",\"from\":[%s],\"to\":[%s],\"faces\":{%s}}".formatted(uuid, from, to, faces);
    }

    static String face(String direction, String uv, String texture) {
        // The texture is inserted unquoted, so callers pass a JSON literal such as 0 or "0".
        return "\"%s\":{\"uv\":[%s],\"texture\":%s}".formatted(direction, uv, texture);
    }

    static String bone(String uuid, String name, String children) {
        // Children is a raw list of quoted cube uuids, for example "\"c\"".
        return "{\"uuid\":\"%s\",\"name\":\"%s\",\"origin\":[0,0,0],\"children\":[%s]}".formatted(uuid, name, children);
    }

    /** An animation driving bone "b" with the given keyframes. */
    static String anim(String name, String loop, float length, String keys) {
        // The float length prints as text such as 3.0 through %s.
        return "{\"name\":\"%s\",\"loop\":\"%s\",\"length\":%s,\"animators\":{\"b\":{\"keyframes\":[%s]}}}".formatted(name, loop, length, keys);
    }

    /** A keyframe along y for position and scale, along z for rotation. */
    static String key(String channel, float time, float value, String interpolation) {
        // The value also prints as a float, for example 5.0, in a single data point.
        String point = channel.equals("rotation") ? "\"z\":" + value : "\"y\":" + value;
        return "{\"channel\":\"%s\",\"time\":%s,\"interpolation\":\"%s\",\"data_points\":[{%s}]}".formatted(channel, time, interpolation, point);
    }

    /** Position keys from y 0 at 0 s to VALUE at TIME, linear. */
    static String ramp(float time, float value) {
        return key("position", 0, 0, "linear") + "," + key("position", time, value, "linear");
    }

    static String png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The image is all transparent pixels. A write failure becomes unchecked so the
            // builders can be used in static fields.
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", out);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** The layer drawn with ixbenia_boss_engine:bbmodel/PATH, or null. */
    static class_1921 layer(class_4597.Recording frame, String path) {
        // The layer is matched on its texture id's full string, and the first match wins.
        return frame.getLayers().stream().filter(l -> l.getTexture().toString().equals("ixbenia_boss_engine:bbmodel/" + path))
                .findFirst().orElse(null);
    }

    static List<Vertex> verts(class_4597.Recording frame, String path) {
        class_1921 layer = layer(frame, path);
        // A missing layer gives an empty list. A get(0) on it then fails the test with an index
        // error, not a null pointer.
        return layer == null ? List.of() : frame.getVertices(layer);
    }

    static List<Vertex> last(ExampleHost host, String path) {
        return verts(host.client().lastFrame(), path);
    }

    static float minY(ExampleHost host, String path) {
        // orElseThrow fails when nothing on that path was drawn in the last frame.
        return (float) last(host, path).stream().mapToDouble(Vertex::y).min().orElseThrow();
    }

    static float[] centroid(List<Vertex> vertices) {
        float[] sum = new float[3];
        for (Vertex v : vertices) {
            // Dividing each term by the count makes the sum the mean. An empty list returns zeros.
            sum[0] += v.x() / vertices.size();
            sum[1] += v.y() / vertices.size();
            sum[2] += v.z() / vertices.size();
        }
        return sum;
    }

    static float[] at(Vertex v) {
        // The order x, y, z, u, v matches the expected arrays in the client tests.
        return new float[] {v.x(), v.y(), v.z(), v.u(), v.v()};
    }

    static List<String> started(class_1144 sounds) {
        // "Sound started: " is 15 characters, so substring(15) leaves just the sound name.
        return sounds.getLog().stream().filter(l -> l.startsWith("Sound started: ")).map(l -> l.substring(15)).toList();
    }
}
