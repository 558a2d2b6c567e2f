// Stand-in for the host's ItemGroup: a creative tab; only its entries interface is used.
package net.minecraft;

public final class class_1761 {
    private class_1761() {
    }

    public interface class_7704 {
        void method_45421(class_1935 item);
    }
}
