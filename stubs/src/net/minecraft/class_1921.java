// Stand-in for the host's RenderLayer: a render layer keyed by its texture id and kind.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class class_1921 {
    private static final Map<String, class_1921> LAYERS = new ConcurrentHashMap<>();

    private final class_2960 texture;
    private final boolean emissive;

    /**
     * Only the texture and the emissive flag are kept, with no shader, blending or vertex format
     * as in Minecraft's RenderLayer.
     */
    private class_1921(class_2960 texture, boolean emissive) {
        this.texture = texture;
        this.emissive = emissive;
    }

    /** The entity cutout (no cull) layer of the texture. */
    public static class_1921 method_23578(class_2960 texture) {
        return of(texture, false);
    }

    /** The entity translucent emissive layer of the texture. */
    public static class_1921 method_42600(class_2960 texture) {
        return of(texture, true);
    }

    /** The layer of this texture and kind; the same object each time, so layers compare by identity. */
    private static class_1921 of(class_2960 texture, boolean emissive) {
        return LAYERS.computeIfAbsent(emissive + "|" + texture, ignored -> new class_1921(texture, emissive));
    }

    public class_2960 getTexture() {
        return texture;
    }

    public boolean isEmissive() {
        return emissive;
    }
}
