// Stand-in for the host's StatusEffects: the effects the mod names, each with its minecraft: key.
package net.minecraft;

public final class class_1294 {
    public static final class_6880<class_1291> field_5898 = effect("absorption");
    public static final class_6880<class_1291> field_5899 = effect("poison");
    public static final class_6880<class_1291> field_5901 = effect("mining_fatigue");
    public static final class_6880<class_1291> field_5902 = effect("levitation");
    public static final class_6880<class_1291> field_5903 = effect("hunger");
    public static final class_6880<class_1291> field_5904 = effect("speed");
    public static final class_6880<class_1291> field_5905 = effect("invisibility");
    public static final class_6880<class_1291> field_5906 = effect("slow_falling");
    public static final class_6880<class_1291> field_5907 = effect("resistance");
    public static final class_6880<class_1291> field_5909 = effect("slowness");
    public static final class_6880<class_1291> field_5910 = effect("strength");
    public static final class_6880<class_1291> field_5911 = effect("weakness");
    public static final class_6880<class_1291> field_5912 = effect("glowing");
    public static final class_6880<class_1291> field_5913 = effect("jump_boost");
    public static final class_6880<class_1291> field_5914 = effect("health_boost");
    public static final class_6880<class_1291> field_5915 = effect("instant_health");
    public static final class_6880<class_1291> field_5916 = effect("nausea");
    public static final class_6880<class_1291> field_5917 = effect("haste");
    public static final class_6880<class_1291> field_5918 = effect("fire_resistance");
    public static final class_6880<class_1291> field_5919 = effect("blindness");
    public static final class_6880<class_1291> field_5920 = effect("wither");
    public static final class_6880<class_1291> field_5921 = effect("instant_damage");
    public static final class_6880<class_1291> field_5922 = effect("saturation");
    public static final class_6880<class_1291> field_5923 = effect("water_breathing");
    public static final class_6880<class_1291> field_5924 = effect("regeneration");
    public static final class_6880<class_1291> field_5925 = effect("night_vision");
    public static final class_6880<class_1291> field_38092 = effect("darkness");

    private class_1294() {
    }

    /**
     * Makes each holder directly from a new effect and its key, while the real class gets every
     * holder by registering the effect in the status-effect registry.
     */
    private static class_6880<class_1291> effect(String name) {
        return class_6880.of(new class_1291(name), class_5321.of(class_2960.method_60655("minecraft", name)));
    }
}
