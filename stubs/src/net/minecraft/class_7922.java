// Stand-in for the host's DefaultedRegistry: a registry that names unregistered values with a default id.
package net.minecraft;

public interface class_7922<T> extends class_2378<T> {
}
