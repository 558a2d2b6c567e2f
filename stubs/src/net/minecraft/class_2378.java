// Stand-in for the host's Registry: maps identifiers to entries and entries back to identifiers.
package net.minecraft;

public interface class_2378<T> {
    class_2960 method_10221(T entry);

    /** Null when nothing is registered under the id. */
    T get(class_2960 id);

    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        class_7923.add(registry, id, entry);
        return entry;
    }
}
