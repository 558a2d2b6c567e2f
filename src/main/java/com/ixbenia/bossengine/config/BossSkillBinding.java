/*
 * Holds one configured skill trigger for a boss, with its timing, chance, health and phase limits,
 * signal, conditions and steps. normalize() clamps these into valid ranges and normalizes each
 * nested condition and step. BossProfile.normalizeSkills() calls it with the binding's list
 * position.
 */
package com.ixbenia.bossengine.config;

import com.ixbenia.bossengine.skill.BossSkillConfig;

import java.util.ArrayList;
import java.util.List;

public class BossSkillBinding {
    public String id = "";
    public boolean enabled = true;
    public String trigger = "timer";
    public String skill = "";

    public int intervalTicks = 20;
    public int cooldownTicks = 0;
    public double chance = 1.0;

    public double minHealthPercent = 0.0;
    public double maxHealthPercent = 1.0;
    public int minPhase = 1;
    public int maxPhase = Integer.MAX_VALUE;
    public String signal = "";

    public List<BossSkillConfig.ConditionSpec> conditions = new ArrayList<>();
    public List<BossSkillConfig.SkillStep> steps = new ArrayList<>();

    public void normalize(int index) {
        if (id == null || id.isBlank()) {
            // Index 0 gives "skill_binding_1"; Math.max keeps the number at least 1 even for a
            // negative index.
            id = "skill_binding_" + Math.max(1, index + 1);
        }
        id = BossProfile.sanitizeId(id);
        if (trigger == null || trigger.isBlank()) {
            trigger = "timer";
        }
        trigger = BossSkillConfig.normalizeTrigger(trigger);
        if (skill == null) {
            skill = "";
        }
        skill = BossSkillConfig.normalizeKey(skill);
        // The interval is at least one tick, the cooldown is never negative and chance is clamped
        // to 0..1, e.g. 1.5 becomes 1.0.
        intervalTicks = Math.max(1, intervalTicks);
        cooldownTicks = Math.max(0, cooldownTicks);
        chance = Math.max(0.0, Math.min(1.0, chance));
        minHealthPercent = BossSkillConfig.normalizePercent(minHealthPercent);
        maxHealthPercent = BossSkillConfig.normalizePercent(maxHealthPercent);
        // Reversed bounds are swapped, e.g. min 0.8 and max 0.2 become 0.2 and 0.8.
        if (maxHealthPercent < minHealthPercent) {
            double tmp = minHealthPercent;
            minHealthPercent = maxHealthPercent;
            maxHealthPercent = tmp;
        }
        // Phases start at 1 and maxPhase never falls below minPhase, e.g. 0 and 0 become 1 and 1.
        minPhase = Math.max(1, minPhase);
        maxPhase = Math.max(minPhase, maxPhase);
        if (signal == null) {
            signal = "";
        }
        signal = BossSkillConfig.normalizeKey(signal);
        if (conditions == null) {
            conditions = new ArrayList<>();
        }
        conditions.forEach(BossSkillConfig.ConditionSpec::normalize);
        if (steps == null) {
            steps = new ArrayList<>();
        }
        steps.forEach(BossSkillConfig.SkillStep::normalize);
    }
}
