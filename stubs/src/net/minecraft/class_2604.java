// Stand-in for the host's EntitySpawnS2CPacket: the packet announcing an entity; nothing is sent in the stand-in.
package net.minecraft;

public class class_2604 implements class_2596<class_2602> {
    public class_2604(class_1297 entity, class_3231 entry) {
    }
}
