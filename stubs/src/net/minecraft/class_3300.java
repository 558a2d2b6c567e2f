// Stand-in for the host's ResourceManager: finds assets/<namespace>/<path> on the classpath.
package net.minecraft;

import java.net.URL;
import java.util.Optional;

public class class_3300 {
    private final ClassLoader loader;

    public class_3300() {
        this(null);
    }

    /** Reads from the given class loader; null means the thread's context loader, else this class's. */
    public class_3300(ClassLoader loader) {
        this.loader = loader;
    }

    public Optional<class_3298> method_14486(class_2960 id) {
        URL url = classLoader().getResource("assets/" + id.method_12836() + "/" + id.method_12832());
        return url == null ? Optional.empty() : Optional.of(new class_3298(url));
    }

    private ClassLoader classLoader() {
        if (loader != null) {
            return loader;
        }
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        return context != null ? context : class_3300.class.getClassLoader();
    }
}
