// Stand-in for the host's Hand: which hand a player uses.
package net.minecraft;

public enum class_1268 {
    MAIN_HAND,
    OFF_HAND
}
