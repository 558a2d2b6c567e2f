// Stand-in for the host's SoundInstance: a sound the client sound manager can play.
package net.minecraft;

public interface class_1113 {
    /** The played sound event's id. */
    class_2960 getId();

    /** AttenuationType: how the volume falls off with distance. */
    enum class_1114 {
        /**
         * Only NONE here; the game also has LINEAR.
         */
        field_5478 // NONE
    }
}
