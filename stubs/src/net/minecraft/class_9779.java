// Stand-in for the host's RenderTickCounter: handed to HUD listeners, which do not use it.
package net.minecraft;

public interface class_9779 {
}
