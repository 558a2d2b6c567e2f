// Stand-in for the host's RenderLayer: a render layer keyed by its texture id and kind.
package net.minecraft;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class class_1921 {
    /** The kinds of layer the stand-in knows. */
    public enum Kind {
        CUTOUT_NO_CULL,
        TRANSLUCENT_EMISSIVE
    }

    private static final Map<String, class_1921> LAYERS = new ConcurrentHashMap<>();

    private final class_2960 texture;
    private final Kind kind;

    private class_1921(class_2960 texture, Kind kind) {
        this.texture = texture;
        this.kind = kind;
    }

    public static class_1921 method_23578(class_2960 texture) {
        return of(texture, Kind.CUTOUT_NO_CULL);
    }

    public static class_1921 method_42600(class_2960 texture) {
        return of(texture, Kind.TRANSLUCENT_EMISSIVE);
    }

    /** The layer of this texture and kind; the same object each time. */
    public static class_1921 of(class_2960 texture, Kind kind) {
        return LAYERS.computeIfAbsent(kind + "|" + texture, ignored -> new class_1921(texture, kind));
    }

    public class_2960 getTexture() {
        return texture;
    }

    public Kind getKind() {
        return kind;
    }

    public boolean isEmissive() {
        return kind == Kind.TRANSLUCENT_EMISSIVE;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_1921 layer && layer.kind == kind && Objects.equals(layer.texture, texture);
    }

    @Override
    public int hashCode() {
        return 31 * kind.hashCode() + Objects.hashCode(texture);
    }

    @Override
    public String toString() {
        return kind.name().toLowerCase() + "(" + texture + ")";
    }
}
