// Stand-in for the host's AbstractSoundInstance: a sound event with its playback settings.
package net.minecraft;

public abstract class class_1102 implements class_1113 {
    protected final class_3414 sound;
    protected class_1113.class_1114 field_5440;
    protected float field_5441;
    protected float field_5442;
    protected boolean field_5446;
    protected boolean field_18936;

    protected class_1102(class_3414 sound, class_3419 category, class_5819 random) {
        // Category and random are dropped here; the game's AbstractSoundInstance keeps both.
        this.sound = sound;
    }

    @Override
    public class_2960 getId() {
        return sound.getId();
    }
}
