// Stand-in for the host's VertexConsumerProvider: hands out a vertex consumer per render layer; Recording keeps what was drawn.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joml.Vector3f;
import org.joml.Vector4f;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    /** One recorded vertex: world-space position (after the entry's matrix), colour, uv, overlay, light and normal. */
    record Vertex(float x, float y, float z, int red, int green, int blue, int alpha,
                  float u, float v, int overlay, int light, float normalX, float normalY, float normalZ) {
    }

    /** A provider that records, per render layer, every vertex it is given instead of drawing. */
    class Recording implements class_4597 {
        private final Map<class_1921, Consumer> consumers = new LinkedHashMap<>();

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            return consumers.computeIfAbsent(layer, ignored -> new Consumer());
        }

        /** The layers asked for so far, in first-use order. */
        public List<class_1921> getLayers() {
            return List.copyOf(consumers.keySet());
        }

        public List<Vertex> getVertices(class_1921 layer) {
            Consumer consumer = consumers.get(layer);
            return consumer == null ? List.of() : List.copyOf(consumer.getVertices());
        }

        /** Vertices of the layer grouped by four. */
        public int getQuadCount(class_1921 layer) {
            return getVertices(layer).size() / 4;
        }

        public int getTotalQuadCount() {
            int quads = 0;
            for (class_1921 layer : consumers.keySet()) {
                quads += getQuadCount(layer);
            }
            return quads;
        }
    }

    /** The recording consumer of one layer: each vertex call starts a vertex, the calls after it fill it in. */
    class Consumer implements class_4588 {
        private final List<Vertex> vertices = new ArrayList<>();

        @Override
        public class_4588 method_56824(class_4587.class_4665 entry, float x, float y, float z) {
            Vector4f p = entry.getPositionMatrix().transform(new Vector4f(x, y, z, 1f));
            // A new vertex starts white, with uv 0, overlay 0, light 0 and an up normal, so any
            // element the caller skips keeps that default; the host's buffer builder instead
            // rejects a vertex that lacks a required element.
            vertices.add(new Vertex(p.x, p.y, p.z, 255, 255, 255, 255, 0f, 0f, class_4608.field_21444, 0, 0f, 1f, 0f));
            return this;
        }

        @Override
        public class_4588 method_1336(int red, int green, int blue, int alpha) {
            Vertex c = current();
            return replace(new Vertex(c.x(), c.y(), c.z(), red, green, blue, alpha, c.u(), c.v(), c.overlay(), c.light(), c.normalX(), c.normalY(), c.normalZ()));
        }

        @Override
        public class_4588 method_22913(float u, float v) {
            Vertex c = current();
            return replace(new Vertex(c.x(), c.y(), c.z(), c.red(), c.green(), c.blue(), c.alpha(), u, v, c.overlay(), c.light(), c.normalX(), c.normalY(), c.normalZ()));
        }

        @Override
        public class_4588 method_22922(int overlay) {
            Vertex c = current();
            return replace(new Vertex(c.x(), c.y(), c.z(), c.red(), c.green(), c.blue(), c.alpha(), c.u(), c.v(), overlay, c.light(), c.normalX(), c.normalY(), c.normalZ()));
        }

        @Override
        public class_4588 method_60803(int light) {
            Vertex c = current();
            return replace(new Vertex(c.x(), c.y(), c.z(), c.red(), c.green(), c.blue(), c.alpha(), c.u(), c.v(), c.overlay(), light, c.normalX(), c.normalY(), c.normalZ()));
        }

        @Override
        public class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) {
            Vector3f n = entry.getNormalMatrix().transform(new Vector3f(x, y, z));
            if (n.lengthSquared() > 0f) {
                n.normalize();
            }
            Vertex c = current();
            return replace(new Vertex(c.x(), c.y(), c.z(), c.red(), c.green(), c.blue(), c.alpha(), c.u(), c.v(), c.overlay(), c.light(), n.x, n.y, n.z));
        }

        public List<Vertex> getVertices() {
            return Collections.unmodifiableList(vertices);
        }

        private Vertex current() {
            if (vertices.isEmpty()) {
                throw new IllegalStateException("vertex data given before a vertex was started");
            }
            return vertices.get(vertices.size() - 1);
        }

        private Consumer replace(Vertex vertex) {
            vertices.set(vertices.size() - 1, vertex);
            return this;
        }
    }
}
