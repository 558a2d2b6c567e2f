// Stand-in for the host's DamageTypes: keys naming kinds of damage.
package net.minecraft;

public interface class_8111 {
    class_5321<class_8110> field_42340 = key("in_wall");
    class_5321<class_8110> field_42345 = key("fall");
    class_5321<class_8110> MOB_ATTACK = key("mob_attack");
    class_5321<class_8110> GENERIC = key("generic");
    class_5321<class_8110> PLAYER_ATTACK = key("player_attack");

    private static class_5321<class_8110> key(String path) {
        return class_5321.of(class_2960.method_60655("minecraft", path));
    }
}
