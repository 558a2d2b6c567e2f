// Stand-in for the host's NbtElement: the type of values a compound can hold.
package net.minecraft;

public interface class_2520 {
}
