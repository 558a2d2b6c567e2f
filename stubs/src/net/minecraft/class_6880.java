// Stand-in for the host's RegistryEntry: a value together with its registry key.
package net.minecraft;

import java.util.Optional;

public interface class_6880<T> {
    T value();

    Optional<class_5321<T>> method_40230();

    static <T> class_6880<T> of(T value, class_5321<T> key) {
        return new class_6880<>() {
            @Override
            public T value() {
                return value;
            }

            @Override
            public Optional<class_5321<T>> method_40230() {
                return Optional.ofNullable(key);
            }
        };
    }
}
