// Stand-in for the host's TrackedData: a data-tracker key with a unique id.
package net.minecraft;

public final class class_2940<T> {
    private final int id;

    class_2940(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "TrackedData#" + id;
    }
}
