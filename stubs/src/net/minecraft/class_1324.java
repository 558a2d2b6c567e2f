// Stand-in for the host's EntityAttributeInstance: one entity's value of an attribute (its base value; no modifiers).
package net.minecraft;

public class class_1324 {
    private double baseValue;

    public class_1324(double base) {
        this.baseValue = base;
    }

    public void method_6192(double baseValue) {
        this.baseValue = baseValue;
    }

    public double getValue() {
        return baseValue;
    }
}
