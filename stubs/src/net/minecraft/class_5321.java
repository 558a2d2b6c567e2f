// Stand-in for the host's RegistryKey: an identifier naming a registry entry, compared by that identifier.
package net.minecraft;

public final class class_5321<T> {
    private final class_2960 id;

    private class_5321(class_2960 id) {
        this.id = id;
    }

    public static <T> class_5321<T> of(class_2960 id) {
        return new class_5321<>(id);
    }

    public class_2960 method_29177() {
        return id;
    }

    @Override
    public boolean equals(Object other) {
        // Keys compare by identifier alone; the host's keys also carry their registry's id.
        return other instanceof class_5321<?> key && key.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
