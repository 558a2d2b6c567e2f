// Stand-in for the host's StatusEffectInstance: an effect with its duration and amplifier.
package net.minecraft;

public class class_1293 {
    private final class_6880<class_1291> effectType;
    private final int duration;
    private final int amplifier;

    public class_1293(class_6880<class_1291> effect, int duration, int amplifier) {
        this.effectType = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    /** The display flags are not shown anywhere in the stand-in, so they are accepted and not kept. */
    public class_1293(class_6880<class_1291> effect, int duration, int amplifier,
                      boolean ambient, boolean showParticles, boolean showIcon) {
        this(effect, duration, amplifier);
    }

    public class_6880<class_1291> getEffectType() {
        return effectType;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }
}
