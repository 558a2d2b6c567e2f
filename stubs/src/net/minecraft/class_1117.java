// Stand-in for the host's TickableSoundInstance: a sound ticked by the sound manager until it is done.
package net.minecraft;

public interface class_1117 extends class_1113 {
    void method_16896();

    boolean isDone();
}
