// Stand-in for the host's AbstractTexture: something the texture manager can hold.
package net.minecraft;

public abstract class class_1044 {
}
