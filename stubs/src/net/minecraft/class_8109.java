// Stand-in for the host's DamageSources: factories for the damage sources the mod and the host use.
package net.minecraft;

public class class_8109 {
    public class_1282 method_48812(class_1309 attacker) {
        return new class_1282(class_8111.MOB_ATTACK, attacker);
    }

    public class_1282 playerAttack(class_1657 player) {
        return new class_1282(class_8111.PLAYER_ATTACK, player);
    }

    public class_1282 generic() {
        return new class_1282(class_8111.GENERIC, null);
    }
}
