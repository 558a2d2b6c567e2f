// Stand-in for the host's EntityType: a factory with dimensions, built by FabricEntityTypeBuilder.
package net.minecraft;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityTypeBuilder;

public final class class_1299<T extends class_1297> {
    /** Players are constructed directly, so the factory gives null. */
    public static final class_1299<class_1657> PLAYER = class_2378.method_10230(
        class_7923.field_41177,
        class_2960.method_60655("minecraft", "player"),
        FabricEntityTypeBuilder.<class_1657>create(class_1311.field_17715, (type, world) -> null)
            .dimensions(class_4048.method_18385(0.6F, 1.8F))
            .build()
    );

    private final class_4049<T> factory;
    private final class_4048 dimensions;

    /** Called by FabricEntityTypeBuilder.build(); the mod never calls it. */
    public class_1299(class_4049<T> factory, class_4048 dimensions) {
        this.factory = factory;
        this.dimensions = dimensions;
    }

    public T method_5883(class_1937 world) {
        return factory.create(this, world);
    }

    public class_4048 getDimensions() {
        return dimensions;
    }

    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }
}
