// Stand-in for the host's ItemGroup: a creative tab; used as a registry key type.
package net.minecraft;

/**
 * It carries no title, icon or entries, so only its type is used.
 */
public final class class_1761 {
    private class_1761() {
    }
}
