/*
 * Runs data-driven boss skills on the server: lifecycle events, timers and signals become named
 * triggers, and each trigger picks the boss profile's matching skill bindings. A binding that
 * passes its health, phase, chance, cooldown and condition gates runs its steps. Each step asks a
 * registered targeter for targets, filters them through registered conditions and applies a
 * registered mechanic; steps with a positive delay are queued per boss and drained by tick().
 * Per-boss data lives in one shared map keyed by boss UUID and can be written to and read from
 * NBT. A per-tick execution budget and a recursion depth limit from the loaded config bound how
 * much work one boss does.
 */
package com.ixbenia.bossengine.skill;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixbenia.bossengine.IxbeNiaBossEngine;
import com.ixbenia.bossengine.api.BossLifecycleEvents;
import com.ixbenia.bossengine.config.BossSkillBinding;
import com.ixbenia.bossengine.entity.BossEntity;
import com.ixbenia.bossengine.entity.BossVfxEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_3218;

/** Runtime event router, scheduler, targeter registry, and variable store for the skill language. */
public final class BossSkillEngine {
    /**
     * Registries keyed by the normalized component name; registering a key again replaces the
     * earlier entry, and step and condition lookups read these keys directly.
     */
    private static final Map<String, Mechanic> MECHANICS = new LinkedHashMap<>();
    private static final Map<String, Targeter> TARGETERS = new LinkedHashMap<>();
    private static final Map<String, Condition> CONDITIONS = new LinkedHashMap<>();
    /**
     * One RuntimeState per boss UUID, created on first use by state() and dropped only by
     * remove().
     */
    private static final Map<UUID, RuntimeState> STATES = new ConcurrentHashMap<>();
    /**
     * "category:key" strings already logged, so each unknown component warns once until reload
     * clears the set.
     */
    private static final Set<String> UNKNOWN_COMPONENT_WARNINGS = ConcurrentHashMap.newKeySet();

    /**
     * Null until the first config() call or reload; config() loads it lazily, so callers see null
     * only if loading itself yields null.
     */
    private static volatile BossSkillConfig activeConfig;
    /**
     * Keeps initialize idempotent, so lifecycle listeners are registered at most once even though
     * every reload calls initialize.
     */
    private static boolean initialized;
    /** The depth of a trigger fired while a mechanic runs: one below that mechanic's step, 0 outside any skill. */
    private static int triggerDepth;

    /**
     * Static-only engine; no instances are made.
     */
    private BossSkillEngine() {
    }

    /**
     * Action run once per selected target of a step; options is the step's raw JSON, read through
     * the string, decimal, integer and bool helpers below.
     */
    @FunctionalInterface public interface Mechanic { void execute(Context context, SkillTarget target, JsonObject options); }
    /**
     * Returns a step's targets in order; executeStep uses at most maxTargetsPerStep of them from
     * the front, and a thrown exception cancels the step.
     */
    @FunctionalInterface public interface Targeter { List<SkillTarget> select(Context context, JsonObject options); }
    /**
     * Gate evaluated per target; a thrown exception is logged and counted as a failed condition.
     */
    @FunctionalInterface public interface Condition { boolean test(Context context, SkillTarget target, JsonObject options); }

    /**
     * Registers built-in components and maps each boss lifecycle event to a trigger name, with
     * metadata strings that interpolate can expose as placeholders.
     */
    public static void initialize() {
        if (initialized) return;
        initialized = true;
        BuiltinSkillComponents.register();

        // Both spawn-type triggers fire in turn: first "load" or "spawn", then "spawn_or_load", so
        // a binding on the combined trigger runs alongside either.
        BossLifecycleEvents.SPAWNED.register(boss -> {
            // Fresh spawns and persistence restorations expose different core triggers.
            trigger(boss, boss.wasLoadedFromNbt() ? "load" : "spawn", null, null, Map.of());
            trigger(boss, "spawn_or_load", null, null, Map.of());
        });
        BossLifecycleEvents.PHASE_CHANGED.register((boss, previous, current) -> trigger(boss, "phase_change", null, null,
                Map.of("previous_phase", Integer.toString(previous), "new_phase", Integer.toString(current))));
        BossLifecycleEvents.ANIMATION_STARTED.register((boss, animation) -> trigger(boss, "animation_start", null, null,
                Map.of("animation", animation)));
        BossLifecycleEvents.ANIMATION_FINISHED.register((boss, animation) -> trigger(boss, "animation_end", null, null,
                Map.of("animation", animation)));
        // Threat is added before the trigger fires, so "damaged" bindings already see the hit in
        // threat values and {threat}; addThreat ignores a null attacker or the boss itself.
        BossLifecycleEvents.DAMAGED.register((boss, source, amount) -> {
            addThreat(boss, source.method_5529(), amount);
            trigger(boss, "damaged", source.method_5529(), source, Map.of("damage", Float.toString(amount)));
        });
        BossLifecycleEvents.DEFEATED.register((boss, source) -> trigger(boss, "death", source.method_5529(), source, Map.of()));
        // Returns the fixed field_5811 result whatever the bindings did.
        BossLifecycleEvents.INTERACTED.register((boss, player, hand) -> {
            trigger(boss, "interact", player, null, Map.of("hand", hand.name().toLowerCase(Locale.ROOT)));
            return class_1269.field_5811;
        });
        // On a target swap "target_lost" runs before "target_acquired", each with its own entity
        // as the trigger entity.
        BossLifecycleEvents.TARGET_CHANGED.register((boss, previous, current) -> {
            if (previous != null) trigger(boss, "target_lost", previous, null, Map.of("target_uuid", previous.method_5845()));
            if (current != null) trigger(boss, "target_acquired", current, null, Map.of("target_uuid", current.method_5845()));
        });
        // The three projectile events share projectileImpact; for expiry the owner is passed where
        // the others pass the hit target, and the last position is used as the impact point.
        BossLifecycleEvents.PROJECTILE_HIT.register((boss, projectile, target, impactPoint) ->
                projectileImpact(boss, projectile, target, impactPoint, "projectile_hit"));
        BossLifecycleEvents.PROJECTILE_LANDED.register((boss, projectile, target, impactPoint) ->
                projectileImpact(boss, projectile, target, impactPoint, "projectile_land"));
        BossLifecycleEvents.PROJECTILE_EXPIRED.register((boss, projectile, owner, lastPosition) ->
                projectileImpact(boss, projectile, owner, lastPosition, "projectile_expire"));
    }

