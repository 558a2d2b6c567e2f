// Stand-in for the host's OverlayTexture: the overlay value for "no overlay".
package net.minecraft;

public final class class_4608 {
    /**
     * Zero in this stub; the host packs u 0 and v 10, which is not zero.
     */
    public static final int field_21444 = 0;

    private class_4608() {
    }
}
