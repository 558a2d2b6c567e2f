// Stand-in for the host's SpawnGroup: the kind of entity a type is.
package net.minecraft;

public enum class_1311 {
    field_6302, // MONSTER
    field_17715 // MISC
}
