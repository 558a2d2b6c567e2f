// Stand-in for the host's LookControl: turns the mob's head toward an entity.
package net.minecraft;

public class class_1333 {
    private final class_1308 mob;
    private class_1297 lookTarget;
    private float maxYawChange;

    class_1333(class_1308 mob) {
        this.mob = mob;
    }

    /**
     * The pitch limit is ignored and only head yaw ever turns; the real control turns pitch as
     * well.
     */
    public void method_6226(class_1297 entity, float maxYawChange, float maxPitchChange) {
        this.lookTarget = entity;
        this.maxYawChange = maxYawChange;
    }

    /** Turns the head yaw toward the target by at most the given change, then forgets the target. */
    void tick() {
        if (lookTarget == null) {
            return;
        }
        double dx = lookTarget.method_23317() - mob.method_23317();
        double dz = lookTarget.method_23321() - mob.method_23321();
        lookTarget = null;
        if (dx * dx + dz * dz < 1.0E-6) {
            return;
        }
        float wanted = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float difference = wrap(wanted - mob.field_6241);
        float change = Math.max(-maxYawChange, Math.min(maxYawChange, difference));
        mob.field_6241 = wrap(mob.field_6241 + change);
    }

    private static float wrap(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }
}