    /** Reloads the skill config and clears the unknown-component warning cache. */
    public static synchronized void reload() {
        // Synchronized so lazy loads from config() do not overlap; initialize runs after the load,
        // so built-in components exist even when reload is the first entry point.
        activeConfig = BossSkillConfig.load();
        UNKNOWN_COMPONENT_WARNINGS.clear();
        initialize();
    }

    /**
     * Null components are ignored; the key is normalized so registration and config lookups agree
     * on its form.
     */
    public static void registerMechanic(String key, Mechanic mechanic) {
        if (mechanic != null) MECHANICS.put(BossSkillConfig.normalizeKey(key), mechanic);
    }

    public static void registerTargeter(String key, Targeter targeter) {
        if (targeter != null) TARGETERS.put(BossSkillConfig.normalizeKey(key), targeter);
    }

    public static void registerCondition(String key, Condition condition) {
        if (condition != null) CONDITIONS.put(BossSkillConfig.normalizeKey(key), condition);
    }

    /**
     * Per-tick driver: resets the budget when the world tick moved, drains due scheduled actions,
     * then fires timer bindings; it does nothing when the config is missing or disabled or the
     * world's method_8608 check is true.
     */
    public static void tick(BossEntity boss) {
        BossSkillConfig config = config();
        if (config == null || !config.settings.enabled || boss.method_37908().method_8608()) return;
        RuntimeState state = state(boss);
        prepareBudget(boss, state);
        runScheduled(boss, state);

        for (BossSkillBinding binding : boss.profile().skills) {
            if (binding == null || !binding.enabled || !"timer".equals(binding.trigger)) continue;
            // A sentinel of -2^62 instead of Long.MIN_VALUE keeps now - previous from overflowing,
            // so a timer fires on its first tick: with now 100 the gap is 2^62 + 100, above any
            // interval.
            long previous = state.lastTimerTicks.getOrDefault(binding.id, -4611686018427387904L);
            long now = boss.method_37908().method_8510();
            if (now - previous < binding.intervalTicks) continue;
            // The stamp is written before the cast, so a binding refused by chance, cooldown,
            // health or conditions still waits a full interval before it is tried again.
            state.lastTimerTicks.put(binding.id, now);
            // Timer casts have no trigger entity and start at depth 0 whatever triggerDepth holds.
            castBinding(new Context(boss, "timer", null, null, Map.of(), 0), binding, state);
        }
    }

    /**
     * Fires a trigger with no projectile and returns how many bindings cast.
     */
    public static int trigger(BossEntity boss, String trigger, class_1297 triggerEntity, class_1282 damageSource,
                              Map<String, String> metadata) {
        return trigger(boss, trigger, triggerEntity, damageSource, metadata, null);
    }

