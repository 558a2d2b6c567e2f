// Stand-in for the host's BossBar: a title, colour, style and fill percent.
package net.minecraft;

public abstract class class_1259 {
    private class_2561 name;
    private class_1260 color;
    private class_1261 style;
    private float percent = 1.0F;

    /**
     * Takes no UUID, unlike the game's BossBar, whose constructor takes the bar's UUID first.
     */
    protected class_1259(class_2561 name, class_1260 color, class_1261 style) {
        this.name = name;
        this.color = color;
        this.style = style;
    }

    public void method_5413(class_2561 name) {
        this.name = name;
    }

    public void method_5416(class_1260 color) {
        this.color = color;
    }

    public void method_5409(class_1261 style) {
        this.style = style;
    }

    public void method_5408(float percent) {
        this.percent = percent;
    }

    /** The sky is not drawn in the stand-in, so the flag is not kept. */
    public class_1259 method_5406(boolean darkenSky) {
        return this;
    }

    public class_2561 getName() {
        return name;
    }

    public class_1260 getColor() {
        return color;
    }

    public class_1261 getStyle() {
        return style;
    }

    public float getPercent() {
        return percent;
    }

    public enum class_1260 {
        field_5788, // PINK
        field_5780, // BLUE
        field_5784, // RED
        field_5785, // GREEN
        field_5782, // YELLOW
        field_5783, // PURPLE
        field_5786  // WHITE
    }

    public enum class_1261 {
        field_5795, // PROGRESS
        field_5796, // NOTCHED_6
        field_5791, // NOTCHED_10
        field_5793, // NOTCHED_12
        field_5790  // NOTCHED_20
    }
}
