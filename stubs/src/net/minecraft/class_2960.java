// Stand-in for the host's Identifier: a "namespace:path" pair compared by value.
package net.minecraft;

public final class class_2960 {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static class_2960 method_60655(String namespace, String path) {
        if (!validNamespace(namespace) || !validPath(path)) {
            // The host's Identifier throws its own InvalidIdentifierException here, not
            // IllegalArgumentException.
            throw new IllegalArgumentException("Invalid identifier: " + namespace + ":" + path);
        }
        return new class_2960(namespace, path);
    }

    /** Null when the text is not a valid id; a bare path takes the "minecraft" namespace. */
    public static class_2960 method_12829(String id) {
        if (id == null) return null;
        int colon = id.indexOf(':');
        // A leading colon, as in ":stone", leaves an empty namespace, so this stub returns null;
        // the host's parser falls back to the minecraft namespace.
        String namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        String path = colon < 0 ? id : id.substring(colon + 1);
        return validNamespace(namespace) && validPath(path) ? new class_2960(namespace, path) : null;
    }

    public String method_12836() {
        return namespace;
    }

    public String method_12832() {
        return path;
    }

    private static boolean validNamespace(String value) {
        return value != null && !value.isEmpty() && value.matches("[a-z0-9_.-]+");
    }

    private static boolean validPath(String value) {
        return value != null && !value.isEmpty() && value.matches("[a-z0-9_./-]+");
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2960 id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
