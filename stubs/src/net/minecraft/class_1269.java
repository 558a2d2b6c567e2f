// Stand-in for the host's ActionResult: the outcome of an interaction.
package net.minecraft;

public enum class_1269 {
    field_5811, // PASS
    SUCCESS
}
