// Stand-in for the host's Registries: the entity type and item registries.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_7923 {
    public static final class_7922<class_1299<?>> field_41177 = new SimpleRegistry<>(class_2960.method_60655("minecraft", "pig"));
    public static final class_7922<class_1792> field_41178 = new SimpleRegistry<>(class_2960.method_60655("minecraft", "air"));

    private class_7923() {
    }

    static <V> void add(class_2378<V> registry, class_2960 id, V entry) {
        if (!(registry instanceof SimpleRegistry<V> simple)) {
            throw new IllegalArgumentException("Not a stand-in registry: " + registry);
        }
        simple.add(id, entry);
    }

    static final class SimpleRegistry<T> implements class_7922<T> {
        private final class_2960 defaultId;
        private final Map<class_2960, T> byId = new HashMap<>();
        private final Map<T, class_2960> ids = new HashMap<>();

        SimpleRegistry(class_2960 defaultId) {
            this.defaultId = defaultId;
        }

        void add(class_2960 id, T entry) {
            if (byId.containsKey(id) || ids.containsKey(entry)) {
                throw new IllegalStateException("Already registered: " + id);
            }
            byId.put(id, entry);
            ids.put(entry, id);
        }

        @Override
        public class_2960 method_10221(T entry) {
            return ids.getOrDefault(entry, defaultId);
        }

        @Override
        public T get(class_2960 id) {
            // An unknown id gives null in this stub, unlike the host's defaulted registry, which
            // returns the entry registered under the default id.
            return byId.get(id);
        }
    }
}
