// Stand-in for the host's EntityNavigation: a destination the mob walks straight toward each tick.
package net.minecraft;

public class class_1408 {
    private final class_1308 mob;
    private class_243 destination;
    private double speed;

    class_1408(class_1308 mob) {
        this.mob = mob;
    }

    public boolean method_6337(double x, double y, double z, double speed) {
        this.destination = new class_243(x, y, z);
        this.speed = speed;
        // Always true, with no path search, unlike Minecraft's EntityNavigation, which returns
        // false when no path is found.
        return true;
    }

    public boolean method_6335(class_1297 entity, double speed) {
        return this.method_6337(entity.method_23317(), entity.method_23318(), entity.method_23321(), speed);
    }

    public void method_6340() {
        this.destination = null;
    }

    public void method_6344(double speed) {
        this.speed = speed;
    }

    public boolean method_6357() {
        return destination == null;
    }

    /** Walks toward the destination; arriving within about 0.5 blocks clears it. */
    void tick() {
        if (destination != null && class_1335.walkToward(mob, destination.field_1352, destination.field_1350, speed)) {
            destination = null;
        }
    }
}
