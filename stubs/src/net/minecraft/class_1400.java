// Stand-in for the host's ActiveTargetGoal: targets the nearest valid entity of a class within the follow range.
package net.minecraft;

import java.util.EnumSet;

public class class_1400<T extends class_1309> extends class_1352 {
    private final class_1308 mob;
    private final Class<T> targetClass;
    private final boolean checkVisibility;
    private class_1309 candidate;

    public class_1400(class_1308 mob, Class<T> targetClass, boolean checkVisibility) {
        this.mob = mob;
        this.targetClass = targetClass;
        this.checkVisibility = checkVisibility;
        this.method_6265(EnumSet.of(class_1352.class_4134.TARGET));
    }

    @Override
    public boolean method_6264() {
        // The search runs on every call, while Minecraft's ActiveTargetGoal by default searches
        // only on a random one call in ten.
        double range = followRange(mob);
        class_1309 nearest = null;
        // The box grows by the range on every axis, while Minecraft's grows by only 4 blocks up
        // and down.
        for (T entity : mob.method_37908().method_8390(targetClass, mob.method_5829().method_1014(range), entity -> true)) {
            if (!isValidTarget(mob, entity) || (checkVisibility && !mob.method_5985().method_6369(entity))) {
                continue;
            }
            if (nearest == null || mob.method_5858(entity) < mob.method_5858(nearest)) {
                nearest = entity;
            }
        }
        this.candidate = nearest;
        return nearest != null;
    }

    @Override
    public boolean method_6266() {
        return targetClass.isInstance(mob.method_5968()) && isValidTarget(mob, mob.method_5968());
    }

    @Override
    public void method_6269() {
        mob.method_5980(candidate);
    }

    @Override
    public void method_6270() {
        mob.method_5980(null);
        candidate = null;
    }

    static double followRange(class_1308 mob) {
        return mob.attributeValue(class_5134.field_23717);
    }

    /** Alive, not the mob itself, in the same world, not a creative or spectator player, and within follow range. */
    static boolean isValidTarget(class_1308 mob, class_1309 target) {
        if (target == null || target == mob || !target.method_5805() || target.method_37908() != mob.method_37908()) {
            return false;
        }
        if (target instanceof class_1657 player && (player.method_7337() || player.method_7325())) {
            return false;
        }
        double range = followRange(mob);
        return mob.method_5858(target) <= range * range;
    }
}
