// Stand-in for the host's MoveControl: walks the mob one tick toward a point.
package net.minecraft;

public class class_1335 {
    private final class_1308 mob;
    private boolean active;
    private double targetX;
    private double targetZ;
    private double speed;

    class_1335(class_1308 mob) {
        this.mob = mob;
    }

    /**
     * y is dropped, so the walk is flat; the real control also jumps when the target is higher
     * than the step height.
     */
    public void method_6239(double x, double y, double z, double speed) {
        this.targetX = x;
        this.targetZ = z;
        this.speed = speed;
        this.active = true;
    }

    void cancel() {
        this.active = false;
    }

    void tick() {
        if (active) {
            active = false;
            walkToward(mob, targetX, targetZ, speed);
        }
    }

    /**
     * Sets the mob's horizontal velocity toward x/z at the movement-speed attribute times speed
     * (never past the point) and turns it that way. True when already within 0.5 blocks.
     */
    static boolean walkToward(class_1308 mob, double x, double z, double speed) {
        double dx = x - mob.method_23317();
        double dz = z - mob.method_23321();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance < 0.5) {
            return true;
        }
        double step = Math.min(distance, mob.attributeValue(class_5134.field_23719) * speed);
        mob.method_18800(dx / distance * step, mob.method_18798().field_1351, dz / distance * step);
        mob.method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
        return false;
    }
}
