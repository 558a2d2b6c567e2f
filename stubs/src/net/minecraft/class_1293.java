// Stand-in for the host's StatusEffectInstance: an effect with its duration, amplifier and display flags.
package net.minecraft;

public class class_1293 {
    private final class_6880<class_1291> effectType;
    private final int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean showParticles;
    private final boolean showIcon;

    public class_1293(class_6880<class_1291> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true, true);
    }

    public class_1293(class_6880<class_1291> effect, int duration, int amplifier,
                      boolean ambient, boolean showParticles, boolean showIcon) {
        this.effectType = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.showParticles = showParticles;
        this.showIcon = showIcon;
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

    public boolean isAmbient() {
        return ambient;
    }

    public boolean shouldShowParticles() {
        return showParticles;
    }

    public boolean shouldShowIcon() {
        return showIcon;
    }

    @Override
    public String toString() {
        return effectType + " x" + (amplifier + 1) + ", " + duration + " ticks";
    }
}
