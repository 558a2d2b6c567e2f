// Stand-in for the host's MutableText: a text holding one plain string.
package net.minecraft;

public class class_5250 implements class_2561 {
    private final String text;

    class_5250(String text) {
        this.text = text == null ? "" : text;
    }

    @Override
    public String getString() {
        return text;
    }
}
