// Stand-in for the host's EntityRendererFactory: builds a renderer from a context.
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5618 ctx);

    /** EntityRendererFactory.Context: what a renderer is built with. */
    class class_5618 {
    }
}
