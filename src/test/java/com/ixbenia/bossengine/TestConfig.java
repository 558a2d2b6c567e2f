/*
 * Each use() call overwrites both files in BossConfig's config directory and replaces the global
 * CONFIG with a fresh load. The last call before a spawn therefore decides what a test sees.
 */
package com.ixbenia.bossengine;

import com.ixbenia.bossengine.config.BossConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Writes the config files the tests need (null deletes one, so the defaults come back) and reloads them. */
public final class TestConfig {
    private TestConfig() {
    }

    public static void use(String bossesJson, String skillsJson) {
        try {
            Files.createDirectories(BossConfig.configDir());
            write(BossConfig.configDir().resolve("bosses.json"), bossesJson);
            write(BossConfig.configDir().resolve("skills.json"), skillsJson);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        // Runs only after both writes succeed; a failed write throws before CONFIG changes.
        IxbeNiaBossEngine.CONFIG = BossConfig.load();
    }

    private static void write(Path path, String content) throws IOException {
        if (content == null) Files.deleteIfExists(path);
        else Files.writeString(path, content);
    }
}
