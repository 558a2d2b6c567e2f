// Stand-in for the host's ItemConvertible: something that can be added as an item.
package net.minecraft;

/**
 * It declares no asItem(), unlike Minecraft's ItemConvertible.
 */
public interface class_1935 {
}
