// Stand-in for the host's BlockHitResult: a raycast that hit a block, or missed.
package net.minecraft;

public class class_3965 extends class_239 {
    private final boolean missed;

    class_3965(class_243 pos, boolean missed) {
        super(pos);
        this.missed = missed;
    }

    public class_239.class_240 method_17783() {
        return missed ? class_239.class_240.field_1333 : class_239.class_240.BLOCK;
    }
}
