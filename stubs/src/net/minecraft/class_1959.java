// Stand-in for the host's Biome: only known through its registry key.
package net.minecraft;

public class class_1959 {
}
