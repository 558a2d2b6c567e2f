// Stand-in for the host's SoundEvents: the vanilla sound the mod plays.
package net.minecraft;

public final class class_3417 {
    public static final class_3414 field_14680 = class_3414.method_47908(class_2960.method_60655("minecraft", "entity.husk.ambient"));

    private class_3417() {
    }
}
