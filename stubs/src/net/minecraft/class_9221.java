// Stand-in for the host's DataTracked: marks a class that owns data-tracker keys.
package net.minecraft;

public interface class_9221 {
}