    /**
     * Returns 0 without casting when the config is off, the boss is null, the world's method_8608
     * check is true, or triggerDepth already exceeds maxRecursionDepth; the context takes
     * triggerDepth, so a trigger raised by a mechanic carries the depth forward.
     */
    private static int trigger(BossEntity boss, String trigger, class_1297 triggerEntity, class_1282 damageSource,
                               Map<String, String> metadata, class_1297 projectileEntity) {
        BossSkillConfig config = config();
        if (config == null || !config.settings.enabled || boss == null || boss.method_37908().method_8608()) return 0;
        if (triggerDepth > config.settings.maxRecursionDepth) return 0;
        // Normalized so bindings match however the caller spelled the trigger.
        trigger = BossSkillConfig.normalizeTrigger(trigger);
        RuntimeState state = state(boss);
        prepareBudget(boss, state);
        Context context = new Context(boss, trigger, triggerEntity, damageSource, metadata == null ? Map.of() : metadata, projectileEntity, triggerDepth);
        int cast = 0;
        for (BossSkillBinding binding : boss.profile().skills) {
            // Bindings are tried in profile order and every passing one casts, so one trigger can
            // cast several skills.
            if (binding == null || !binding.enabled || !binding.trigger.equals(trigger)) continue;
            if ("signal".equals(trigger)) {
                // signal() already normalizes the name, but normalizing here also covers callers
                // that fire "signal" through trigger directly.
                String requested = BossSkillConfig.normalizeKey(context.metadata.get("signal"));
                // Empty signal is a wildcard.
                if (!binding.signal.isBlank() && !binding.signal.equals(requested)) continue;
            }
            // A binding counts only when castBinding reports success; a binding with inline steps
            // counts even if none of its steps acts.
            if (castBinding(context, binding, state)) cast++;
        }
        return cast;
    }

    /**
     * Fires the "signal" trigger with the normalized name stored under the "signal" metadata key.
     */
    public static int signal(BossEntity boss, String signal, class_1297 source) {
        return trigger(boss, "signal", source, null, Map.of("signal", BossSkillConfig.normalizeKey(signal)));
    }

    /**
     * Builds projectile metadata, lets the boss's bindings react unless the projectile opts out,
     * then runs any skill the projectile names for this event.
     */
    private static void projectileImpact(BossEntity boss, class_1297 projectile, class_1297 target,
                                         class_243 impactPoint, String trigger) {
        if (boss == null) return;
        Map<String, String> metadata = new LinkedHashMap<>();
        metadata.put("projectile_uuid", projectile == null ? "" : projectile.method_5845());
        metadata.put("projectile_x", Double.toString(impactPoint.field_1352));
        metadata.put("projectile_y", Double.toString(impactPoint.field_1351));
        metadata.put("projectile_z", Double.toString(impactPoint.field_1350));
        boolean projectileTriggers = true;
        String skillOverride = "";
        // Only BossVfxEntity projectiles add id and blueprint metadata and can opt out of bindings
        // or name an override skill; other projectiles always fire bindings.
        if (projectile instanceof BossVfxEntity vfx) {
            metadata.put("projectile_id", vfx.getProjectileId());
            metadata.put("projectile_blueprint", vfx.getBlueprint());
            projectileTriggers = vfx.shouldTriggerBindings();
            skillOverride = switch (trigger) {
                case "projectile_hit" -> vfx.getOnHitSkill();
                case "projectile_land" -> vfx.getOnLandSkill();
                case "projectile_expire" -> vfx.getOnExpireSkill();
                default -> "";
            };
        }
        // Bindings and the override skill can both run for one event; the override is not skipped
        // when bindings cast.
        if (projectileTriggers) trigger(boss, trigger, target, null, metadata, projectile);
        // Projectiles may name their own skill to run on this event.
        if (!skillOverride.isBlank()) {
            // The override starts its own chain at context depth 0 and skill depth 1, independent
            // of triggerDepth.
            executeSkill(new Context(boss, trigger, target, null, metadata, projectile, 0), skillOverride, 1);
        }
    }

    /**
     * Owner and parent are kept as UUIDs only; owner() and parent() look the entity up again on
     * each call.
     */
    public static void setOwner(BossEntity boss, UUID ownerUuid) {
        if (boss != null) state(boss).ownerUuid = ownerUuid;
    }

    public static UUID ownerUuid(BossEntity boss) {
        return boss == null ? null : state(boss).ownerUuid;
    }

    /**
     * Returns null for a null boss or UUID, outside a class_3218 world, or when the world finds no
     * entity with that UUID.
     */
    public static class_1297 owner(BossEntity boss) {
        return boss == null ? null : resolveEntity(boss, state(boss).ownerUuid);
    }

    public static void setParent(BossEntity boss, UUID parentUuid) {
        if (boss != null) state(boss).parentUuid = parentUuid;
    }

    public static UUID parentUuid(BossEntity boss) {
        return boss == null ? null : state(boss).parentUuid;
    }

    public static class_1297 parent(BossEntity boss) {
        return boss == null ? null : resolveEntity(boss, state(boss).parentUuid);
    }

    /**
     * Children collect in a set, so duplicates are ignored; no method of this class removes one.
     */
    public static void addChild(BossEntity boss, UUID childUuid) {
        if (boss != null && childUuid != null) state(boss).childUuids.add(childUuid);
    }

    /**
     * Returns a copy, so callers cannot change the stored set.
     */
    public static Set<UUID> childUuids(BossEntity boss) {
        return boss == null ? Set.of() : Set.copyOf(state(boss).childUuids);
    }

    /**
     * A null boss gives the field_1353 constant; otherwise the origin recorded when the state was
     * created or last set.
     */
    public static class_243 origin(BossEntity boss) {
        return boss == null ? class_243.field_1353 : state(boss).origin;
    }

