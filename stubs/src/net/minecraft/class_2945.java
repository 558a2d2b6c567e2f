// Stand-in for the host's DataTracker: per-entity values for the keys its builder added, starting at their defaults.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class class_2945 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final class_9221 owner;
    private final Map<class_2940<?>, Object> values;

    private class_2945(class_9221 owner, Map<class_2940<?>, Object> values) {
        this.owner = owner;
        this.values = values;
    }

    /**
     * Ignores both arguments, taking ids from one global counter; the host numbers keys per entity
     * class.
     */
    public static <T> class_2940<T> method_12791(Class<? extends class_9221> owner, class_2941<T> handler) {
        return new class_2940<>(NEXT_ID.getAndIncrement());
    }

    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> key) {
        if (!values.containsKey(key)) {
            throw new IllegalArgumentException("Unknown data tracker key " + key + " for " + owner);
        }
        return (T) values.get(key);
    }

    /**
     * Only stores; the host also marks changed values dirty for syncing.
     */
    public <T> void method_12778(class_2940<T> key, T value) {
        if (!values.containsKey(key)) {
            throw new IllegalArgumentException("Unknown data tracker key " + key + " for " + owner);
        }
        values.put(key, value);
    }

    public static class class_9222 {
        private final class_9221 owner;
        private final Map<class_2940<?>, Object> defaults = new LinkedHashMap<>();

        public class_9222(class_9221 owner) {
            this.owner = owner;
        }

        public <T> class_9222 method_56912(class_2940<T> key, T defaultValue) {
            if (defaults.containsKey(key)) {
                throw new IllegalArgumentException("Data tracker key " + key + " added twice for " + owner);
            }
            defaults.put(key, defaultValue);
            return this;
        }

        public class_2945 build() {
            return new class_2945(owner, new LinkedHashMap<>(defaults));
        }
    }
}
