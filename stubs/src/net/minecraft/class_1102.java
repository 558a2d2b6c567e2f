// Stand-in for the host's AbstractSoundInstance: a sound event with its category and playback settings.
package net.minecraft;

public abstract class class_1102 implements class_1113 {
    protected final class_3414 sound;
    protected final class_3419 category;
    protected final class_5819 random;
    protected class_1113.class_1114 field_5440 = class_1113.class_1114.LINEAR;
    protected float field_5441 = 1.0f;
    protected float field_5442 = 1.0f;
    protected boolean field_5446;
    protected boolean field_18936;

    protected class_1102(class_3414 sound, class_3419 category, class_5819 random) {
        this.sound = sound;
        this.category = category;
        this.random = random;
    }

    @Override
    public class_2960 getId() {
        return sound.getId();
    }

    public class_3414 getSound() {
        return sound;
    }

    public class_3419 getCategory() {
        return category;
    }

    public class_1113.class_1114 getAttenuationType() {
        return field_5440;
    }

    public float getPitch() {
        return field_5441;
    }

    public float getVolume() {
        return field_5442;
    }

    public boolean isRepeatable() {
        return field_5446;
    }

    public boolean isRelative() {
        return field_18936;
    }
}
