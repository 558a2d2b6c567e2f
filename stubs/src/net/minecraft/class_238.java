// Stand-in for the host's Box: an axis-aligned box.
package net.minecraft;

import java.util.Optional;

public class class_238 {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public class_238 method_989(double x, double y, double z) {
        return new class_238(minX + x, minY + y, minZ + z, maxX + x, maxY + y, maxZ + z);
    }

    public class_238 method_1014(double amount) {
        return new class_238(minX - amount, minY - amount, minZ - amount, maxX + amount, maxY + amount, maxZ + amount);
    }

    /** Grows the box toward the given motion on each axis. */
    public class_238 method_18804(class_243 motion) {
        return new class_238(
                minX + Math.min(0, motion.field_1352), minY + Math.min(0, motion.field_1351), minZ + Math.min(0, motion.field_1350),
                maxX + Math.max(0, motion.field_1352), maxY + Math.max(0, motion.field_1351), maxZ + Math.max(0, motion.field_1350));
    }

    public boolean method_994(class_238 other) {
        return minX < other.maxX && maxX > other.minX && minY < other.maxY && maxY > other.minY && minZ < other.maxZ && maxZ > other.minZ;
    }

    public boolean method_1006(class_243 point) {
        return point.field_1352 >= minX && point.field_1352 < maxX
                && point.field_1351 >= minY && point.field_1351 < maxY
                && point.field_1350 >= minZ && point.field_1350 < maxZ;
    }

    /** The first point where the segment from..to enters the box, by the slab method. */
    public Optional<class_243> method_992(class_243 from, class_243 to) {
        double[] start = {from.field_1352, from.field_1351, from.field_1350};
        double[] delta = {to.field_1352 - from.field_1352, to.field_1351 - from.field_1351, to.field_1350 - from.field_1350};
        double[] min = {minX, minY, minZ};
        double[] max = {maxX, maxY, maxZ};
        double enter = 0.0;
        double exit = 1.0;
        boolean entered = false;
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(delta[axis]) < 1.0E-9) {
                if (start[axis] < min[axis] || start[axis] > max[axis]) return Optional.empty();
                continue;
            }
            double t1 = (min[axis] - start[axis]) / delta[axis];
            double t2 = (max[axis] - start[axis]) / delta[axis];
            double near = Math.min(t1, t2);
            double far = Math.max(t1, t2);
            // An entry exactly at the segment's end still counts here, whereas the host's raycast
            // only accepts a hit strictly before the end.
            if (near > enter) {
                enter = near;
                entered = true;
            }
            exit = Math.min(exit, far);
            if (enter > exit) return Optional.empty();
        }
        // A segment that starts inside the box has no entry point.
        if (!entered) return Optional.empty();
        return Optional.of(from.method_1019(new class_243(delta[0], delta[1], delta[2]).method_1021(enter)));
    }
}
