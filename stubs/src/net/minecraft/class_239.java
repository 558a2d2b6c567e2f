// Stand-in for the host's HitResult: where a raycast ended and what it hit.
package net.minecraft;

public abstract class class_239 {
    private final class_243 pos;

    protected class_239(class_243 pos) {
        this.pos = pos;
    }

    public class_243 method_17784() {
        return pos;
    }

    public enum class_240 {
        field_1333, // MISS
        /**
         * There is no ENTITY constant, unlike Minecraft's HitResult.Type.
         */
        BLOCK
    }
}
