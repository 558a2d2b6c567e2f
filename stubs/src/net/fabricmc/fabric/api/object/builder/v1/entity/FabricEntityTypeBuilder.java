// Stand-in for Fabric API's FabricEntityTypeBuilder: collects an entity type's factory and size.
package net.fabricmc.fabric.api.object.builder.v1.entity;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_4048;

public class FabricEntityTypeBuilder<T extends class_1297> {
    private final class_1299.class_4049<T> factory;
    private class_4048 dimensions = class_4048.method_18385(1.0F, 1.0F);

    private FabricEntityTypeBuilder(class_1299.class_4049<T> factory) {
        this.factory = factory;
    }

    /** Nothing spawns by group in the stand-in, so the group is accepted and not used. */
    public static <T extends class_1297> FabricEntityTypeBuilder<T> create(class_1311 group, class_1299.class_4049<T> factory) {
        return new FabricEntityTypeBuilder<>(factory);
    }

    public FabricEntityTypeBuilder<T> dimensions(class_4048 dimensions) {
        this.dimensions = dimensions;
        return this;
    }

    /** Nothing is tracked or sent in the stand-in, so the range and rate are accepted and not used. */
    public FabricEntityTypeBuilder<T> trackRangeBlocks(int range) {
        return this;
    }

    public FabricEntityTypeBuilder<T> trackedUpdateRate(int rate) {
        return this;
    }

    public class_1299<T> build() {
        return new class_1299<>(factory, dimensions);
    }
}
