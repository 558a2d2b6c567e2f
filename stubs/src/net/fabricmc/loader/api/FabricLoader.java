// Stand-in for Fabric Loader's FabricLoader: tells the mod where the config folder is.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public interface FabricLoader {
    /** The config folder is the system property "fabric.configDir" when set, else "config" under the working directory. */
    static FabricLoader getInstance() {
        return () -> {
            String configured = System.getProperty("fabric.configDir");
            Path dir = configured != null && !configured.isBlank() ? Path.of(configured) : Path.of("config");
            return dir.toAbsolutePath();
        };
    }

    Path getConfigDir();
}
