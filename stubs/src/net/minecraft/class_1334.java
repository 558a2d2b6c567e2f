// Stand-in for the host's JumpControl: makes the mob jump on its next tick when on the ground.
package net.minecraft;

public class class_1334 {
    private final class_1308 mob;
    private boolean active;

    class_1334(class_1308 mob) {
        this.mob = mob;
    }

    public void method_6233() {
        this.active = true;
    }

    void tick() {
        if (active && mob.method_24828()) {
            mob.method_6043();
        }
        active = false;
    }
}
