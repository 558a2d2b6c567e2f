// Stand-in for the host's MobVisibilityCache: answers whether the mob can see an entity.
package net.minecraft;

public class class_1413 {
    private final class_1308 mob;

    class_1413(class_1308 mob) {
        this.mob = mob;
    }

    public boolean method_6369(class_1297 entity) {
        // The mob is asked on every call, with no per-tick cache as in Minecraft.
        return mob.method_6057(entity);
    }
}
