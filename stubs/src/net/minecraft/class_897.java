// Stand-in for the host's EntityRenderer: base of entity renderers, with a shadow radius; drawing itself is a no-op.
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    protected float field_4673;

    protected class_897(class_5617.class_5618 ctx) {
    }

    public abstract class_2960 method_3931(T entity);

    /**
     * Empty here, unlike the host's renderer, which draws the entity's name label.
     */
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
    }
}
