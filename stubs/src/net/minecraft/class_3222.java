// Stand-in for the host's ServerPlayerEntity: a player in a server world with an op level.
package net.minecraft;

import java.util.UUID;

public class class_3222 extends class_1657 {
    private final int opLevel;

    public class_3222(class_3218 world, String name, UUID uuid, int opLevel) {
        super(world, name, uuid);
        this.opLevel = opLevel;
    }

    public class_2168 method_5671() {
        return new class_2168(method_5682(), (class_3218) method_37908(), this, opLevel, method_5477().getString());
    }
}
