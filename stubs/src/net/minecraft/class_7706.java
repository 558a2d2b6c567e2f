// Stand-in for the host's ItemGroups: the key of the spawn-egg tab.
package net.minecraft;

public final class class_7706 {
    public static final class_5321<class_1761> field_40205 = class_5321.of(class_2960.method_60655("minecraft", "spawn_eggs"));

    private class_7706() {
    }
}
