// Stand-in for the host's Item: an item built from its settings.
package net.minecraft;

public class class_1792 implements class_1935 {
    /**
     * The settings are ignored, so nothing such as stack size is kept.
     */
    public class_1792(class_1793 settings) {
    }

    public static class class_1793 {
    }
}
