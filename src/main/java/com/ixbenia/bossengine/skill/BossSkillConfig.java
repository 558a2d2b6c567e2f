/*
 * Loads, normalizes and saves the boss skill definitions kept as skills.json in the directory
 * given by BossConfig.configDir(). load() parses the file with Gson into this class and its nested
 * EngineSettings, SkillDefinition, SkillStep and ConditionSpec types. It then calls normalize(),
 * which walks down through each level replacing nulls, clamping counts and canonicalizing names
 * with normalizeKey. get() runs ids through the same normalizeKey, so any spelling that folds to a
 * stored key finds it.
 */
package com.ixbenia.bossengine.skill;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.ixbenia.bossengine.IxbeNiaBossEngine;
import com.ixbenia.bossengine.config.BossConfig;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Skill definitions read from skills.json in the Boss Engine config dir. Every load that reads the
 * file writes the normalized form back to disk.
 */
public class BossSkillConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public EngineSettings settings = new EngineSettings();
    /**
     * Insertion order is kept so save() writes skills back in their order; after normalize() every
     * key is in normalizeKey form.
     */
    public Map<String, SkillDefinition> skills = new LinkedHashMap<>();

    /**
     * A missing file yields defaults that are also written out, and JSON that parses to null, such
     * as an empty file, is handled the same way before being overwritten.
     */
    public static BossSkillConfig load() {
        Path path = path();
        if (!Files.exists(path)) {
            BossSkillConfig defaults = defaults();
            defaults.save();
            return defaults;
        }
        try (Reader reader = Files.newBufferedReader(path)) {
            BossSkillConfig config = GSON.fromJson(reader, BossSkillConfig.class);
            if (config == null) config = defaults();
            config.normalize();
            config.save();
            return config;
        } catch (Exception error) {
            // The unreadable file is left as it is, so its skills are there to mend.
            IxbeNiaBossEngine.LOGGER.error("Could not read Boss Engine skill config. Loading defaults.", error);
            return defaults();
        }
    }

    /**
     * The one example skill is disabled: its animation step runs at once and its damage step fires
     * 13 ticks later, for 15 at players within radius 4.
     */
    public static BossSkillConfig defaults() {
        BossSkillConfig config = new BossSkillConfig();
        SkillDefinition starter = new SkillDefinition();
        starter.enabled = false;
        starter.description = "Disabled authoring example: animation followed by an area hit.";
        SkillStep animation = new SkillStep();
        animation.mechanic = "animation";
        animation.targeter = "self";
        animation.options.addProperty("animation", "right_swing");
        animation.options.addProperty("ticks", 48);
        SkillStep damage = new SkillStep();
        damage.mechanic = "damage";
        damage.targeter = "players_in_radius";
        damage.delayTicks = 13;
        damage.options.addProperty("radius", 4.0D);
        damage.options.addProperty("amount", 15.0D);
        starter.steps.add(animation);
        starter.steps.add(damage);
        config.skills.put("example_power_strike", starter);
        config.normalize();
        return config;
    }

    public void save() {
        try {
            Files.createDirectories(BossConfig.configDir());
            // newBufferedWriter truncates any existing file before Gson writes, and a failed write
            // is only logged, so the in-memory config stays usable.
            try (Writer writer = Files.newBufferedWriter(path())) {
                GSON.toJson(this, writer);
            }
        } catch (IOException error) {
            IxbeNiaBossEngine.LOGGER.error("Could not save Boss Engine skill config.", error);
        }
    }

    public SkillDefinition get(String id) {
        return skills.get(normalizeKey(id));
    }

    /**
     * The map is rebuilt rather than rekeyed in place. Null entries are dropped, and when two keys
     * normalize alike, such as PowerStrike and power-strike, the later value wins at the earlier
     * key's position.
     */
    public void normalize() {
        if (settings == null) settings = new EngineSettings();
        settings.normalize();
        if (skills == null) skills = new LinkedHashMap<>();
        Map<String, SkillDefinition> normalized = new LinkedHashMap<>();
        for (Map.Entry<String, SkillDefinition> entry : skills.entrySet()) {
            if (entry.getValue() == null) continue;
            entry.getValue().normalize();
            normalized.put(normalizeKey(entry.getKey()), entry.getValue());
        }
        skills = normalized;
    }

    /**
     * Trace: ' ~PowerStrike ' trims, loses the tilde, gains an underscore between 'r' and 'S' to
     * give 'Power_Strike', then lowercases to 'power_strike'. The camel split must run before
     * lowercasing, which leaves no capitals to split on; runs of hyphens or whitespace become one
     * underscore.
     */
    public static String normalizeKey(String value) {
        if (value == null) return "";
        String cleaned = value.trim();
        if (cleaned.startsWith("~")) cleaned = cleaned.substring(1);
        cleaned = cleaned.replaceAll("([a-z0-9])([A-Z])", "$1_$2");
        return cleaned.toLowerCase(Locale.ROOT).replaceAll("[-\\s]+", "_");
    }

    /**
     * 'on_hit', 'on-hit' and 'OnHit' all become 'hit'; the letter test keeps ids such as 'on' or
     * 'on2' whole.
     */
    public static String normalizeTrigger(String value) {
        String id = normalizeKey(value);
        if (id.startsWith("on_")) return id.substring(3);
        if (id.startsWith("on") && id.length() > 2 && Character.isLetter(id.charAt(2))) return id.substring(2);
        return id;
    }

    /**
     * Takes a fraction or a percentage: 50 gives 0.5, 0.3 and 1.0 stay as they are, and clamping
     * turns 150 into 1.0 and -5 into 0.
     */
    public static double normalizePercent(double value) {
        double normalized = value > 1.0D ? value / 100.0D : value;
        return Math.max(0.0D, Math.min(1.0D, normalized));
    }

    private static Path path() {
        return BossConfig.configDir().resolve("skills.json");
    }

    /**
     * normalize() raises each limit below 1 to 1, so a configured 0 or -4 becomes 1; the booleans
     * are left as read.
     */
    public static class EngineSettings {
        public boolean enabled = true;
        public int maxExecutionsPerBossPerTick = 128;
        public int maxTargetsPerStep = 64;
        public int maxScheduledActionsPerBoss = 256;
        public int maxRecursionDepth = 8;
        public boolean logUnknownComponents = true;

        public void normalize() {
            maxExecutionsPerBossPerTick = Math.max(1, maxExecutionsPerBossPerTick);
            maxTargetsPerStep = Math.max(1, maxTargetsPerStep);
            maxScheduledActionsPerBoss = Math.max(1, maxScheduledActionsPerBoss);
            maxRecursionDepth = Math.max(1, maxRecursionDepth);
        }
    }

    public static class SkillDefinition {
        public boolean enabled = true;
        public String description = "";
        public List<SkillStep> steps = new ArrayList<>();

        public void normalize() {
            if (description == null) description = "";
            if (steps == null) steps = new ArrayList<>();
            steps.forEach(SkillStep::normalize);
        }
    }

    public static class SkillStep {
        public String mechanic = "message";
        public String targeter = "target";
        public int delayTicks = 0;
        public int repeat = 1;
        public int repeatIntervalTicks = 0;
        public List<ConditionSpec> conditions = new ArrayList<>();
        public JsonObject options = new JsonObject();

        /**
         * Only targeter falls back when blank; mechanic keeps whatever normalizeKey returns.
         * Negative delays and intervals clamp to 0, and a repeat of 0 becomes 1.
         */
        public void normalize() {
            mechanic = normalizeKey(mechanic);
            targeter = normalizeKey(targeter);
            if (targeter.isBlank()) targeter = "target";
            delayTicks = Math.max(0, delayTicks);
            repeat = Math.max(1, repeat);
            repeatIntervalTicks = Math.max(0, repeatIntervalTicks);
            if (conditions == null) conditions = new ArrayList<>();
            conditions.forEach(ConditionSpec::normalize);
            if (options == null) options = new JsonObject();
        }
    }

    /**
     * Conditions nest through their own conditions list and normalize() recurses into it, so a
     * tree of any depth is canonicalized.
     */
    public static class ConditionSpec {
        public String condition = "always";
        public boolean negate = false;
        public JsonObject options = new JsonObject();
        public List<ConditionSpec> conditions = new ArrayList<>();

        public void normalize() {
            condition = normalizeKey(condition);
            if (condition.isBlank()) condition = "always";
            if (options == null) options = new JsonObject();
            if (conditions == null) conditions = new ArrayList<>();
            conditions.forEach(ConditionSpec::normalize);
        }
    }
}
