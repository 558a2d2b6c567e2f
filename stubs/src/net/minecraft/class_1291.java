// Stand-in for the host's StatusEffect: a named effect.
package net.minecraft;

public class class_1291 {
    private final String name;

    public class_1291(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
