// Stand-in for the host's RaycastContext: the segment a raycast follows.
package net.minecraft;

public class class_3959 {
    private final class_243 start;
    private final class_243 end;

    /**
     * Shape type, fluid handling and entity are ignored; the host uses them.
     */
    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this.start = start;
        this.end = end;
    }

    class_243 start() {
        return start;
    }

    class_243 end() {
        return end;
    }

    public enum class_242 {
        field_1348 // NONE
    }

    public enum class_3960 {
        field_17558 // COLLIDER
    }
}