    public static void setOrigin(BossEntity boss, class_243 origin) {
        if (boss != null && origin != null) state(boss).origin = origin;
    }

    /**
     * Threat is stored per target UUID; untracked targets and null arguments read as 0.
     */
    public static double threat(BossEntity boss, class_1297 target) {
        if (boss == null || target == null) return 0.0D;
        return state(boss).threat.getOrDefault(target.method_5667(), 0.0D);
    }

    /**
     * Adds through setThreat, so a result of 0 or less drops the entry: 5 plus -7 gives -2 and
     * removes the target.
     */
    public static void addThreat(BossEntity boss, class_1297 target, double amount) {
        if (boss == null || target == null || target == boss || !Double.isFinite(amount)) return;
        setThreat(boss, target, threat(boss, target) + amount);
    }

    public static void setThreat(BossEntity boss, class_1297 target, double amount) {
        // Non-finite amounts and the boss itself are ignored, which keeps NaN and infinity out of
        // the table.
        if (boss == null || target == null || target == boss || !Double.isFinite(amount)) return;
        RuntimeState state = state(boss);
        // Only positive threat is stored; readState applies the same rule.
        if (amount <= 0.0D) state.threat.remove(target.method_5667());
        else state.threat.put(target.method_5667(), amount);
    }

    public static void clearThreat(BossEntity boss) {
        if (boss != null) state(boss).threat.clear();
    }

    /**
     * Immutable copy, so callers can rank targets without holding the live map.
     */
    public static Map<UUID, Double> threatSnapshot(BossEntity boss) {
        return boss == null ? Map.of() : Map.copyOf(state(boss).threat);
    }

    /**
     * Drops all runtime state of the boss, pending scheduled actions included; a later state()
     * call starts over at the boss's current position.
     */
    public static void remove(BossEntity boss) {
        if (boss != null) STATES.remove(boss.method_5667());
    }

    /**
     * Saves variables, cooldowns, links, origin and threat under one compound; the scheduled
     * queue, timer stamps and budget are not written, so after a load timers fire on the first
     * tick.
     */
    public static void writeState(BossEntity boss, class_2487 nbt) {
        // get rather than state(), so saving a boss without runtime state writes nothing and
        // creates no entry.
        RuntimeState state = STATES.get(boss.method_5667());
        if (state == null) return;
        class_2487 data = new class_2487();
        class_2487 vars = new class_2487();
        state.variables.forEach(vars::method_10582);
        data.method_10566("Variables", vars);
        class_2487 cooldowns = new class_2487();
        state.cooldowns.forEach(cooldowns::method_10544);
        data.method_10566("Cooldowns", cooldowns);
        if (state.ownerUuid != null) data.method_10582("Owner", state.ownerUuid.toString());
        if (state.parentUuid != null) data.method_10582("Parent", state.parentUuid.toString());
        class_2487 children = new class_2487();
        // Children become keys of a compound with a true flag, since a UUID set has no value of
        // its own to store.
        state.childUuids.forEach(uuid -> children.method_10556(uuid.toString(), true));
        data.method_10566("Children", children);
        class_2487 origin = new class_2487();
        origin.method_10549("X", state.origin.field_1352);
        origin.method_10549("Y", state.origin.field_1351);
        origin.method_10549("Z", state.origin.field_1350);
        data.method_10566("Origin", origin);
        class_2487 threat = new class_2487();
        state.threat.forEach((uuid, value) -> threat.method_10549(uuid.toString(), value));
        data.method_10566("Threat", threat);
        nbt.method_10566("IxbeNiaSkillRuntime", data);
    }

    public static void readState(BossEntity boss, class_2487 nbt) {
        // Absent data leaves the state untouched; present data is merged into the existing state
        // rather than replacing it.
        if (!nbt.method_10545("IxbeNiaSkillRuntime")) return;
        RuntimeState state = state(boss);
        class_2487 data = nbt.method_10562("IxbeNiaSkillRuntime");
        class_2487 vars = data.method_10562("Variables");
        for (String key : vars.method_10541()) state.variables.put(key, vars.method_10558(key));
        class_2487 cooldowns = data.method_10562("Cooldowns");
        // Cooldowns come back as the absolute ready tick that writeState saved.
        for (String key : cooldowns.method_10541()) state.cooldowns.put(key, cooldowns.method_10537(key));
        // parseUuid gives null for a blank or malformed string, so such a value clears the link.
        state.ownerUuid = parseUuid(data.method_10558("Owner"));
        state.parentUuid = parseUuid(data.method_10558("Parent"));
        for (String key : data.method_10562("Children").method_10541()) {
            UUID uuid = parseUuid(key);
            if (uuid != null) state.childUuids.add(uuid);
        }
        // Origin only changes when it was saved; otherwise the position taken at state creation
        // stays.
        if (data.method_10545("Origin")) {
            class_2487 origin = data.method_10562("Origin");
            state.origin = new class_243(origin.method_10574("X"), origin.method_10574("Y"), origin.method_10574("Z"));
        }
        class_2487 threat = data.method_10562("Threat");
        for (String key : threat.method_10541()) {
            UUID uuid = parseUuid(key);
            // Entries with a non-positive value or a key that is not a UUID are skipped, keeping
            // the positive-only rule.
            if (uuid != null && threat.method_10574(key) > 0.0D) {
                state.threat.put(uuid, threat.method_10574(key));
            }
        }
    }

