// Stand-in for the host's EntityAttributes: the attributes the mod sets, with their default values.
package net.minecraft;

public final class class_5134 {
    public static final class_6880<class_1320> field_23716 = attribute("generic.max_health", 20.0);
    public static final class_6880<class_1320> field_23717 = attribute("generic.follow_range", 32.0);
    public static final class_6880<class_1320> field_23718 = attribute("generic.knockback_resistance", 0.0);
    public static final class_6880<class_1320> field_23719 = attribute("generic.movement_speed", 0.7);
    public static final class_6880<class_1320> field_23721 = attribute("generic.attack_damage", 2.0);
    public static final class_6880<class_1320> field_23728 = attribute("generic.jump_strength", 0.42);
    public static final class_6880<class_1320> field_47761 = attribute("generic.step_height", 0.6);
    public static final class_6880<class_1320> field_49077 = attribute("generic.fall_damage_multiplier", 1.0);
    public static final class_6880<class_1320> field_49079 = attribute("generic.safe_fall_distance", 3.0);

    private class_5134() {
    }

    private static class_6880<class_1320> attribute(String name, double defaultValue) {
        return class_6880.of(new class_1320(defaultValue), class_5321.of(class_2960.method_60655("minecraft", name)));
    }
}
