// Stand-in for the host's SoundCategory: the volume group a sound plays in.
package net.minecraft;

public enum class_3419 {
    field_15250, // MASTER
    field_15253, // MUSIC
    field_15247, // RECORDS
    field_15252, // WEATHER
    field_15245, // BLOCKS
    field_15251, // HOSTILE
    field_15254, // NEUTRAL
    field_15248, // PLAYERS
    field_15256, // AMBIENT
    field_15246  // VOICE
}
