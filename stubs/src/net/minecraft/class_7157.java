// Stand-in for the host's CommandRegistryAccess: handed to command registration callbacks; the mod never uses it.
package net.minecraft;

public interface class_7157 {
}