    /**
     * Runs a named skill's steps at the given depth; depth above maxRecursionDepth, a missing
     * skill or a disabled one yields false, the last two also warning once.
     */
    static boolean executeSkill(Context source, String skillId, int depth) {
        BossSkillConfig config = config();
        if (config == null || depth > config.settings.maxRecursionDepth) return false;
        BossSkillConfig.SkillDefinition definition = config.get(skillId);
        if (definition == null || !definition.enabled) {
            warnUnknown("skill", skillId);
            return false;
        }
        executeSteps(source.withDepth(depth), definition.steps);
        return true;
    }

    /**
     * Expands each step by its repeat count: run i waits delayTicks + i * repeatIntervalTicks, so
     * delay 10, repeat 3, interval 5 gives 10, 15 and 20 ticks from now.
     */
    static void executeSteps(Context baseContext, List<BossSkillConfig.SkillStep> steps) {
        if (steps == null || steps.isEmpty()) return;
        RuntimeState state = state(baseContext.caster);
        long now = baseContext.caster.method_37908().method_8510();
        for (BossSkillConfig.SkillStep step : steps) {
            if (step == null) continue;
            // A repeat of 0 or less means the step never runs.
            for (int index = 0; index < step.repeat; index++) {
                long stepDelay = step.delayTicks + ((long) index * step.repeatIntervalTicks);
                // A total delay of 0 or less runs at once in the caller's tick, still bound by the
                // budget.
                if (stepDelay <= 0) {
                    executeStep(baseContext, step, state);
                } else if (state.scheduled.size() < config().settings.maxScheduledActionsPerBoss) {
                    // Once the queue holds maxScheduledActionsPerBoss entries, further delayed
                    // runs are dropped, not deferred; a queued action keeps its context and depth,
                    // so it nests like an immediate one.
                    state.scheduled.add(new ScheduledAction(now + stepDelay, baseContext, step));
                }
            }
        }
    }

    /**
     * Creates the state lazily, using the boss's current position as the initial origin.
     */
    static RuntimeState state(BossEntity boss) {
        return STATES.computeIfAbsent(boss.method_5667(), ignored -> new RuntimeState(boss.method_19538()));
    }

    /**
     * Gates run in the order health, phase, chance, cooldown, conditions; the cooldown starts only
     * when all pass, so a refused cast costs nothing.
     */
    private static boolean castBinding(Context context, BossSkillBinding binding, RuntimeState state) {
        float maximum = context.caster.method_6063();
        // Health is a 0..1 fraction: 30 of 100 gives 0.3 and passes min 0.0, max 0.5; both ends
        // are inclusive, and a maximum of 0 or less reads as 0.
        double healthPercent = maximum <= 0.0F ? 0.0D : context.caster.method_6032() / maximum;
        if (healthPercent < binding.minHealthPercent || healthPercent > binding.maxHealthPercent) return false;
        if (context.caster.getPhase() < binding.minPhase || context.caster.getPhase() > binding.maxPhase) return false;
        // Passes when the random draw is at most chance, so 1.0 always casts and 0.25 casts about
        // one time in four.
        if (context.caster.method_59922().method_43058() > binding.chance) return false;
        long now = context.caster.method_37908().method_8510();
        // The stored value is the tick the binding is ready again; a cooldown of 40 set at tick
        // 100 blocks until tick 140.
        if (state.cooldowns.getOrDefault(binding.id, -4611686018427387904L) > now) return false;
        // Binding conditions see the caster as their target, not the trigger entity.
        if (!conditionsPass(context, SkillTarget.of(context.caster), binding.conditions)) return false;
        if (binding.cooldownTicks > 0) state.cooldowns.put(binding.id, now + binding.cooldownTicks);
        // Inline steps win over a skill reference and keep the current depth; a skill reference
        // runs one level deeper and can fail on the depth limit.
        if (!binding.steps.isEmpty()) {
            executeSteps(context, binding.steps);
            return true;
        }
        return executeSkill(context, binding.skill, context.depth + 1);
    }

    /**
     * Runs queued actions in time order until none is due or the tick budget is spent.
     */
    private static void runScheduled(BossEntity boss, RuntimeState state) {
        if (state.scheduled.isEmpty()) return;
        long now = boss.method_37908().method_8510();
        // The sort is stable, so actions due on the same tick keep their insertion order.
        state.scheduled.sort(Comparator.comparingLong(ScheduledAction::executeAt));
        // Once the budget is spent, due actions stay queued for a following tick.
        while (!state.scheduled.isEmpty() && state.scheduled.getFirst().executeAt <= now && !budgetExhausted(state)) {
            ScheduledAction action = state.scheduled.removeFirst();
            // Actions this run queues have a positive delay, so none becomes due in the same pass.
            executeStep(action.context, action.step, state);
        }
    }

