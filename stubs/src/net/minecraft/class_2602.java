// Stand-in for the host's ClientPlayPacketListener: only names who a packet is for.
package net.minecraft;

public interface class_2602 {
}
