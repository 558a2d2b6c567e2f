// Stand-in for the host's RevengeGoal: targets whoever last hurt the mob.
package net.minecraft;

import java.util.EnumSet;

public class class_1399 extends class_1352 {
    private final class_1314 mob;
    private final Class<?>[] noRevengeTypes;
    private class_1282 handledSource;

    public class_1399(class_1314 mob, Class<?>... noRevengeTypes) {
        this.mob = mob;
        this.noRevengeTypes = noRevengeTypes;
        this.method_6265(EnumSet.of(class_1352.class_4134.TARGET));
    }

    /** Starts once for each new hit by a living attacker that is a valid target. */
    @Override
    public boolean method_6264() {
        class_1282 source = mob.getLastDamageSource();
        if (source == null || source == handledSource || !(source.method_5529() instanceof class_1309 attacker)) {
            return false;
        }
        for (Class<?> type : noRevengeTypes) {
            if (type.isInstance(attacker)) {
                return false;
            }
        }
        return class_1400.isValidTarget(mob, attacker);
    }

    @Override
    public boolean method_6266() {
        // Continuing only rechecks that the target is valid, while Minecraft's revenge goal also
        // drops a target that stays unseen too long.
        return class_1400.isValidTarget(mob, mob.method_5968());
    }

    @Override
    public void method_6269() {
        handledSource = mob.getLastDamageSource();
        mob.method_5980((class_1309) handledSource.method_5529());
    }

    @Override
    public void method_6270() {
        mob.method_5980(null);
    }
}