    /**
     * Looks up the targeter and mechanic, selects targets, then applies the mechanic to each
     * target that passes the step's conditions until maxTargetsPerStep or the budget runs out.
     */
    private static void executeStep(Context context, BossSkillConfig.SkillStep step, RuntimeState state) {
        if (budgetExhausted(state)) return;
        Targeter targeter = TARGETERS.get(step.targeter);
        // An unknown targeter or mechanic skips the whole step after a one-time warning, before
        // any target is selected.
        if (targeter == null) {
            warnUnknown("targeter", step.targeter);
            return;
        }
        Mechanic mechanic = MECHANICS.get(step.mechanic);
        if (mechanic == null) {
            warnUnknown("mechanic", step.mechanic);
            return;
        }
        List<SkillTarget> targets;
        try {
            targets = targeter.select(context, step.options);
        } catch (RuntimeException exception) {
            IxbeNiaBossEngine.LOGGER.error("Boss skill targeter {} failed for {}.", step.targeter,
                    context.caster.getBossId(), exception);
            return;
        }
        // Caps the targets tried: with a limit of 8 and 12 selected targets, only the first 8 in
        // targeter order are used.
        int maximum = Math.min(config().settings.maxTargetsPerStep, Math.max(0, targets.size()));
        // The budget is rechecked per target, so a step can stop part way through its targets.
        for (int index = 0; index < maximum && !budgetExhausted(state); index++) {
            SkillTarget target = targets.get(index);
            if (!conditionsPass(context, target, step.conditions)) continue;
            int outerDepth = triggerDepth;
            // Triggers fired inside the mechanic run one level deeper than this step; finally
            // restores the outer value even when the mechanic throws.
            triggerDepth = context.depth + 1;
            try {
                mechanic.execute(context, target, step.options);
                // Only mechanic runs that return normally count against the budget; filtered-out
                // targets and failed runs cost nothing.
                state.executionsThisTick++;
            } catch (RuntimeException exception) {
                IxbeNiaBossEngine.LOGGER.error("Boss skill mechanic {} failed for {}.", step.mechanic,
                        context.caster.getBossId(), exception);
            } finally {
                triggerDepth = outerDepth;
            }
        }
    }

    /**
     * Entry point that starts nested condition depth at 0.
     */
    private static boolean conditionsPass(Context context, SkillTarget target,
                                          List<BossSkillConfig.ConditionSpec> conditions) {
        return conditionsPass(context, target, conditions, 0);
    }

    /**
     * Every listed condition must pass; a null list or null entries pass, so an empty list is
     * true.
     */
    private static boolean conditionsPass(Context context, SkillTarget target,
                                          List<BossSkillConfig.ConditionSpec> conditions, int depth) {
        if (conditions == null) return true;
        for (BossSkillConfig.ConditionSpec specification : conditions) {
            if (specification == null) continue;
            if (!conditionPass(context, target, specification, depth)) return false;
        }
        return true;
    }

    private static boolean conditionPass(Context context, SkillTarget target,
                                         BossSkillConfig.ConditionSpec specification, int depth) {
        // Nesting beyond maxRecursionDepth fails outright, before negate is applied.
        if (depth > config().settings.maxRecursionDepth) return false;
        boolean result;
        switch (specification.condition) {
            // "all" needs every child; "any" needs one and is false on a missing or empty list;
            // "none" is true unless a child passes; "not" inverts "all", so not [A, B] passes
            // unless both pass.
            case "all" -> result = conditionsPass(context, target, specification.conditions, depth + 1);
            case "any" -> result = specification.conditions != null && specification.conditions.stream()
                    .anyMatch(nested -> nested != null && conditionPass(context, target, nested, depth + 1));
            case "none" -> result = specification.conditions == null || specification.conditions.stream()
                    .noneMatch(nested -> nested != null && conditionPass(context, target, nested, depth + 1));
            case "not" -> result = !conditionsPass(context, target, specification.conditions, depth + 1);
            default -> {
                Condition condition = CONDITIONS.get(specification.condition);
                if (condition == null) {
                    // Unknown or throwing conditions return false directly, so negate cannot turn
                    // them into a pass.
                    warnUnknown("condition", specification.condition);
                    return false;
                }
                try {
                    result = condition.test(context, target, specification.options);
                } catch (RuntimeException exception) {
                    IxbeNiaBossEngine.LOGGER.error("Boss skill condition {} failed for {}.", specification.condition,
                            context.caster.getBossId(), exception);
                    return false;
                }
            }
        }
        // negate flips the result of any kind of condition, composites included.
        return specification.negate ? !result : result;
    }

    /**
     * Resets the execution counter whenever the world tick differs from the stored one; the
     * Long.MIN_VALUE start forces a reset on first use.
     */
    private static void prepareBudget(BossEntity boss, RuntimeState state) {
        long tick = boss.method_37908().method_8510();
        if (state.budgetTick != tick) {
            state.budgetTick = tick;
            state.executionsThisTick = 0;
        }
    }

