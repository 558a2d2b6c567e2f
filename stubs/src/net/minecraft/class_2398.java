// Stand-in for the host's ParticleTypes: the particles the mod names, each a simple particle with its minecraft: id.
package net.minecraft;

public final class class_2398 {
    /**
     * Only these particles exist and none is registered, while Minecraft's ParticleTypes holds
     * many more, each in the particle registry.
     */
    public static final class_2400 field_11201 = new class_2400("minecraft:heart");
    public static final class_2400 field_11203 = new class_2400("minecraft:poof");
    public static final class_2400 field_11204 = new class_2400("minecraft:cloud");
    public static final class_2400 field_11205 = new class_2400("minecraft:crit");
    public static final class_2400 field_11207 = new class_2400("minecraft:end_rod");
    public static final class_2400 field_11208 = new class_2400("minecraft:enchanted_hit");
    public static final class_2400 field_11209 = new class_2400("minecraft:damage_indicator");
    public static final class_2400 field_11211 = new class_2400("minecraft:happy_villager");
    public static final class_2400 field_11214 = new class_2400("minecraft:portal");
    public static final class_2400 field_11216 = new class_2400("minecraft:dragon_breath");
    public static final class_2400 field_11231 = new class_2400("minecraft:angry_villager");
    public static final class_2400 field_11236 = new class_2400("minecraft:explosion");
    public static final class_2400 field_11237 = new class_2400("minecraft:large_smoke");
    public static final class_2400 field_11240 = new class_2400("minecraft:flame");
    public static final class_2400 field_11249 = new class_2400("minecraft:witch");
    public static final class_2400 field_11251 = new class_2400("minecraft:smoke");
    public static final class_2400 field_17909 = new class_2400("minecraft:flash");
    public static final class_2400 field_22246 = new class_2400("minecraft:soul_fire_flame");
    public static final class_2400 field_23114 = new class_2400("minecraft:soul");
    public static final class_2400 field_23190 = new class_2400("minecraft:reverse_portal");
    public static final class_2400 field_29644 = new class_2400("minecraft:electric_spark");
    public static final class_2400 field_38002 = new class_2400("minecraft:sculk_soul");
    public static final class_2400 field_38908 = new class_2400("minecraft:sonic_boom");
    public static final class_2400 field_46763 = new class_2400("minecraft:dust_plume");

    private class_2398() {
    }
}
