// Stand-in for the host's Packet: a message for a packet listener; nothing is sent in the stand-in.
package net.minecraft;

public interface class_2596<T> {
}
