/*
 * Describes one boss's stats, boss bar settings and skill bindings as plain public fields that
 * Gson reads from and writes to the config file. It also provides the id sanitizing shared by the
 * config code and builds fallback profiles for ids with no configured entry. The boss bar color
 * and style strings are turned into game enum constants on request.
 */
package com.ixbenia.bossengine.config;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1259;

public class BossProfile {
    /**
     * These initial values form the sentinel profile that a bare new BossProfile() gives, which is
     * what the config defaults use.
     */
    public String id = "gilded_sentinel";
    public String displayName = "Gilded Sentinel";
    public String blueprint = "gilded_sentinel.bbmodel";

    public double maxHealth = 1000.0;
    public double movementSpeed = 0.35;
    public double phaseThreeMovementSpeed = 0.7;
    public double followRange = 60.0;
    public double stepHeight = 3.0;
    public double jumpStrength = 0.95;
    public double safeFallDistance = 16.0;

    public float collisionWidth = 3.0f;
    public float collisionHeight = 6.25f;
    public float renderScale = 1.0f;

    public String bossBarTitle = "";
    public String bossBarColor = "purple";
    public String bossBarStyle = "notched_10";

    public boolean useSentinelSkillSet = true;
    public List<BossSkillBinding> skills = new ArrayList<>();

    /**
     * Gives a lighter profile than the sentinel: sentinel skill set off, no bindings, lower
     * health, speed, step and jump values. The name comes from the id, e.g. "fire_golem" becomes
     * "Fire Golem".
     */
    public static BossProfile fallback(String id) {
        BossProfile profile = new BossProfile();
        profile.id = sanitizeId(id);
        profile.displayName = titleCase(profile.id);
        profile.blueprint = profile.id + ".bbmodel";
        profile.useSentinelSkillSet = false;
        profile.maxHealth = 250.0;
        profile.movementSpeed = 0.28;
        profile.phaseThreeMovementSpeed = 0.36;
        profile.stepHeight = 2.0;
        profile.jumpStrength = 0.75;
        profile.safeFallDistance = 12.0;
        return profile;
    }

    /**
     * Keeps only the last path segment, drops a .bbmodel extension and replaces every character
     * outside a-z, 0-9, _ and - with _. For example, "Mobs\Ice King.bbmodel" becomes "ice_king".
     * Null or an empty result gives "custom_boss", and a sanitized id comes back unchanged.
     */
    public static String sanitizeId(String value) {
        String lower = value == null ? "custom_boss" : value.toLowerCase();
        lower = lower.replace('\\', '/');
        int slash = lower.lastIndexOf('/');
        if (slash >= 0) {
            lower = lower.substring(slash + 1);
        }
        if (lower.endsWith(".bbmodel")) {
            lower = lower.substring(0, lower.length() - ".bbmodel".length());
        }
        String sanitized = lower.replaceAll("[^a-z0-9_\\-]", "_");
        return sanitized.isBlank() ? "custom_boss" : sanitized;
    }

    /**
     * Matches the lowercased name; null or any unlisted name takes the default branch.
     */
    public class_1259.class_1260 bossBarColor() {
        return switch (bossBarColor == null ? "" : bossBarColor.toLowerCase()) {
            case "blue" -> class_1259.class_1260.field_5780;
            case "red" -> class_1259.class_1260.field_5784;
            case "green" -> class_1259.class_1260.field_5785;
            case "yellow" -> class_1259.class_1260.field_5782;
            case "pink" -> class_1259.class_1260.field_5788;
            case "white" -> class_1259.class_1260.field_5786;
            default -> class_1259.class_1260.field_5783;
        };
    }

    public class_1259.class_1261 bossBarStyle() {
        // Unlisted values take the default branch, including this field's own initial
        // "notched_10".
        return switch (bossBarStyle == null ? "" : bossBarStyle.toLowerCase()) {
            case "progress" -> class_1259.class_1261.field_5795;
            case "notched_6", "segmented_6" -> class_1259.class_1261.field_5796;
            case "notched_12", "segmented_12" -> class_1259.class_1261.field_5793;
            case "notched_20", "segmented_20" -> class_1259.class_1261.field_5790;
            default -> class_1259.class_1261.field_5791;
        };
    }

    /**
     * Each binding gets its list position, counting null entries, so unnamed bindings are numbered
     * by where they sit. Null entries stay in the list.
     */
    public void normalizeSkills() {
        if (skills == null) {
            skills = new ArrayList<>();
        }
        for (int i = 0; i < skills.size(); i++) {
            BossSkillBinding skill = skills.get(i);
            if (skill != null) {
                skill.normalize(i);
            }
        }
    }

    private static String titleCase(String value) {
        // Hyphens and runs of underscores split words, e.g. "ice--king" gives "Ice King". If no
        // non-blank part remains, as for "___", the result is "Custom Boss".
        String[] parts = value.replace('-', '_').split("_+");
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            if (part.isBlank()) {
                continue;
            }
            if (!out.isEmpty()) {
                out.append(' ');
            }
            out.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                out.append(part.substring(1));
            }
        }
        return out.isEmpty() ? "Custom Boss" : out.toString();
    }
}
