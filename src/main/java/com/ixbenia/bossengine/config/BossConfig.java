/*
 * Loads, normalizes and saves the boss profile list kept as bosses.json under the Fabric config
 * folder, and answers lookups by boss id. load() reads the file with Gson or builds defaults, and
 * rebuild() cleans every profile and indexes it by sanitized id. The cleaned form is written back
 * before the skill engine is reloaded. getProfile() reads the index that rebuild() fills, so a
 * config must pass through rebuild() before lookups work.
 */
package com.ixbenia.bossengine.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixbenia.bossengine.IxbeNiaBossEngine;
import com.ixbenia.bossengine.skill.BossSkillEngine;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

public class BossConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public List<BossProfile> bosses = new ArrayList<>();
    /**
     * Index from sanitized id to profile. It is transient, so Gson neither writes nor reads it,
     * and only rebuild() fills it. When ids repeat, the later profile wins.
     */
    private transient Map<String, BossProfile> profilesById = new LinkedHashMap<>();

    public static BossConfig load() {
        Path path = configPath();
        ensureFolders();

        if (!Files.exists(path)) {
            BossConfig config = defaults();
            config.save();
            return finishLoad(config);
        }

        try (Reader reader = Files.newBufferedReader(path)) {
            BossConfig config = GSON.fromJson(reader, BossConfig.class);
            if (config == null) {
                config = defaults();
            }
            config.rebuild();
            // Saving after rebuild() writes back the normalized form, such as sanitized ids and
            // filled-in blueprints.
            config.save();
            return finishLoad(config);
        } catch (Exception e) {
            IxbeNiaBossEngine.LOGGER.error("Could not read boss engine config. Loading defaults.", e);
            BossConfig config = defaults();
            config.save();
            return finishLoad(config);
        }
    }

    private static BossConfig finishLoad(BossConfig config) {
        BossSkillEngine.reload();
        return config;
    }

    public static BossConfig defaults() {
        BossConfig config = new BossConfig();
        BossProfile sentinel = new BossProfile();
        config.bosses.add(sentinel);
        config.rebuild();
        return config;
    }

    public void save() {
        ensureFolders();
        try (Writer writer = Files.newBufferedWriter(configPath())) {
            GSON.toJson(this, writer);
        } catch (IOException e) {
            IxbeNiaBossEngine.LOGGER.error("Could not save boss engine config.", e);
        }
    }

    /**
     * Never returns null. An unknown id yields a fresh fallback profile that is not added to the
     * index, e.g. "Blueprints/Fire Golem.bbmodel" looks up "fire_golem".
     */
    public BossProfile getProfile(String id) {
        String sanitized = BossProfile.sanitizeId(id);
        BossProfile profile = profilesById.get(sanitized);
        return profile != null ? profile : BossProfile.fallback(sanitized);
    }

    public List<String> availableBossIds() {
        Map<String, String> ids = new LinkedHashMap<>();
        for (BossProfile profile : bosses) {
            if (profile == null) {
                continue;
            }
            // Keys are sanitized ids, so entries differing only by case or extension collapse to
            // one. Only the keys are returned.
            ids.put(BossProfile.sanitizeId(profile.id), profile.id);
        }

        // Blueprint files without a configured profile are listed too
        Path blueprintsDir = blueprintsDir();
        if (Files.isDirectory(blueprintsDir)) {
            try (Stream<Path> stream = Files.list(blueprintsDir)) {
                stream.filter(path -> path.getFileName().toString().toLowerCase().endsWith(".bbmodel"))
                        .map(path -> BossProfile.sanitizeId(path.getFileName().toString()))
                        .sorted()
                        .forEach(id -> ids.putIfAbsent(id, id));
            } catch (IOException e) {
                IxbeNiaBossEngine.LOGGER.warn("Could not scan boss blueprints.", e);
            }
        }

        // This final natural sort alone sets the output order.
        return ids.keySet().stream().sorted(Comparator.naturalOrder()).toList();
    }

    private void rebuild() {
        profilesById = new LinkedHashMap<>();
        if (bosses == null) {
            bosses = new ArrayList<>();
        }
        if (bosses.isEmpty()) {
            bosses.add(new BossProfile());
        }

        for (BossProfile profile : bosses) {
            if (profile == null) {
                continue;
            }
            profile.id = BossProfile.sanitizeId(profile.id);
            if (profile.blueprint == null || profile.blueprint.isBlank()) {
                // For example, id "fire_golem" gets "fire_golem.bbmodel".
                profile.blueprint = profile.id + ".bbmodel";
            }
            profile.normalizeSkills();
            profilesById.put(profile.id, profile);
        }
    }

    public static Path configDir() {
        return FabricLoader.getInstance().getConfigDir().resolve("ixbenia-boss-engine");
    }

    public static Path blueprintsDir() {
        return configDir().resolve("blueprints");
    }

    private static Path configPath() {
        return configDir().resolve("bosses.json");
    }

    private static void ensureFolders() {
        try {
            // Creating the blueprints folder also creates the config folder above it. A failure is
            // only logged, so a later save fails and logs as well.
            Files.createDirectories(blueprintsDir());
        } catch (IOException e) {
            IxbeNiaBossEngine.LOGGER.error("Could not create boss engine config folders.", e);
        }
    }
}
