// Stand-in for the host's MobEntity: goal and target selectors, a target, navigation and the move, look and jump controls.
package net.minecraft;

public abstract class class_1308 extends class_1309 {
    protected final class_1355 field_6185 = new class_1355();
    protected final class_1355 field_6201 = new class_1355();
    protected int field_6194;

    private final class_1408 navigation = new class_1408(this);
    private final class_1335 moveControl = new class_1335(this);
    private final class_1333 lookControl = new class_1333(this);
    private final class_1334 jumpControl = new class_1334(this);
    private final class_1413 visibilityCache = new class_1413(this);
    private class_1309 target;

    /** Goals are added through method_5959, in server worlds only. */
    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
        if (world != null && !world.method_8608()) {
            this.method_5959();
        }
    }

    protected void method_5959() {
    }

    public static class_5132.class_5133 method_26828() {
        return new class_5132.class_5133();
    }

    /** AI in order (target selector, goal selector, navigation, move, look, jump), then the living tick. */
    @Override
    public void method_5773() {
        if (method_37908() != null && !method_37908().method_8608() && !isDead() && !method_31481()) {
            field_6185.tick();
            field_6201.tick();
            navigation.tick();
            moveControl.tick();
            lookControl.tick();
            jumpControl.tick();
        }
        super.method_5773();
    }

    public class_1309 method_5968() {
        return target;
    }

    public void method_5980(class_1309 target) {
        this.target = target;
    }

    public class_1408 method_5942() {
        return navigation;
    }

    public class_1335 method_5962() {
        return moveControl;
    }

    public class_1333 method_5988() {
        return lookControl;
    }

    public class_1334 method_5993() {
        return jumpControl;
    }

    public class_1413 method_5985() {
        return visibilityCache;
    }

    /** Nothing despawns in the stand-in, so this changes nothing. */
    public void method_5971() {
    }

    /** Stops the path and the move control and drops horizontal speed. */
    public void method_55695() {
        navigation.method_6340();
        moveControl.cancel();
        class_243 velocity = method_18798();
        method_18800(0.0, velocity.field_1351, 0.0);
    }

    protected class_1269 method_5992(class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    public class_1269 interact(class_1657 player, class_1268 hand) {
        // Goes straight to method_5992, while the real method first tries lead and held-item
        // handling before falling back to it.
        return this.method_5992(player, hand);
    }
}
