// Stand-in for the host's EntityTrackerEntry: only passed along to spawn packets.
package net.minecraft;

public class class_3231 {
}
