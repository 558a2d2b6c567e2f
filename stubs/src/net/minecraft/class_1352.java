// Stand-in for the host's Goal: one AI behaviour that a goal selector starts, ticks and stops.
package net.minecraft;

import java.util.EnumSet;

public abstract class class_1352 {
    private EnumSet<class_4134> controls = EnumSet.noneOf(class_4134.class);

    public abstract boolean method_6264();

    public boolean method_6266() {
        return this.method_6264();
    }

    public void method_6269() {
    }

    public void method_6270() {
    }

    public void method_6268() {
    }

    /** Only overridden here; this selector ticks every running goal each tick. */
    public boolean method_38846() {
        return false;
    }

    public void method_6265(EnumSet<class_4134> controls) {
        this.controls = controls;
    }

    EnumSet<class_4134> controls() {
        return controls;
    }

    public enum class_4134 {
        field_18405, // MOVE
        field_18406, // LOOK
        TARGET
    }
}