    /**
     * A missing config counts as exhausted, so nothing runs without one.
     */
    private static boolean budgetExhausted(RuntimeState state) {
        BossSkillConfig config = config();
        return config == null || state.executionsThisTick >= config.settings.maxExecutionsPerBossPerTick;
    }

    /**
     * Reads the volatile field once; null leads to a synchronized reload and a second read.
     */
    private static BossSkillConfig config() {
        BossSkillConfig config = activeConfig;
        if (config == null) {
            reload();
            config = activeConfig;
        }
        return config;
    }

    /**
     * Lookup only works when the boss's world is a class_3218; any other world gives null.
     */
    private static class_1297 resolveEntity(BossEntity boss, UUID uuid) {
        return uuid == null || !(boss.method_37908() instanceof class_3218 serverWorld)
                ? null : serverWorld.method_14190(uuid);
    }

    /**
     * Blank or malformed input gives null instead of throwing, so bad NBT keys are skipped.
     */
    private static UUID parseUuid(String value) {
        if (value == null || value.isBlank()) return null;
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Logs each category:key pair once per reload and only when logUnknownComponents is on;
     * Set.add returning false suppresses repeats.
     */
    private static void warnUnknown(String category, String key) {
        BossSkillConfig config = config();
        String warning = category + ":" + key;
        if (config != null && config.settings.logUnknownComponents && UNKNOWN_COMPONENT_WARNINGS.add(warning)) {
            IxbeNiaBossEngine.LOGGER.warn("Unknown Boss Engine skill {} '{}'.", category, key);
        }
    }

    /**
     * These option readers give the fallback for null options, a missing key, JSON null, or a
     * value Gson cannot convert.
     */
    public static String string(JsonObject options, String key, String fallback) {
        JsonElement element = options == null ? null : options.get(key);
        try {
            return element == null || element.isJsonNull() ? fallback : element.getAsString();
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * The string "abc" makes getAsDouble throw NumberFormatException and yields the fallback,
     * while the string "2.5" parses to 2.5.
     */
    public static double decimal(JsonObject options, String key, double fallback) {
        JsonElement element = options == null ? null : options.get(key);
        try {
            return element == null || element.isJsonNull() ? fallback : element.getAsDouble();
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * A JSON number 2.5 truncates to 2 through Gson's intValue, while the string "2.5" fails to
     * parse and yields the fallback.
     */
    public static int integer(JsonObject options, String key, int fallback) {
        JsonElement element = options == null ? null : options.get(key);
        try {
            return element == null || element.isJsonNull() ? fallback : element.getAsInt();
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Gson reads non-boolean primitives with Boolean.parseBoolean, so "yes" gives false, not the
     * fallback.
     */
    public static boolean bool(JsonObject options, String key, boolean fallback) {
        JsonElement element = options == null ? null : options.get(key);
        try {
            return element == null || element.isJsonNull() ? fallback : element.getAsBoolean();
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Replaces built-in placeholders first, then one per metadata key, then {var.name} per boss
     * variable; unknown placeholders stay as written, and null or empty input gives "".
     */
    public static String interpolate(String source, Context context, SkillTarget target) {
        if (source == null || source.isEmpty()) return "";
        class_1297 targetEntity = target == null ? null : target.entity;
        // Without a target, {x}, {y} and {z} use the caster's position.
        class_243 position = target == null ? context.caster.method_19538() : target.position;
        class_1297 owner = owner(context.caster);
        class_1297 parent = parent(context.caster);
        class_243 origin = origin(context.caster);
        // Each placeholder includes its closing brace, so {caster} does not match inside
        // {caster_uuid}; threat is read for the target entity and is 0 without one.
        String value = source
                .replace("{caster}", context.caster.method_5477().getString())
                .replace("{caster_uuid}", context.caster.method_5845())
                .replace("{boss_id}", context.caster.getBossId())
                .replace("{trigger}", context.triggerName)
                .replace("{phase}", Integer.toString(context.caster.getPhase()))
                .replace("{health}", Float.toString(context.caster.method_6032()))
                .replace("{max_health}", Float.toString(context.caster.method_6063()))
                .replace("{target}", targetEntity == null ? "" : targetEntity.method_5477().getString())
                .replace("{target_uuid}", targetEntity == null ? "" : targetEntity.method_5845())
                .replace("{owner}", owner == null ? "" : owner.method_5477().getString())
                .replace("{owner_uuid}", ownerUuid(context.caster) == null ? "" : ownerUuid(context.caster).toString())
                .replace("{parent}", parent == null ? "" : parent.method_5477().getString())
                .replace("{parent_uuid}", parentUuid(context.caster) == null ? "" : parentUuid(context.caster).toString())
                .replace("{projectile_uuid}", context.projectileEntity == null ? "" : context.projectileEntity.method_5845())
                .replace("{threat}", Double.toString(threat(context.caster, targetEntity)))
                .replace("{origin_x}", Double.toString(origin.field_1352))
                .replace("{origin_y}", Double.toString(origin.field_1351))
                .replace("{origin_z}", Double.toString(origin.field_1350))
                .replace("{x}", Double.toString(position.field_1352))
                .replace("{y}", Double.toString(position.field_1351))
                .replace("{z}", Double.toString(position.field_1350));
        // Metadata runs after the built-ins, so a metadata key named like a built-in placeholder
        // never takes effect; projectile events add keys such as projectile_x this way.
        for (Map.Entry<String, String> metadata : context.metadata.entrySet()) {
            value = value.replace("{" + metadata.getKey() + "}", metadata.getValue());
        }
        // setVariable stores keys normalized, so the placeholder has to use the normalized form.
        for (Map.Entry<String, String> variable : state(context.caster).variables.entrySet()) {
            value = value.replace("{var." + variable.getKey() + "}", variable.getValue());
        }
        return value;
    }

    /**
     * One firing: caster, trigger name, entities and damage source involved, string metadata and
     * recursion depth; every step and scheduled action of the cast shares it.
     */
    public static final class Context {
        public final BossEntity caster;
        public final String triggerName;
        public final class_1297 triggerEntity;
        public final class_1297 projectileEntity;
        public final class_1282 damageSource;
        public final Map<String, String> metadata;
        public final int depth;

        private Context(BossEntity caster, String triggerName, class_1297 triggerEntity,
                        class_1282 damageSource, Map<String, String> metadata, int depth) {
            this(caster, triggerName, triggerEntity, damageSource, metadata, null, depth);
        }

        private Context(BossEntity caster, String triggerName, class_1297 triggerEntity,
                        class_1282 damageSource, Map<String, String> metadata,
                        class_1297 projectileEntity, int depth) {
            this.caster = caster;
            this.triggerName = triggerName;
            this.triggerEntity = triggerEntity;
            this.projectileEntity = projectileEntity;
            this.damageSource = damageSource;
            // Copies metadata into its own HashMap, so later changes to the caller's map do not
            // reach this context.
            this.metadata = new HashMap<>(metadata);
            this.depth = depth;
        }

        /**
         * Copies every field but depth, metadata included as a fresh copy.
         */
        public Context withDepth(int nextDepth) {
            return new Context(caster, triggerName, triggerEntity, damageSource, metadata,
                    projectileEntity, nextDepth);
        }

        /**
         * Prefers the caster's method_5968 value and falls back to the trigger entity when that is
         * null.
         */
        public class_1297 primaryTarget() {
            return caster.method_5968() == null ? triggerEntity : caster.method_5968();
        }

        /**
         * Variables live in the boss's runtime state, not the context, so they persist across
         * casts and are saved by writeState; a missing key reads as "".
         */
        public String variable(String key) {
            return BossSkillEngine.state(caster).variables.getOrDefault(BossSkillConfig.normalizeKey(key), "");
        }

        /**
         * A null value is stored as "", so variable() never returns null.
         */
        public void setVariable(String key, String value) {
            BossSkillEngine.state(caster).variables.put(BossSkillConfig.normalizeKey(key), value == null ? "" : value);
        }
    }

    /**
     * An optional entity plus a position that is never null.
     */
    public static final class SkillTarget {
        public final class_1297 entity;
        public final class_243 position;

        public SkillTarget(class_1297 entity, class_243 position) {
            this.entity = entity;
            this.position = position == null ? class_243.field_1353 : position;
        }

        public static SkillTarget of(class_1297 entity) {
            // of(null) gives no entity at field_1353; otherwise the entity's position when the
            // target is made.
            return new SkillTarget(entity, entity == null ? class_243.field_1353 : entity.method_19538());
        }

        public static SkillTarget at(class_243 position) {
            return new SkillTarget(null, position);
        }
    }

    /**
     * executeAt is an absolute world tick compared with method_8510 in runScheduled.
     */
    private record ScheduledAction(long executeAt, Context context, BossSkillConfig.SkillStep step) {
    }

    /**
     * Per-boss mutable data reached through state(), shared by the engine and Context.
     */
    static final class RuntimeState {
        /**
         * Binding id to the tick it becomes ready again.
         */
        private final Map<String, Long> cooldowns = new HashMap<>();
        /**
         * Binding id to the tick its timer last fired.
         */
        private final Map<String, Long> lastTimerTicks = new HashMap<>();
        private final Map<String, String> variables = new HashMap<>();
        /**
         * Pending delayed steps, unsorted until runScheduled sorts them.
         */
        private final List<ScheduledAction> scheduled = new ArrayList<>();
        private final Set<UUID> childUuids = new HashSet<>();
        /**
         * Holds only positive values.
         */
        private final Map<UUID, Double> threat = new HashMap<>();
        private UUID ownerUuid;
        private UUID parentUuid;
        private class_243 origin;
        /**
         * World tick of the current budget window; MIN_VALUE means none yet.
         */
        private long budgetTick = Long.MIN_VALUE;
        private int executionsThisTick;

        private RuntimeState(class_243 origin) {
            this.origin = origin == null ? class_243.field_1353 : origin;
        }
    }
}
