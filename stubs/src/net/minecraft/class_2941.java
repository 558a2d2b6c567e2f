// Stand-in for the host's TrackedDataHandler: names the value type of a data-tracker key.
package net.minecraft;

public interface class_2941<T> {
}
