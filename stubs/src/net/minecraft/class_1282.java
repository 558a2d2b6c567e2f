// Stand-in for the host's DamageSource: a damage-type key and the entity that caused the damage.
package net.minecraft;

public class class_1282 {
    private final class_5321<class_8110> type;
    private final class_1297 attacker;

    public class_1282(class_5321<class_8110> type, class_1297 attacker) {
        this.type = type;
        this.attacker = attacker;
    }

    /** Null when no entity caused the damage. */
    public class_1297 method_5529() {
        return attacker;
    }

    public boolean method_49708(class_5321<class_8110> key) {
        return type.equals(key);
    }
}
