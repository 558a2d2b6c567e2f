// Stand-in for the host's TrackedDataHandlerRegistry: the handlers for the value types the mod tracks.
package net.minecraft;

public final class class_2943 {
    public static final class_2941<Float> field_13320 = new class_2941<>() {
    };
    public static final class_2941<Boolean> field_13323 = new class_2941<>() {
    };
    public static final class_2941<String> field_13326 = new class_2941<>() {
    };
    public static final class_2941<Integer> field_13327 = new class_2941<>() {
    };

    private class_2943() {
    }
}
